/*
 * Holds one timeline story whose body is stored as a JSON array string in content. That string is
 * parsed on demand into text and image items. The parsed list and the joined text are cached, and
 * setContent drops both caches. The story is passed between components as a Parcel, with fields
 * written and read in one fixed order. Comments are loaded from the local comment table by the
 * story's local id, and changeDate updates the story row, logs a time-change record, flushes the
 * album buffer and only then updates day.
 */
package us.renbenix.baby360.timeline.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.Baby360Application;
import us.renbenix.baby360.R;
import us.renbenix.baby360.album.offline.BabyStoryUploadTask;
import us.renbenix.baby360.timeline.db.DBCommentTable;
import us.renbenix.baby360.timeline.db.DBStoryTable;
import us.renbenix.baby360.timeline.db.DBTimeChangeRecord;
import us.renbenix.baby360.timeline.db.DBTimeChangeTable;
import us.renbenix.baby360.utils.Statistics;
import us.renbenix.baby360.utils.TextUtil;

public class BabyStory extends BabyData implements Parcelable {
    public int isUploaded = 0;
    public String storyId;
    public String title;

    /**
     * Cache of parsed content items; null means not parsed yet, and getContentList fills it.
     */
    private List<Object> contentList;
    public String content;

    /**
     * Cache of the joined text of all text items; null means not yet built, and getTextContent
     * fills it.
     */
    private String textContent;

    public String coverUrl;
    public long day;

    public BabyStory() {
    }

    /**
     * Parses eagerly, so a bad JSON string is reported to Statistics here rather than on first
     * read.
     */
    public BabyStory(String content) {
        this.content = content;
        this.contentList = parseContent();
    }

    @Override
    public String getGuid() {
        return storyId;
    }

    @Override
    public int getType() {
        // The same value is written as dataType in the time-change record that changeDate inserts.
        return 3;
    }

    /**
     * A null or empty value is ignored, so existing content is never cleared through this setter.
     * New content drops the parsed list and text, which are parsed again when next read.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.content = content;
            this.contentList = null;
            this.textContent = null;
        }
    }

    public List<Object> getContentList() {
        if (contentList == null) {
            contentList = parseContent();
        }
        return contentList;
    }

    public String getStringContent() {
        return content;
    }

    // Turns the JSON array in content into Txt and Img items.
    private List<Object> parseContent() {
        List<Object> data = null;
        // Empty or null content yields an empty list, so callers never receive null.
        if (TextUtils.isEmpty(content))
            data = new ArrayList<Object>();
        else {
            data = new ArrayList<Object>();
            try {
                JSONArray array = new JSONArray(content);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // getString("type") throws JSONException when the key is missing, which ends
                    // the whole loop; items added before the failure stay in data, so an array of
                    // three whose second entry lacks "type" yields a list holding only the first.
                    Iterator<String> iterator = jsonObject.keys();

                    String type = jsonObject.getString("type");
                    // Entries whose type is neither text nor image are skipped without error.
                    if (isTypeText(type)) {
                        BabyStoryUploadTask.Txt obj = new BabyStoryUploadTask.Txt();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (key.equals("content"))
                                obj.content = jsonObject.getString(key);
                            else if (key.equals("type"))
                                obj.type = jsonObject.getString("type");
                        }
                        data.add(obj);
                    } else if (isTypeImage(type)) {
                        BabyStoryUploadTask.Img obj = new BabyStoryUploadTask.Img();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (key.equals("url"))
                                obj.url = jsonObject.getString(key);
                            else if (key.equals("width"))
                                obj.width = jsonObject.getInt(key);
                            else if (key.equals("height"))
                                obj.height = jsonObject.getInt(key);
                            else if (key.equals("type"))
                                obj.type = jsonObject.getString("type");
                            else if (key.equals("imageAve"))
                                obj.imageAve = jsonObject.getString("imageAve");
                            else if (key.equals("rotate"))
                                obj.rotate = jsonObject.getInt("rotate");
                        }
                        data.add(obj);
                    }
                }
            } catch (JSONException e) {
                Statistics.onThrowable(e);
            }
            PGLog.i("bbbb", "data:" + data.toString());
        }
        return data;
    }

    /**
     * Appends every Txt content in list order, skipping nulls, and passes the result through
     * TextUtil.noExtraEmpty.
     */
    private String parseTextContent() {
        List<Object> data = getContentList();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            Object obj = data.get(i);
            if (obj instanceof BabyStoryUploadTask.Txt) {
                String content = ((BabyStoryUploadTask.Txt) obj).content;
                if (content != null) {
                    sb.append(content);
                }
            }
        }

        return TextUtil.noExtraEmpty(sb.toString());
    }

    public String getTextContent() {
        if (textContent == null) {
            textContent = parseTextContent();
        }
        return textContent;
    }

    /**
     * True when obj is the final item, or the second-to-last item when the final one is a Txt that
     * is empty or just "\n". For [Img, Txt "\n"] the Img counts as last. indexOf matches by the
     * items' equals, and a null or absent obj gives false.
     */
    public boolean isLastObj(Object obj) {
        boolean isLast = false;
        if (obj != null) {
            int index = getContentList().indexOf(obj);
            if (index >= 0 && index < getContentList().size()) {
                if (index == getContentList().size() - 1)
                    isLast = true;
                else if (index == getContentList().size() - 2) {
                    Object obj1 = getContentList().get(getContentList().size() - 1);
                    if (!(obj1 instanceof BabyStoryUploadTask.Img) && obj1 instanceof BabyStoryUploadTask.Txt) {
                        String content = ((BabyStoryUploadTask.Txt) obj1).content;
                        if (TextUtils.isEmpty(content) || "\n".equals(content))
                            isLast = true;
                    }
                }
            }
        }
        return isLast;
    }

    /**
     * Returns the first Img in content order, or null when the story has no images.
     */
    public BabyStoryUploadTask.Img getFirstImage() {
        List<Object> data = getContentList();
        BabyStoryUploadTask.Img obj = null;
        for (int i = 0; i < data.size(); i++) {
            Object tempObj = data.get(i);
            if (tempObj instanceof BabyStoryUploadTask.Img) {
                obj = (BabyStoryUploadTask.Img) tempObj;
                break;
            }
        }
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in createFromParcel. The parsed caches are not
        // written, so the copy rebuilds them from content on first read.
        parcel.writeInt(id);
        parcel.writeString(storyId);
        parcel.writeString(title);
        parcel.writeString(coverUrl);
        parcel.writeString(content);
        parcel.writeLong(day);
        parcel.writeString(babyId);
        parcel.writeString(roleName);
        parcel.writeString(userId);
        parcel.writeList(comment);
        parcel.writeStringList(like);
    }

    public static final Creator<BabyStory> CREATOR = new Creator<BabyStory>() {
        @Override
        public BabyStory createFromParcel(Parcel source) {
            BabyStory babyWish = new BabyStory();
            babyWish.id = source.readInt();
            babyWish.storyId = source.readString();
            babyWish.title = source.readString();
            babyWish.coverUrl = source.readString();
            babyWish.content = source.readString();
            babyWish.day = source.readLong();
            babyWish.babyId = source.readString();
            babyWish.roleName = source.readString();
            babyWish.userId = source.readString();

            // The comment list is read with this class's loader so that BabyComment entries can be
            // recreated.
            List<BabyComment> babyCommentList = new ArrayList<BabyComment>();
            source.readList(babyCommentList, BabyStory.class.getClassLoader());
            babyWish.comment = babyCommentList;
            // readStringList fills an existing list, so like must be created before the call.
            babyWish.like = new ArrayList<String>();
            source.readStringList(babyWish.like);
            return babyWish;
        }

        @Override
        public BabyStory[] newArray(int i) {
            return new BabyStory[i];
        }
    };

    @Override
    public String getDescription() {
        // Descriptions are unsupported: the getter returns null, the setter ignores input, and
        // both capability checks return false.
        return null;
    }

    @Override
    public void setDescription(String description) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o instanceof BabyStory) {
            BabyStory tmpObj = (BabyStory) o;
            // An id of 0 marks a story with no local row, so two unsaved stories are compared only
            // by storyId. If both storyIds are null, only the same instance is equal.
            if ((this.id != 0) && (tmpObj.id != 0) && (this.id == tmpObj.id)) {
                return true;
            }

            if (storyId != null && tmpObj.storyId != null && storyId.equals(tmpObj.storyId)) {
                return true;
            }

            return false;
        }

        return false;
    }

    @Override
    public boolean canSetDescription() {
        return false;
    }

    @Override
    public boolean canDeleteDescription() {
        return false;
    }

    @Override
    public int hashCode() {
        // equals matches on either the local id or storyId, and no field is common to both
        // matches, so all stories share one hash.
        return 3;
    }

    @Override
    public String getILikeItComment() {
        return Baby360Application.getAppContext().getString(R.string.comment_i_like_the_story);
    }

    /**
     * 添加评论，增加操作
     */
    @Override
    public void addComment(String content) {
        BabyComment comment = createNewComment(content);
        // Links the new comment to this story before passing it to the BabyComment overload.
        comment.storyId = this.getId();
        addComment(comment);
    }

    @Override
    public List<BabyComment> getComments() {
        List<BabyComment> list = null;
        // With no local row there is nothing to query, so an empty list is returned.
        if (id == 0) {
            list = new ArrayList<BabyComment>();
        } else {
            try {
                DBCommentTable db = new DBCommentTable(SandBoxSql.getInstance());
                List<BabyComment> comments = db.queryByStoryId(id);

                // The LinkedHashSet removes entries that are equal under BabyComment's equals and
                // hashCode, and keeps the order from the query.
                LinkedHashSet<BabyComment> set = new LinkedHashSet<BabyComment>(comments);
                list = new ArrayList<BabyComment>(set);
            } catch (Exception e) {
                // Any database failure is reported and replaced by an empty list, so callers never
                // receive null.
                Statistics.onThrowable(e);
                list = new ArrayList<BabyComment>();
            }
        }
        return list;
    }

    @Override
    public long getTimeStamp() {
        return day;
    }

    @Override
    public void changeDate(long newTime) {
        // Only stories saved locally (positive id) can be redated; for the rest the call does
        // nothing.
        if (id > 0) {
            try {
                DBStoryTable db = new DBStoryTable(SandBoxSql.getInstance());
                db.updateCreateTime(id, newTime, true);

                DBTimeChangeRecord r = new DBTimeChangeRecord();
                r.dataId = id;
                r.dataType = 3;
                r.newTime = newTime;
                new DBTimeChangeTable(SandBoxSql.getInstance()).insert(r);
                // The buffer is flushed after both writes so that it is rebuilt from the updated
                // rows.
                Baby360.getAlbumBuffer().flushNonPhotos();

                // day is set last, so if any step above throws, the in-memory date keeps its old
                // value.
                day = newTime;
            } catch (Exception e) {
                Statistics.onThrowable(e);
            }
        }
    }

    private static boolean isTypeText(String type) {
        return type.equals("text");
    }

    private static boolean isTypeImage(String type) {
        // Both "image" and "img" are accepted as image entries.
        return type.equals("image") || type.equals("img");
    }
}
