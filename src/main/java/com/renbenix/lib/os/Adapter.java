/*
 * Converts a value of type SRC into a value of type DST.
 */
package com.renbenix.lib.os;

/**
 * @desc 把SRC类型的数据转换成DST类型的数据
 */
public interface Adapter<DST, SRC> {
    DST adapt(SRC src) throws Exception;
}
