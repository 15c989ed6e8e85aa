package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * Description : 指定事件：当相机预览Surface显示时发出此事件
 * <p/>
 * Useage: 记得在页面中根据情况注册取消注册此事件的监听
 */
public class OnSurfaceShownEvent extends BaseEvent {
}
