/*
 * Event that hands a thumbnail Bitmap to listeners. The getter returns the same reference that was
 * passed to the constructor.
 */
package com.renbenix.camera360.camera.event;

import android.graphics.Bitmap;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 更新缩略图
 */
public class UpdateThumbImageEvent extends BaseEvent {
    Bitmap mBitmap;

    public UpdateThumbImageEvent(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

}
