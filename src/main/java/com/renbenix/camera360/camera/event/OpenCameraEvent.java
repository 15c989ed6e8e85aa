package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * Description: 告知发送者准备打开相机
 */
public class OpenCameraEvent extends BaseEvent {
}
