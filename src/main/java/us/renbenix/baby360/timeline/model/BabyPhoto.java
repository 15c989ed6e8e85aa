/*
 * Models one timeline photo with its local and remote ids, size, description, cache keys and sync
 * flags. It can be passed between Android components as a Parcelable, sorts newest first by exif
 * time, and counts as equal to another photo when either the local id or the picId matches.
 * Comment, date and description changes go through the SandBoxSql database and then flush the
 * album buffer. The in-memory fields change only after those calls return without throwing.
 */
package us.renbenix.baby360.timeline.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.db.DBPhotoTable;
import us.renbenix.baby360.timeline.db.DBTimeChangeRecord;
import us.renbenix.baby360.timeline.db.DBTimeChangeTable;
import us.renbenix.baby360.utils.Statistics;

public class BabyPhoto extends BabyData implements Parcelable, Comparable<BabyPhoto> {
    public String url;
    public String picId;

    /**
     * Starts non-null, yet setTextDescription and getDescription still guard against a null.
     */
    public BabyDescription desc = new BabyDescription();

    public long exifTime;
    /**
     * Width and height are kept as text; the int getters parse it and return 0 for null or
     * non-numeric text, for example "abc".
     */
    public String width;
    public String height;

    private int isUploaded;
    public int isDirty;

    public String memoryCacheKey;
    public String diskCacheKey;
    public int imageAve;

    public String etag;

    @Override
    public int getType() {
        // Type code 1 marks a photo; changeDate writes the same code into its time-change record.
        return 1;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String id) {
        picId = id;
    }

    @Override
    public String getGuid() {
        return picId;
    }

    public String getUri() {
        return this.url == null ? "" : this.url;
    }

    public void setUri(String uri) {
        url = uri;
    }

    @Override
    public long getTimeStamp() {
        return exifTime;
    }

    public void setTimeStamp(long timeStamp){
        this.exifTime = timeStamp;
    }

    public int getWidth() {
        int w;
        try {
            w = Integer.valueOf(width);
        }
        catch (NumberFormatException e) {
            w = 0;
        }
        return w;
    }

    public void setWidth(int width) {
        this.width = String.valueOf(width);
    }

    public int getHeight() {
        int h;
        try {
            h = Integer.valueOf(height);
        }
        catch (NumberFormatException e) {
            h = 0;
        }
        return h;
    }

    public void setHeight(int height) {
        this.height = String.valueOf(height);
    }

    public int isUploaded() {
        return isUploaded;
    }

    public void setUploaded(int uploaded) {
        this.isUploaded = uploaded;
    }

    @Override
    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String id) {
        babyId = id;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Sets the top byte, which is alpha in Android ARGB color ints, to fully opaque. For example,
     * a stored 0x00336699 is returned as 0xFF336699.
     */
    public int getImageAve() {
        int ave = imageAve;
        ave |= 0xFF000000;
        return ave;
    }

    public void setImageAve(int mImageAve) {
        imageAve = mImageAve;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * Without an etag, the stored url is returned unchanged; with one, the address is a fixed host
     * prefix followed by the etag.
     */
    public String getRemoteUrl() {
        if (TextUtils.isEmpty(etag)) {
            return url;
        }

        return "http://photos.example/" + etag;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Adds the file scheme only to a path that has neither an http nor a file scheme and exists on
     * disk. Any other value, including an empty string, is returned unchanged.
     */
    public String getUriWithPrefix() {
        String uri = getUri();
        if (uri != null && !uri.startsWith("http://")
                && !uri.startsWith("file://")) {
            if (new File(uri).exists()) {
                uri = "file://" + uri;
            }
        }
        return uri;
    }

    public void setTextDescription(String content) {
        if (desc == null) {
            desc = new BabyDescription();
        }
        desc.text = content;
    }

    /**
     * Serializes the whole description object, so the result is a JSON object with a text field,
     * not the bare text.
     */
    public String getJsonDescription() {
        return new Gson().toJson(desc);
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; moving or adding a field on
     * one side only shifts every later read.
     */
    public static final Parcelable.Creator<BabyPhoto> CREATOR = new Parcelable.Creator<BabyPhoto>() {
        public BabyPhoto createFromParcel(Parcel in) {
            BabyPhoto photo = new BabyPhoto();
            photo.setId(in.readInt());
            photo.setPicId(in.readString());
            photo.setUri(in.readString());
            photo.setTimeStamp(in.readLong());
            // Width and height travel as ints, so non-numeric text on the sending side arrives as
            // 0.
            photo.setWidth(in.readInt());
            photo.setHeight(in.readInt());
            photo.setBabyId(in.readString());
            photo.setRoleName(in.readString());
            photo.setUploaded(in.readInt());
            photo.isDirty = in.readInt();
            photo.memoryCacheKey = in.readString();
            photo.diskCacheKey = in.readString();
            photo.imageAve = in.readInt();
            photo.etag = in.readString();
            photo.userId = in.readString();
            List<BabyComment> tmpComment = new ArrayList<BabyComment>();
            in.readList(tmpComment, BabyPhoto.class.getClassLoader());
            photo.comment = tmpComment;
            photo.desc.text = in.readString();
            photo.like = new ArrayList<String>();
            in.readStringList(photo.like);
            return photo;
        }

        public BabyPhoto[] newArray(int size) {
            return new BabyPhoto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(picId);
        dest.writeString(url);
        dest.writeLong(exifTime);
        dest.writeInt(getWidth());
        dest.writeInt(getHeight());
        dest.writeString(babyId);
        dest.writeString(roleName);
        dest.writeInt(isUploaded);
        dest.writeInt(isDirty);
        dest.writeString(memoryCacheKey);
        dest.writeString(diskCacheKey);
        dest.writeInt(imageAve);
        dest.writeString(etag);
        dest.writeString(userId);
        dest.writeList(comment);
        // getDescription gives an empty string when desc is null, so the reading side still
        // receives a string here.
        dest.writeString(getDescription());
        dest.writeStringList(like);
    }

    @Override
    public boolean equals(Object o) {
        boolean res = this == o;
        if (!res && o != null && o instanceof BabyPhoto) {
            BabyPhoto other = (BabyPhoto)o;
            // Same photo if the local ids match or the remote ids match
            res = (id != 0 && other.id != 0 && id == other.id)
                    || (this.picId != null && other.picId != null && this.picId.equals(other.picId));
        }
        return res;
    }

    @Override
    public int hashCode() {
        // equals matches on either the local id or picId, and no field is common to both matches,
        // so all photos share one hash.
        return 1;
    }

    /**
     * Sorts by descending exifTime, so a photo at 2000 ms compared with one at 1000 ms returns -1
     * and comes first. Equal times return 0, and a null argument compares as smaller.
     */
    @Override
    public int compareTo(BabyPhoto another) {
        if (another == this)
            return 0;

        if (another == null) {
            return 1;
        }
        else {
            if (this.exifTime > another.getTimeStamp()) {
                return -1;
            }
            else if (this.exifTime < another.getTimeStamp()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Copies the role name of the first member whose userId matches. With no match, or with a null
     * list or null userId, the current roleName stays.
     */
    public void updateRoleName(List<BabyMember> members){
        if (members == null || userId == null)
            return;
        for (BabyMember member : members){
            if (userId.equals(member.userId)){
                roleName = member.roleName;
                return;
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + "\n" + "PicId:" + picId + "\n" + "Uri:" + url + "\n" + "etag:" + etag;
    }


    /**
     * Only a photo with a positive local id gets a comment, because the comment is keyed by that
     * id; otherwise nothing happens.
     */
    @Override
    public void addComment(String content) {
        if (getId() > 0) {
            BabyComment comment = createNewComment(content);
            comment.photoId = getId();
            addComment(comment);
        }
    }

    /**
     * Loads comments for this local id and removes duplicates through a LinkedHashSet, which keeps
     * first-seen order and depends on BabyComment's equals and hashCode. Id 0 or any database
     * error gives an empty list, and the error is passed to Statistics.
     */
    @Override
    public List<BabyComment> getComments() {
        if (getId() == 0)
            return new ArrayList<BabyComment>();

        List<BabyComment> tmpList;
        try {
            SandBoxSql sql = SandBoxSql.getInstance();
            DBCommentTable table = new DBCommentTable(sql);
            tmpList = table.queryByPhotoId(getId());
            Set<BabyComment> commentSet = new LinkedHashSet<BabyComment>(tmpList);
            tmpList = new ArrayList<BabyComment>(commentSet);
        }
        catch (Exception e) {
            Statistics.onThrowable(e);
            tmpList = new ArrayList<BabyComment>();
        }

        return tmpList;
    }

    /**
     * Updates the photo's time and inserts the change record in one transaction. Because
     * setTransactionSuccessful is reached only when both writes succeed, a failure rolls back
     * both. exifTime changes only after the commit and the buffer flush.
     */
    @Override
    public void changeDate(long newTime) {
        if (id > 0) {
            try {
                SandBoxSql.getInstance().getWriteSQLDB().beginTransaction();
                try {
                    DBPhotoTable table = new DBPhotoTable(SandBoxSql.getInstance());
                    table.updateTokenMillis(id, newTime, true);
                    DBTimeChangeRecord changeRecord = new DBTimeChangeRecord();
                    changeRecord.dataId = id;

                    changeRecord.dataType = 1;
                    changeRecord.newTime = newTime;
                    DBTimeChangeTable changeTable = new DBTimeChangeTable(SandBoxSql.getInstance());
                    changeTable.insert(changeRecord);
                    SandBoxSql.getInstance().getWriteSQLDB().setTransactionSuccessful();
                } finally {
                    SandBoxSql.getInstance().getWriteSQLDB().endTransaction();
                }

                Baby360.getAlbumBuffer().flushNonPhotos();
                this.exifTime = newTime;
            } catch (Exception e) {
                Statistics.onThrowable(e);
            }
        }
    }

    /**
     * Writes to the database first; the in-memory text changes only when that write and the flush
     * succeed. A photo without a positive local id is left as is.
     */
    @Override
    public void setDescription(String description) {
        if (getId() > 0) {
            try {
                DBPhotoTable table = new DBPhotoTable(SandBoxSql.getInstance());
                table.updateDescription(getId(), new BabyDescription(description));
                Baby360.getAlbumBuffer().flushNonPhotos();
                setTextDescription(description);
            } catch (Exception e) {
                Statistics.onThrowable(e);
            }
        }
    }

    /**
     * Setting and deleting a description both use the album's delete permission for this photo's
     * userId.
     */
    @Override
    public boolean canSetDescription() {
        return Baby360.getMyAlbum().canDeleteData(getUserId());
    }

    @Override
    public boolean canDeleteDescription() {
        return canSetDescription();
    }

    @Override
    public String getDescription() {
        return desc != null ? desc.text : "";
    }

    @Override
    public String getILikeItComment() {
        return Baby360Application.getAppContext().getString(R.string.comment_i_like_the_photo);
    }
}
