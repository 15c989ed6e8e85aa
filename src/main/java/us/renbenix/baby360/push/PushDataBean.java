/*
 * Marker interface for type-specific push payload classes; it declares no methods.
 */
package us.renbenix.baby360.push;

public interface PushDataBean {

	// 区分继承PushDataBean的数据类型的空接口,不要添加其它额外操作
}
