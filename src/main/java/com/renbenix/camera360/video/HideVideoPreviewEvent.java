/*
 * Event-bus event with one public flag, eventFromCancelBtn, defaulting to false.
 */
package com.renbenix.camera360.video;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * <p>隐藏视频预览事件</p>
 */
public class HideVideoPreviewEvent extends BaseEvent {
    public boolean eventFromCancelBtn = false;
}
