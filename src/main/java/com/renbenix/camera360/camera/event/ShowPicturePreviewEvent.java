package com.renbenix.camera360.camera.event;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.eventbus.BaseEvent;

/**
 * Asks the picture preview to show a picture just taken. The data may be null for the early
 * event posted before the camera delivers the picture.
 */
public class ShowPicturePreviewEvent extends BaseEvent {
    private PictureInfo mPictureInfo;
    private byte[] mPictureData;
    private boolean mNeedShowPreview;
    private boolean mCanChangeEffect;

    public ShowPicturePreviewEvent(PictureInfo pictureInfo, byte[] pictureData, boolean needShowPreview,
                                   boolean canChangeEffect) {
        mPictureInfo = pictureInfo;
        mPictureData = pictureData;
        mNeedShowPreview = needShowPreview;
        mCanChangeEffect = canChangeEffect;
    }

    public PictureInfo getPictureInfo() {
        return mPictureInfo;
    }

    public byte[] getPictureData() {
        return mPictureData;
    }

    public boolean needShowPreview() {
        return mNeedShowPreview;
    }

    public boolean canChangeEffect() {
        return mCanChangeEffect;
    }
}
