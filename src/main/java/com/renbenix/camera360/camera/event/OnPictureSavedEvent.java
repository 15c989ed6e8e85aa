package com.renbenix.camera360.camera.event;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.eventbus.BaseEvent;

/**
 * A picture from the preview has been saved, or failed to save.
 */
public class OnPictureSavedEvent extends BaseEvent {
    private PictureInfo mPictureInfo;
    private boolean mSuccess;

    public OnPictureSavedEvent(PictureInfo pictureInfo, boolean success) {
        mPictureInfo = pictureInfo;
        mSuccess = success;
    }
}
