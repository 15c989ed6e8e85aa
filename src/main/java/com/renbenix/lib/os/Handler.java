package com.renbenix.lib.os;

/**
 * @desc 继承 Adapter 接口, 简化逻辑
 */
public interface Handler<V> extends Adapter<V, V> {
}
