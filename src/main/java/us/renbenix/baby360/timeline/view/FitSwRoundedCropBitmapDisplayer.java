package us.renbenix.baby360.timeline.view;

import android.graphics.Bitmap;

import us.renbenix.uilext.displayer.CenterCropRoundedBitmapDisplayer;

/**
 * Holds the rounded, centre-cropped drawable that story cells use for their placeholder.
 */
public class FitSwRoundedCropBitmapDisplayer {

    /**
     * Draws its bitmap centre cropped into its bounds less the margin, with rounded corners.
     */
    public static class FitSwRoundedCropDrawable extends CenterCropRoundedBitmapDisplayer.CenterCropRoundedDrawable {
        public FitSwRoundedCropDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            super(bitmap, cornerRadius, margin);
        }
    }
}
