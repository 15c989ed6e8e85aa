/*
 * Picks the save strategy for a picture type: the sound type gets a SoundImageSaveStrategy, and
 * the effect type and every other value get an EffectImageSaveStrategy, with a new instance made
 * on each call.
 */
package com.renbenix.camera360.save;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.save.strategy.EffectImageSaveStrategy;
import com.renbenix.camera360.save.strategy.SoundImageSaveStrategy;
import com.renbenix.lib.log.GLogger;

public class ImageSaveStrategyFactory {
    public static IImageSaveStrategy getImageSaveStrategy(int pictureType) {
        GLogger.i("ImageSaveStrategyFactory", "getImageSaveStrategy : pictureType = " + pictureType);
        IImageSaveStrategy saveStrategy;
        switch (pictureType) {
            case PictureInfo.PIC_TYPE_EFFECT:
                saveStrategy = new EffectImageSaveStrategy();
                break;
            case PictureInfo.PIC_TYPE_SOUND:
                saveStrategy = new SoundImageSaveStrategy();
                break;
            // Unknown types fall back to the effect strategy instead of null, so callers always
            // receive a strategy.
            default:
                saveStrategy = new EffectImageSaveStrategy();
        }
        return saveStrategy;
    }
}
