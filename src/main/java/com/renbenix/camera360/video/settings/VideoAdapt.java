package com.renbenix.camera360.video.settings;

/**
 * A device's video compatibility entry: whether the camera may be kept between photo and video
 * mode, whether zoom, snapshots while recording (system API) and preview screenshots work, and
 * which CamcorderProfile qualities the device can't record. Where VideoBussinessSettingModel holds
 * one, it decides ahead of the device flags; nothing in the app fills one yet, so the model holds
 * none.
 */
public class VideoAdapt {

    private boolean supportKeepCamera;
    private boolean zoomSupport;
    private boolean supportTakePic;
    private boolean screenShot;
    private int[] unSupQuality;

    public boolean isSupportKeepCamera() {
        return supportKeepCamera;
    }

    public boolean isZoomSupport() {
        return zoomSupport;
    }

    public boolean isSupportTakePic() {
        return supportTakePic;
    }

    public boolean isScreenShot() {
        return screenShot;
    }

    /**
     * The CamcorderProfile quality values not to offer, or null.
     */
    public int[] getUnSupQuality() {
        return unSupQuality;
    }
}
