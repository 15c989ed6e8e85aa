/*
 * Builds file paths for a photo project stored under the sandbox root, one folder per timestamp
 * token. That folder holds the share, thumbnail and photo images and the recorded sound files. The
 * original photo is placed next to the effect photo, with a name built from the token's formatted
 * time. The file also holds integer codes for shooting and puzzle modes.
 */
package com.renbenix.camera360.gallery.temps;

import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.lib.util.FileTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SandBox {
    public static final String TAG = SandBox.class.getName();
    public static final String SAND_B0X_ROOT = FileTool.SAND_BOX + "/";
    public static final String SUFFIX_JPG = ".jpg";
    /**
     * 连拍
     */
    @Deprecated
    public static final int SHOOT_MODE_BRUST = -11;
    /**
     * 全景展示
     */
    @Deprecated
    public static final int SHOOT_MODE_PANORAMA = -20;
    /**
     * 系统编辑
     */
    public static final int SHOOT_MODE_SYSTEM = -111;

    /**
     * The values -11 and -20 repeat the deprecated shoot-mode constants above.
     */
    public static final int emCamModeBurst = -11;

    public static final int emCamModeEffect = 0;
    public static final int emCamModeScene = 1;
    public static final int emCamModeFunny = 2;
    public static final int emCamModeGhost = 3;
    public static final int emCamModeColorShift = 4;
    public static final int emCamModeTiltShift = 5;
    public static final int emCamModeSelfShoot = 6;
    public static final int emCamModeZeroShoot = 7;
    public static final int emCamModeMultiGrid = 8;
    public static final int emCamModeSnapSwitch = 9;
    public static final int emCamModeQR = 12;
    public static final int emCamModeCaptureInVideo = 13;
    public static final int emCamModeVideoPreview = 14;
    public static final int emC360AddEffect = 21;
    public static final int emSystemAddEffect = 22;
    public static final int emSystemChangeEffect = 23;
    public static final int emSystemEdit = 24;

    //拼图模式：模板、竖图、横图、自由
    public static final int emPuzzleTempalte = 41;
    public static final int emPuzzleVertical = 42;
    public static final int emPuzzleLandscape = 43;
    public static final int emPuzzleFree = 44;

    public static final int emCamModePanorama = -20;

    /**
     * The names are already lower case, so each one maps to a file name as written.
     */
    public enum ProjectFileType {
        share, share_org, thumb, photo, photo_org
    }

    /**
     * For example, type thumb and token 42 give the root followed by "42/thumb.jpg".
     */
    public static String getSandBoxPath(ProjectFileType type, long token) {
        StringBuffer path = new StringBuffer();
        return path.append(SAND_B0X_ROOT).append(String.valueOf(token)).append("/")
                .append(type.toString().toLowerCase(Locale.ENGLISH)).append(SUFFIX_JPG).toString();
    }

    /**
     * Ends with a slash, the same layout the pcm and mp3 helpers build on.
     */
    public static String getSandBoxDir(long token) {
        return new StringBuffer().append(SAND_B0X_ROOT).append(String.valueOf(token)).append("/").toString();
    }

    /**
     * 当前沙箱项目录音pcm文件路径
     *
     * @param token
     * @return
     */
    public static String getPcmPath(long token) {
        StringBuffer pcmpath = new StringBuffer();
        pcmpath.append(SAND_B0X_ROOT).append(String.valueOf(token)).append("/").append("sound.pcm");
        return pcmpath.toString();
    }

    /**
     * 当前沙箱项目录音mp3文件路径
     *
     * @param token
     * @return
     */
    public static String getMp3Path(long token) {
        StringBuffer pcmpath = new StringBuffer();
        pcmpath.append(SAND_B0X_ROOT).append(String.valueOf(token)).append("/").append("sound.mp3");
        return pcmpath.toString();
    }

    /**
     * 原图地址
     *
     * @param project 沙箱项目
     * @return
     */
    public static String getOrgPhotoPath(PhotoProcesserItem project) {
        // Uses the capture time as the token and the output image path as the effect path.
        return getOrgPhotoPath(project.getDateTaken(), project.getDestPath());
    }

    /**
     * 原图地址
     *
     * @param tokenMills 时间戳
     * @param eftPhtoPath 经过特效处理的图片路径
     * @return
     */
    public static String getOrgPhotoPath(long tokenMills, String eftPhtoPath) {
        // The original sits in the effect photo's folder, named "C360_" plus the formatted time
        // plus "_org.jpg". A null effect path throws inside the try, and the method then returns
        // null.
        String path = null;
        try {
            String curTime = formatDate(tokenMills);
            path = doPathFilte(new File(eftPhtoPath).getParent() + File.separator + "C360_" + curTime + "_org" + SUFFIX_JPG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 过滤处理文件的路径
     *
     * @param path
     * @return
     */
    private static String doPathFilte(String path) {
        // Replaces every space in the whole path with a hyphen, including the folder part, which
        // removes the single space between date and time in the formatted name.
        return path.replaceAll(" ", "-");
    }

    private static String formatDate(long tokenMills) {
        //定义日期的格式
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(tokenMills);
        return sdfDate.format(date);
    }

}
