package com.renbenix.camera360.photoedit.callback;

import com.renbenix.camera360.photoedit.PictureInfo;

/**
 * Told by the photo editor when it starts on a picture and when the effect picture is made. Both
 * calls come on the editor's worker thread.
 */
public interface EffectCallback {

    void effectStart(PictureInfo pictureInfo);

    /**
     * success is false when the picture could not be loaded, rendered or written.
     */
    void effectMaked(PictureInfo pictureInfo, boolean success);
}
