package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * Description: 刷新大头贴视频分割手动选帧容器
 * <p/>
 * Useage: 记得在页面中根据情况注册取消注册此事件的监听
 */
public class RefreshTimeLineEvent extends BaseEvent {

}
