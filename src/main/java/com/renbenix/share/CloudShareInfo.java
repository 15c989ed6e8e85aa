/*
 * Holds everything a share action needs: an image URL or local path, the title, the album link,
 * the coordinates and address, the share type, a theme name, and an ordered list of photo items.
 * The item count drives the predicates: more than one item means multiple photos and a photo wall,
 * and the audio flag is read only when there is a single item. An optional in-memory thumbnail can
 * be turned into a local file by genImagePathFromThumbnailBitmap, which then drops the bitmap
 * reference. getPidsJsonString and toString both read the item list in insertion order.
 */
package com.renbenix.share;

import android.graphics.Bitmap;

import com.renbenix.lib.util.FileUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/********************************************
 * 功能说明: 分享需要的参数
 ********************************************/

public class CloudShareInfo implements Serializable {
    /**
     * Kept in insertion order; getShareItems returns this same list, so changes made through it
     * also change the count.
     */
    private ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
    //图片链接
    public String imageUrl;   //图片url

    //标题
    public String title;       //分享标题

    //本地路径
    public String imagePath;   //本地图片位置

    //相册链接
    public String cloudAlbumUrl;

    //位置信息
    public double longitude = -1;
    /**
     * -1 marks "unset" for both coordinates; hasLocationInfo treats the location as present only
     * when neither one is -1.
     */
    public double latitude = -1;
    public String address = "";

    //分享类型
    public ShareType shareType = ShareType.WEBSITE_SHARE;

    //主题名称
    public String themeName;

    //缩略图图片, 在 genImagePathFromThumbnailBitmap 中保存到本地作为原片
    private Bitmap thumbnailBitmap;

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    public CloudShareInfo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // The theme name defaults to the construction day in yyyy-MM-dd form; Locale.ENGLISH keeps
        // the digits ASCII on any device.
        themeName = sdf.format(new Date());
    }

    public boolean hasLocationInfo() {
        return (longitude != -1 && latitude != -1);
    }

    public boolean isMultiplePhotoes() {
        return getCount() > 1;
    }

    public boolean isAudioPhoto() {
        if (isMultiplePhotoes()) return false;
        // The audio flag is read only for exactly one item. An empty list gives false, and so does
        // a list with several items.
        return shareItems.size() > 0 ? shareItems.get(0).isHasAudio() : false;
    }

    public boolean isNeedPhotoWall() {
        // This is the same test as isMultiplePhotoes: a photo wall is needed only when there are
        // two or more items.
        return getCount() > 1;
    }


    public ArrayList<ShareItem> getShareItems() {
        return shareItems;
    }

    public void addShareItem(ShareItem item) {
        shareItems.add(item);
    }

    public int getCount() {
        return shareItems.size();
    }

    /**
     * 保存分享缩略图到原片
     */
    public void genImagePathFromThumbnailBitmap() {
        // The bitmap is saved only when no local path is set yet and a bitmap exists that has not
        // been recycled. It is written at quality 100 to the fixed share file path.
        if ((imagePath == null || imagePath.length() == 0) && (thumbnailBitmap != null && thumbnailBitmap.isRecycled() == false)) {
            try {
                FileUtils.saveBitmap(ShareConstants.NORMAL_SHARE_FILE_PATH, thumbnailBitmap, 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The path is assigned even when saveBitmap threw, because the exception is only
            // printed.
            imagePath = ShareConstants.NORMAL_SHARE_FILE_PATH;
        }
        // The reference is cleared in every case, including when imagePath was already set. The
        // bitmap is dropped here, not recycled.
        thumbnailBitmap = null; //强行清理
    }

    public String getPidsJsonString() {
        JSONArray array = new JSONArray();
        try {
            // Writes the pids by index in list order. If put throws, the exception is swallowed
            // and the entries added so far are kept.
            for (int i = 0; i < shareItems.size(); i++) {
                array.put(i, shareItems.get(i).pid);
            }
        } catch (JSONException e) {

        }
        // For example, items with pids "a" and "b" produce ["a","b"]; an empty list produces [].
        return array.toString();
    }

    public static class ShareItem implements Serializable {
        public String aid;
        public String pid;
        public String key;
        public int w;
        public int h;
        public int hasAudio;
        public long dateTime;
        public String date;
        public String location;

        public boolean isHasAudio() {
            // Any nonzero value counts as audio, so 1 and 2 both give true.
            return hasAudio == 0 ? false : true;
        }
    }

    @Override
    public String toString() {
        // Only imageUrl, imagePath and the items are printed; the title, location and theme are
        // left out.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{ imageUrl:").append(imageUrl).append(",\n");
        stringBuilder.append(" imagePath:").append(imagePath).append(",\n");

        for (CloudShareInfo.ShareItem shareItem : shareItems) {
            stringBuilder.append("\n[");
            stringBuilder.append("aid:").append(shareItem.aid).append(";\n");
            stringBuilder.append("pid:").append(shareItem.pid).append(";\n");
            stringBuilder.append("key:").append(shareItem.key).append(";\n");
            stringBuilder.append("w:").append(shareItem.w).append(";\n");
            stringBuilder.append("h:").append(shareItem.h).append(";\n");
            stringBuilder.append("hasAudio:").append(shareItem.hasAudio).append(";\n");
            stringBuilder.append("dateTime:").append(shareItem.dateTime).append(";\n");
            stringBuilder.append("date:").append(shareItem.date).append(";\n");
            stringBuilder.append("location:").append(shareItem.location).append(";\n");
            stringBuilder.append("]");
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

}
