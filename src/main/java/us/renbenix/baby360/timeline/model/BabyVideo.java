/*
 * Video item of the baby timeline: holds server and local fields, picks a local file or a remote
 * URL for playback and cover, and crosses Android components as a Parcelable. Date and description
 * edits go to the sandbox database first, refresh the album buffer's non-photo data, and only then
 * change the object. A positive local id marks a stored row; a non-empty vId marks an uploaded
 * video.
 */
package us.renbenix.baby360.timeline.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.db.DBTimeChangeRecord;
import us.renbenix.baby360.timeline.db.DBTimeChangeTable;
import us.renbenix.baby360.timeline.db.DBVideoTable;
import us.renbenix.baby360.utils.Statistics;

public class BabyVideo extends BabyData implements Parcelable {
    /**
     * Server identifier, returned as the guid; isUploaded is true exactly when it is non-empty.
     */
    public String vId;

    /**
     * Kept as strings; the getters parse them, and any value that is not an integer reads as 0.
     */
    private String height;
    private String width;

    public int duration;
    public String etag;

    /**
     * Returned by getTimeStamp and rewritten by changeDate.
     */
    public long exifTime;

    public long createTime;

    public String openUrl;
    public String url;
    public String cover;

    //下载后文件在SD卡上的存放路径
    public String savePath;

    public int isDirty;
    public BabyDescription desc = new BabyDescription();

    @Override
    public String getGuid() {
        return vId;
    }

    @Override
    public int getType() {
        // Matches dataType 2 used by the timeline query and by changeDate.
        return 2;
    }

    public int getWidth() {
        // Integer.valueOf throws NumberFormatException on both null and non-numeric text, so
        // either yields 0, e.g. "abc" gives 0.
        int intWidth = 0;
        try {
            intWidth = Integer.valueOf(width);
        } catch (NumberFormatException e) {
            //ignored.
        }
        return intWidth;
    }

    public void setWidth(int width) {
        this.width = String.valueOf(width);
    }

    public int getHeight() {
        int intHeight = 0;
        try {
            intHeight = Integer.valueOf(height);
        } catch (NumberFormatException e) {
            //ignored.
        }
        return intHeight;
    }

    public void setHeight(int height) {
        this.height = String.valueOf(height);
    }

    public String getVideoUrl() {
        // Prefers the downloaded file while savePath is set and the file still exists; otherwise
        // returns the remote url.
        if(TextUtils.isEmpty(savePath)){
            return url;
        }

        File fVideo = new File(savePath);
        if (!fVideo.exists()) {
            return url;
        }

        return savePath;
    }

    public String getVideoUriWithPrefix() {
        String uri = getVideoUrl();
        if (uri != null && !uri.startsWith("http://") && !uri.startsWith("file://")) {
            if(new File(uri).exists()) {
                uri = "file://" + uri;
            }
        }
        return uri;
    }

    public String getCoverUrl() {
        // The local cover is used only when savePath is set and the cover file exists; otherwise a
        // fixed query suffix is appended to the remote url.
        if(!TextUtils.isEmpty(savePath) && new File(cover).exists()){
            return cover;
        }

        return url + "?vframe/jpg/offset/0/rotate/auto";
    }

    public boolean isUploaded() {
        return !TextUtils.isEmpty(vId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match createFromParcel exactly; the description travels as plain text,
        // so no other BabyDescription field survives the parcel.
        dest.writeInt(this.id);
        dest.writeString(this.vId);
        dest.writeString(this.height);
        dest.writeString(this.width);
        dest.writeInt(this.duration);
        dest.writeString(this.babyId);
        dest.writeString(this.etag);
        dest.writeLong(this.exifTime);
        dest.writeLong(this.createTime);
        dest.writeString(this.openUrl);
        dest.writeString(this.url);
        dest.writeString(this.cover);
        dest.writeString(this.savePath);
        dest.writeList(this.comment);
        dest.writeString(this.userId);
        dest.writeString(this.roleName);
        dest.writeString(getDescription());
        dest.writeInt(this.isDirty);
        dest.writeList(this.like);
    }

    public static final Creator<BabyVideo> CREATOR = new Creator<BabyVideo>() {
        public BabyVideo createFromParcel(Parcel source) {
            BabyVideo videoBaby = new BabyVideo();
            videoBaby.id = source.readInt();
            videoBaby.vId = source.readString();
            videoBaby.height = source.readString();
            videoBaby.width = source.readString();
            videoBaby.duration = source.readInt();
            videoBaby.babyId = source.readString();
            videoBaby.etag = source.readString();
            videoBaby.exifTime = source.readLong();
            videoBaby.createTime = source.readLong();
            videoBaby.openUrl = source.readString();
            videoBaby.url = source.readString();
            videoBaby.cover = source.readString();
            videoBaby.savePath = source.readString();


            // readList fills fresh lists, using this class's loader to rebuild the elements.
            List<BabyComment> comment = new ArrayList<BabyComment>();
            source.readList(comment, BabyVideo.class.getClassLoader());
            videoBaby.comment = comment;

            videoBaby.userId = source.readString();
            videoBaby.roleName = source.readString();
            videoBaby.setTextDescription(source.readString());
            videoBaby.isDirty = source.readInt();

            List<String> like = new ArrayList<String>();
            source.readList(like, BabyVideo.class.getClassLoader());
            videoBaby.like = like;

            return videoBaby;
        }

        public BabyVideo[] newArray(int size) {
            return new BabyVideo[size];
        }
    };

    @Override
    public String toString() {
        return super.toString() + "\n" +
                "vId:" + vId + "\n" +
                "Uri:" + getVideoUrl() + "\n" +
                "openUrl:" + openUrl + "\n" +
                "coverUrl:" + getCoverUrl();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(!(o instanceof BabyVideo)) {
            return false;
        }

        BabyVideo another = (BabyVideo)o;

        //同ID相等， 否则比较vId.
        if((id != 0 && another.id != 0 && id == another.id) ||
                (vId != null && another.vId != null && vId.equals(another.vId))){
            return true;
        }

        return false;
    }

    @Override
    public int hashCode(){
        // equals matches on either the local id or vId, and no field is common to both matches, so
        // all videos share one hash.
        return 0;
    }

    /////////////////////////////////////////////////
    //in database
    /////////////////////////////////////////////////
    @Override
    public void addComment(String content){
        // Links the comment to this video's local id, the same id getComments queries by.
        BabyComment cm = createNewComment(content);
        cm.vId = this.getId();
        addComment(cm);
    }

    @Override
    public List<BabyComment> getComments(){
        List<BabyComment> list;
        // An id of 0 means no local row, so nothing is queried; database failures are reported and
        // also give an empty list.
        if(id == 0){
            list = new ArrayList<BabyComment>();
        } else {
            try{
                DBCommentTable tb = new DBCommentTable(SandBoxSql.getInstance());
                list = tb.queryByVideoId(id);
            } catch (Exception exc) {
                Statistics.onThrowable(exc);
                list = new ArrayList<BabyComment>();
            }
        }
        return list;
    }

    @Override
    public long getTimeStamp() {
        return exifTime;
    }

    @Override
    public void changeDate(long time){
        //仅已同步至数据库的数据才可修改
        if(id > 0) {
            try{
                new DBVideoTable(SandBoxSql.getInstance()).updateExifTime(id, time, true);

                DBTimeChangeRecord rc = new DBTimeChangeRecord();
                rc.dataId = id;
                rc.dataType = 2;
                rc.newTime = time;

                DBTimeChangeTable tb = new DBTimeChangeTable(SandBoxSql.getInstance());
                tb.insert(rc);

                Baby360.getAlbumBuffer().flushNonPhotos();

                this.exifTime = time;
            } catch (Exception exc) {
                Statistics.onThrowable(exc);
            }
        }

    }

    @Override
    public void setDescription(String content) {
        // Same order as changeDate: database, buffer, then the object, and only for stored rows.
        if(getId() > 0){
            try {
                DBVideoTable tb = new DBVideoTable(SandBoxSql.getInstance());
                tb.updateDescription(getId(), new BabyDescription(content));
                //更新数据buffer
                Baby360.getAlbumBuffer().flushNonPhotos();
                //更新对象
                setTextDescription(content);
            } catch (Exception exc){
                Statistics.onThrowable(exc);
            }
        }
    }

    @Override
    public boolean canSetDescription() {
        // Allowed when the album permits deleting data owned by this item's user id.
        return Baby360.getMyAlbum().canDeleteData(getUserId());
    }

    @Override
    public boolean canDeleteDescription() {
        return canSetDescription();
    }

    @Override
    public String getDescription() {
        // A null desc reads as an empty string.
        return desc != null ? desc.text : "";
    }

    @Override
    public String getILikeItComment() {
        return Baby360Application.getAppContext().getString(R.string.comment_i_like_the_video);
    }

    public void setTextDescription(String content){
        if (desc == null){
            desc = new BabyDescription();
        }

        this.desc.text = content;
    }

    /**
     * Serialises the whole desc object, unlike the parcel, which carries only its text.
     */
    public String getJsonDescription(){
        Gson gson = new Gson();
        return gson.toJson(desc);
    }
}
