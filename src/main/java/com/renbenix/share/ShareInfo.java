package com.renbenix.share;

import java.io.Serializable;

/**
 * What a local photo share carries (ShareAccess.pictureInfo2ShareInfo fills it from a PictureInfo;
 * WebSiteShareMainActivity reads it from the "shareinfo" extra).
 */
public class ShareInfo implements Serializable {

    //本地路径
    public String imagePath;

    public int cameraModeIndex;
    public String effectAlias;
    public String soundInfo;
    public long takenTime;
    public String cameraMode;

    //位置信息, -1 means no location (as in CloudShareInfo)
    public double latitude = -1;
    public double longitude = -1;
    public String address = "";

    public boolean hasLocationInfo() {
        return (longitude != -1 && latitude != -1);
    }
}
