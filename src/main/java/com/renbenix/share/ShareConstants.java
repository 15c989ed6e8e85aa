package com.renbenix.share;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;

/**
 * Keys, hosts and file places of the share module. The app key is a placeholder, like the other
 * SDK keys of the app.
 */
public class ShareConstants {

    /**
     * The app id that QQ and Qzone shares are made with.
     */
    public static final String QQ_APPKEY = "YOUR_QQ_APP_KEY";

    /**
     * The cloud service of the share module (photo-wall links).
     */
    public static final String HOST_CLOUD = "https://cloud.example";

    /**
     * The one file a picture to share is written to before it is sent.
     */
    public static final String NORMAL_SHARE_FILE_PATH = SandBoxConstants.SAND_B0X_ROOT + "share/share_temp.jpg";

    /**
     * Folder of the downloaded share themes and their list.
     */
    public static final String TEMPLATE_DATA = SandBoxConstants.SAND_B0X_ROOT + "share/theme";
}
