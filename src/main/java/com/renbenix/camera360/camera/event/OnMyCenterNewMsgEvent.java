package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * Description: 个人中心有新的标志位（新消息、反馈、云相册、订单）
 */
public class OnMyCenterNewMsgEvent extends BaseEvent {
}
