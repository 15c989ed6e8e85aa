/*
 * Chooses camera picture and preview sizes from the size lists an Android Camera reports. Picture
 * sizes go through filterPictureSize, which drops those with no preview size of near-equal ratio,
 * sorts the rest largest first, wraps each in a PicSizeInfo with a rounded pixel count and ratio
 * class, and lets matchLimit decide which are valid. Both the rounding and the validity rules read
 * the current camera id from CameraSettingModel, so that id must be set before these calls.
 * getOptimalPreviewSize retries with wider ratio tolerances before falling back to the height
 * nearest the screen's short side. getDefaultPictureSize derives a target area from the largest
 * size and looks for a size matching the screen's ratio.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.graphics.Point;
import android.hardware.Camera;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class CameraSettings {
    private static final String TAG = CameraSettings.class.getSimpleName();

    /**
     * Bounds on maxPreviewSize; a value outside them is replaced by MAX_PREVIEW_SIZE, not by
     * DEFAULT_MAX_PREVIEW_SIZE.
     */
    private static final int MIN_PREVIEW_SIZE = 50000;

    private static final int MAX_PREVIEW_SIZE = 4000000;
    /**
     * Area cap of the two-argument getOptimalPreviewSize: it excludes 1920x1080 (2,073,600) but
     * admits 1280x720 (921,600).
     */
    private static final int DEFAULT_MAX_PREVIEW_SIZE = 1200000;

    /**
     * Rear sizes above MIN_PICTURE_SIZE are rounded to whole millions in initPictureSizeEntry;
     * MAX_PICTURE_SIZE stops getBestPicSize from walking up to larger sizes.
     */
    private static final int MIN_PICTURE_SIZE = 1000000;
    private static final int MAX_PICTURE_SIZE = 10000000;

    /**
     * Sizes in the "WxH" form built by String.format, removed by filterPictureSizeByPreviewSize
     * even when a preview ratio matches.
     */
    private static final String[] filterSizeList = new String[]{"352x288"};
    /**
     * Tolerances tried in turn by getOptimalPreviewSize, tightest first;
     * filterPictureSizeByPreviewSize uses twice the first, 0.02.
     */
    private static final float PREVIEW_ASPECT_TOLERANCE = 0.01f;
    private static final float PREVIEW_ASPECT_TOLERANCE2 = 0.05f;
    private static final float PREVIEW_ASPECT_TOLERANCE3 = 0.18f;
    /**
     * Half-width of each ratio band in getPictureRadio and of the screen match in isSame.
     */
    private static final float PICTURE_ASPECT_TOLERANCE = 0.05f;

    public static final int PREVIEW_DEFAULT_DEGREE = 90;

    private static final float RATIO_16X9 = 16f / 9f;
    private static final float RATIO_4X3 = 4f / 3f;
    private static final float RATIO_16X10 = 16f / 10f;
    private static final float RATIO_5X3 = 5f / 3f;
    private static final float RATIO_3X2 = 3f / 2f;
    private static final float RATIO_1X1 = 1f / 1f;

    private CameraSettings() {
    }

    /**
     * Each flag takes its own bit so flags can be OR-ed together; UPDATE_PARAM_ALL has all 32 bits
     * set, so it contains every flag.
     */
    public static final int UPDATE_PARAM_INITIALIZE = 1;
    public static final int UPDATE_PARAM_ZOOM = 1 << 1;
    public static final int UPDATE_PARAM_PICTURE_INFO = 1 << 2;
    public static final int UPDATE_PARAM_PREFERENCE = 1 << 3;
    public static final int UPDATE_PARAM_ALL = 0xffffffff;

    public enum PictureRatio {
        RATIO_16X9,
        RATIO_4X3,
        RATIO_16X10,
        RATIO_5X3,
        RATIO_3X2,
        RATIO_1X1,
        RATIO_OTHER
    }

    public static class PicSizeInfo {
        private Camera.Size picSize;
        /**
         * Rounded area on a scale where one million pixels gives 100.
         */
        private int picPix;
        private int picTruePix = 0;
        /**
         * Set to true only by matchLimit; sizes it does not select stay false.
         */
        private boolean isValid = false;
        private PictureRatio pictureRatio = PictureRatio.RATIO_OTHER;

        public Camera.Size getPicSize() {
            return picSize;
        }

        public int getPicPix() {
            return picPix;
        }

        public PictureRatio getPictureRatio() {
            return pictureRatio;
        }

        public boolean getIsValid() {
            return isValid;
        }
    }

    protected static List<PicSizeInfo> filterPictureSize(List<Camera.Size> picSizeList, List<Camera.Size> picPreviewList) {
        if (picSizeList == null) {
            return null;
        }

        // The copy is taken first because filterPictureSizeByPreviewSize removes entries from
        // picSizeList itself; the caller's list stays shortened even when the backup is used.
        final ArrayList<Camera.Size> backUpPicSize = new ArrayList<Camera.Size>(picSizeList);

        filterPictureSizeByPreviewSize(picPreviewList, picSizeList);

        if (picSizeList.size() <= 0) {
            picSizeList = backUpPicSize;
        }

        // Largest area first; matchLimit and its duplicate pass rely on this order.
        Collections.sort(picSizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return o2.height * o2.width - o1.height * o1.width;
            }
        });

        return convertSizeType(picSizeList);
    }

    private static List<PicSizeInfo> convertSizeType(List<Camera.Size> supported) {
        if (supported == null || supported.size() <= 0) {
            return null;
        }

        List<PicSizeInfo> result = new ArrayList<PicSizeInfo>();

        for (Camera.Size size : supported) {
            PicSizeInfo entry = initPictureSizeEntry(size);

            // Areas under about 50,000 round to 0, e.g. 176x144 = 25,344 gives rint(0.253) = 0, so
            // such sizes are left out.
            if (entry.picPix != 0) {
                result.add(entry);
            }
        }

        matchLimit(result);
        return result;
    }

    /**
     * On the rear camera this keeps every size above one million plus a single smaller one; on the
     * front camera it keeps all. A final pass then clears repeats of the same rounded count and
     * ratio.
     */
    private static void matchLimit(List<PicSizeInfo> infolist) {
        boolean needChangeFlag = true;
        int cameraId = CameraSettingModel.instance().getCameraId();
        for (PicSizeInfo info : infolist) {
            // picPix > 100 means the size rounded to more than one million pixels.
            if (info.picPix > 100 || CameraManager.instance().isFrontCamera(cameraId)) {
                info.isValid = true;
            } else if (info.pictureRatio == PictureRatio.RATIO_OTHER) {
                continue;
            } else {
                // The break leaves every later entry invalid; with the descending order those
                // entries are small too.
                info.isValid = true;
                needChangeFlag = false;
                break;
            }
        }

        // Reached when no small standard-ratio size exists; on the rear camera the first small
        // size of any ratio is kept instead.
        if (needChangeFlag) {
            if (!CameraManager.instance().isFrontCamera(cameraId)) {
                for (PicSizeInfo info : infolist) {
                    if (info.picPix > 100) {
                        continue;
                    }

                    info.isValid = true;
                    break;
                }
            }
        }

        // Only the first of equal entries can stay valid, even if the first was itself invalid;
        // e.g. 3264x2448 and 3200x2400 both give 800 and 4:3, so the second is cleared.
        for (int i = 0; i < infolist.size() - 1; i++) {
            PicSizeInfo o1 = infolist.get(i);

            for (int j = i + 1; j < infolist.size(); j++) {
                PicSizeInfo o2 = infolist.get(j);

                if (o1.picPix == o2.picPix && o1.pictureRatio.equals(o2.pictureRatio)) {
                    o2.isValid = false;
                }
            }
        }
    }


    private static PicSizeInfo initPictureSizeEntry(Camera.Size size) {
        PicSizeInfo entry = new PicSizeInfo();

        entry.picSize = size;
        entry.picTruePix = size.width * size.height;

        // Depends on whichever camera id CameraSettingModel currently holds.
        int cameraId = CameraSettingModel.instance().getCameraId();

        // 后置摄像头超过1M时按整M取整，其余按0.1M取整
        if (!CameraManager.instance().isFrontCamera(cameraId)) {
            // Worked numbers: rear 3264x2448 = 7,990,272 gives rint(7.99) * 100 = 800; rear
            // 640x480 = 307,200 gives rint(3.072) * 10 = 30; front 1280x720 = 921,600 gives 90.
            entry.picPix = (entry.picTruePix > MIN_PICTURE_SIZE)
                    ? ((int) Math.rint(entry.picTruePix / 1000000f)) * 100
                    : ((int) Math.rint(entry.picTruePix / 100000f)) * 10;

        } else {
            entry.picPix = ((int) Math.rint(entry.picTruePix / 100000f)) * 10;
        }

        entry.pictureRatio = getPictureRadio(size);
        return entry;
    }

    /**
     * Removes entries from supported in place rather than building a new list.
     */
    private static void filterPictureSizeByPreviewSize(List<Camera.Size> sptPreviewSize, List<Camera.Size> supported) {
        Iterator<Camera.Size> picIt = supported.iterator();

        while (picIt.hasNext()) {
            Camera.Size size = picIt.next();
            float ratioPicture = (size.width * 1.0f) / size.height;
            boolean canUsePicSize = false;

            // 去掉没有相同比例预览尺寸的图片尺寸
            for (Camera.Size preSize : sptPreviewSize) {
                float ratioPreview = (preSize.width * 1.0f) / preSize.height;

                // A 4:3 picture (1.333) passes against a 4:3 preview but differs by 0.44 from
                // 16:9, so the search moves on; an empty preview list leaves canUsePicSize false
                // and removes every size.
                if (Math.abs(ratioPicture - ratioPreview) > PREVIEW_ASPECT_TOLERANCE * 2) {
                    canUsePicSize = false;
                    continue;
                } else {
                    canUsePicSize = true;
                    break;
                }
            }

            // Runs after the ratio check, so a blocked size goes even if its ratio matched.
            for (String breakSize : filterSizeList) {
                if (breakSize.equals(String.format("%dx%d", size.width, size.height))) {
                    canUsePicSize = false;
                    break;
                }
            }

            if (!canUsePicSize) {
                picIt.remove();
            }
        }
    }

    /**
     * Camera returns most arbitrary supported size list, caller of this should
     * return Size which is most close to display resolution size and picture
     * resolution size
     *
     * @param previewSizeLists
     */
    protected static SizeInfo getOptimalPreviewSize(List<Camera.Size> previewSizeLists, float pictureRadio) {
        return getOptimalPreviewSize(previewSizeLists, pictureRadio, DEFAULT_MAX_PREVIEW_SIZE);
    }

    protected static SizeInfo getOptimalPreviewSize(List<Camera.Size> previewSizeLists, float pictureRadio, int maxPreviewSize) {
        // Zero or negative caps also become 4,000,000, a looser cap than the default.
        if (maxPreviewSize > MAX_PREVIEW_SIZE || maxPreviewSize < MIN_PREVIEW_SIZE) {
            maxPreviewSize = MAX_PREVIEW_SIZE;
        }

        if (previewSizeLists == null) {
            return null;
        }

        SizeInfo display = UIContants.getDisplaySize();
        // Shorter display side, compared with each preview height; a 1080x2340 display gives 1080.
        int targetHeight = Math.min(display.getWidth(), display.getHeight());

        // Each pass returns on success, so a tighter ratio match always beats a closer height.
        Camera.Size optimalSize = tryGetOptimalPreviewSize(previewSizeLists, pictureRadio, PREVIEW_ASPECT_TOLERANCE, targetHeight, maxPreviewSize);
        if (optimalSize != null) {
            return SizeInfo.parseSize(optimalSize);
        }

        optimalSize = tryGetOptimalPreviewSize(previewSizeLists, pictureRadio, PREVIEW_ASPECT_TOLERANCE2, targetHeight, maxPreviewSize);
        if (optimalSize != null) {
            return SizeInfo.parseSize(optimalSize);
        }

        optimalSize = tryGetOptimalPreviewSize(previewSizeLists, pictureRadio, PREVIEW_ASPECT_TOLERANCE3, targetHeight, maxPreviewSize);
        if (optimalSize != null) {
            return SizeInfo.parseSize(optimalSize);
        }

        // Last resort ignores ratio and the half-height floor; if every size exceeds the cap,
        // optimalSize is still null when passed to parseSize.
        GLogger.w(TAG, "No preview size match the aspect ratio");
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : previewSizeLists) {
            int previewHeight = size.height;
            int previewSize = size.width * size.height;

            if (previewSize <= maxPreviewSize && Math.abs(previewHeight - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(previewHeight - targetHeight);
            }
        }

        return SizeInfo.parseSize(optimalSize);
    }


    /**
     * 获取默认的图片大小。最大像素不超过3M时取3M；在3M-10M之间取原始大小的1/2（不小于3M）；达到10M时取5M。 根据屏幕的比例选取大小
     *
     * @param pictureSizeLists 图片大小的列表
     * @param cameraId 设备ID
     * @return 最接近的图片大小
     */
    protected static Point getDefaultPictureSize(List<Point> pictureSizeLists, int cameraId) {
        // Takes the first entry as the largest, so the list must be sorted largest first and be
        // non-empty, since get(0) throws on an empty list.
        Point maxPicInfo = pictureSizeLists.get(0);
        int maxPicSize = maxPicInfo.x * maxPicInfo.y;
        int tempSize = 3000000;
        if (maxPicSize <= tempSize) {
            // 如果最大像素值都不超过3M，就不对齐了，有多大拍多大
        } else {
            if (maxPicSize >= 10000000) {
                // 超过10M的大图，就用5M拍
                tempSize = 5000000;
            } else {
                // E.g. 8M gives 4M; 5M gives 2.5M, raised to 3M.
                tempSize = maxPicSize / 2;
                if (tempSize < 3000000) {
                    tempSize = 3000000;
                }
            }
        }

        // 对齐屏幕比例
        float screenScale = RATIO_16X9;
        int screenW = UIContants.getDisplaySize().getWidth();
        int screenH = UIContants.getDisplaySize().getHeight();
        // Long side over short side, whatever the orientation; 1080x2340 gives 2.1667.
        if (screenW > 0 && screenH > 0) {
            if (screenW > screenH) {
                screenScale = (float) screenW / (float) screenH;
            } else {
                screenScale = (float) screenH / (float) screenW;
            }
        }

        GLogger.i(TAG, "Get screen size:" + screenW + "/" + screenH);
        return getBestPicSize(pictureSizeLists, tempSize, screenScale);
    }

    /**
     * Example with 16:9 screen and tempSize 5M over 12M, 7.99M, 5.04M (4:3), 2560x1440, 1.92M:
     * start index is 2; walking up, the 4:3 sizes fail and 12M stops the walk; walking down,
     * 2560x1440 matches and is returned.
     */
    private static Point getBestPicSize(List<Point> pictureSizeLists, int tempSize, float screenScale) {
        int size = pictureSizeLists.size();
        boolean find = false;
        int index = size - 1;
        // Finds the smallest size whose area exceeds tempSize; if none does, starts at index 0,
        // the largest.
        for (int i = index; i >= 0; i--) {
            Point p = pictureSizeLists.get(i);
            if (p.x * p.y > tempSize) {
                index = i;
                find = true;
                break;
            }
        }
        if (!find) {
            index = 0;
        }

        // First looks toward larger sizes, stopping once an area passes 10M.
        for (int i = index; i >= 0; i--) {
            Point p = pictureSizeLists.get(i);
            if (p.x * p.y > MAX_PICTURE_SIZE) {
                break;
            }
            if (isSame(p, screenScale)) {
                return p;
            }
        }
        Point p;
        // Then looks toward smaller sizes, with no area limit.
        for (int i = index + 1; i < size; i++) {
            p = pictureSizeLists.get(i);
            if (isSame(p, screenScale)) {
                return p;
            }
        }
        // 如果找不到相同比例的，就取默认的
        return pictureSizeLists.get(index);
    }

    // 比较一个size，是否和屏幕尺寸相同
    private static boolean isSame(Point p, float screenScale) {
        // Orientation does not matter: 1440x2560 and 2560x1440 both give 1.7778.
        float temp = (float) p.x / (float) p.y;
        if (p.y > p.x) {
            temp = (float) p.y / (float) p.x;
        }
        return Math.abs(temp - screenScale) < PICTURE_ASPECT_TOLERANCE;
    }

    /**
     * Bands are checked in order, so the overlap of 16:10 (1.55–1.65) and 5:3 (1.617–1.717) goes
     * to 16:10; a portrait size gives a ratio below 1 and is RATIO_OTHER unless near square;
     * 1600x1200 gives 1.333, so 4:3.
     */
    private static PictureRatio getPictureRadio(Camera.Size size) {
        float radio = size.width * 1.0f / size.height;

        if (radio >= RATIO_16X9 - PICTURE_ASPECT_TOLERANCE && radio <= RATIO_16X9 + PICTURE_ASPECT_TOLERANCE) {
            return PictureRatio.RATIO_16X9;
        } else if (radio >= RATIO_4X3 - PICTURE_ASPECT_TOLERANCE && radio <= RATIO_4X3 + PICTURE_ASPECT_TOLERANCE) {
            return PictureRatio.RATIO_4X3;
        } else if (radio >= RATIO_16X10 - PICTURE_ASPECT_TOLERANCE && radio <= RATIO_16X10 + PICTURE_ASPECT_TOLERANCE) {
            return PictureRatio.RATIO_16X10;
        } else if (radio >= RATIO_5X3 - PICTURE_ASPECT_TOLERANCE && radio <= RATIO_5X3 + PICTURE_ASPECT_TOLERANCE) {
            return PictureRatio.RATIO_5X3;
        } else if (radio >= RATIO_3X2 - PICTURE_ASPECT_TOLERANCE && radio <= RATIO_3X2 + PICTURE_ASPECT_TOLERANCE) {
            return PictureRatio.RATIO_3X2;
        } else if (radio >= RATIO_1X1 - PICTURE_ASPECT_TOLERANCE && radio <= RATIO_1X1 + PICTURE_ASPECT_TOLERANCE) {
            return PictureRatio.RATIO_1X1;
        } else {
            return PictureRatio.RATIO_OTHER;
        }
    }

    /**
     * 尝试在给定的尺寸。图片大小比例和屏幕大小的结合计算出最接近的预览大小。
     *
     * @param previewSizeLists 预览大小的集合
     * @param picRatio 图片的比例大小
     * @param aspectRatio 图片比例的宽容值
     * @param targetHeight 目标大小的高度
     * @param maxPreviewSize 最大的buffer
     * @return 最接近的预览大小，找不到时为null
     */
    private static Camera.Size tryGetOptimalPreviewSize(List<Camera.Size> previewSizeLists, float picRatio, float aspectRatio, int targetHeight, int maxPreviewSize) {
        Camera.Size optimalSize = null;
        int minDiff = Integer.MAX_VALUE;

        // Target 1080, 16:9, cap 1,200,000: 1920x1080 exceeds the cap, 1280x720 passes with diff
        // 360, 640x480 fails the ratio, so 1280x720 wins.
        for (Camera.Size size : previewSizeLists) {
            int previewHeight = size.height;
            int previewSize = size.width * size.height;

            // The strict comparison means a tie keeps the earlier size.
            if (previewSize <= maxPreviewSize && Math.abs(previewHeight - targetHeight) < minDiff) {
                // Integer half, so for 1080 heights under 540 are rejected.
                if (previewHeight < targetHeight / 2) {
                    continue;
                }

                float ratio = (float) size.width / size.height;
                if (Math.abs(ratio - picRatio) > aspectRatio) {
                    continue;
                }

                optimalSize = size;
                minDiff = Math.abs(previewHeight - targetHeight);
            }
        }

        return optimalSize;
    }
}
