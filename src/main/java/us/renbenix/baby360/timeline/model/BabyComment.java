/*
 * Comment or reply attached to a photo, story or video that can be passed between Android
 * components as a Parcelable. Equality rests on either the local row id or the remote commentId,
 * so a local copy and a server copy can match. updateMemberInfo refreshes the display name and
 * avatar of the author, and the role name of the replied-to user, from a family member list.
 * Parceling writes and reads a fixed field sequence that both sides must keep in the same order.
 */
package us.renbenix.baby360.timeline.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import us.renbenix.baby360.album.model.BabyMember;

public class BabyComment implements Parcelable {
    public int id;
    public String commentId;
    public boolean deleted;
    public int photoId;

    public String picId;
    public int storyId;
    public int vId;
    public String dataId;

    public String babyId;
    public String userId;
    public String avatar;
    public String content;
    public long createTime;
    public String roleName;
    public String replyId;
    public String replyRoleName;
    public int dataType;

    /**
     * A comment counts as a reply only when replyRoleName is set; a replyId without a resolved
     * role name reads as a plain comment.
     */
    public boolean isReply() {
        return !TextUtils.isEmpty(replyRoleName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof BabyComment)) {
            return false;
        } else {
            BabyComment db=(BabyComment)obj;
            // Matches on a shared non-zero id or on equal non-null commentIds. Example: a saved
            // row with id 5 and a server copy with id 0 and the same commentId are equal, while
            // two unsaved comments with id 0 and a null commentId are equal only if they are the
            // same object.
            return (this.id != 0 && db.id != 0 && this.id == db.id)
                    || (this.commentId != null && db.commentId != null
                    && this.commentId.equals(db.commentId));
        }
    }

    /**
     * A null list leaves the comment untouched, and any name or avatar with no matching member
     * keeps its current value.
     */
    public void updateMemberInfo(List<BabyMember> membersList) {
        if (membersList != null) {
            boolean userFound = false;
            boolean replyFound = false;
            // The replied-to user is looked up only when this comment has a replyId.
            boolean replyFoundFlag = TextUtils.isEmpty(this.replyId) ? false : true;
            for (BabyMember member : membersList) {
                if (this.userId != null && this.userId.equals(member.userId)) {
                    this.roleName = member.roleName;
                    this.avatar = member.avatar;
                    userFound = true;
                }

                if (replyFoundFlag && this.replyId.equals(member.userId)) {
                    this.replyRoleName = member.roleName;
                    replyFound = true;
                }

                // Stops as soon as everything needed is resolved: with no replyId, the first
                // member matching userId ends the loop; with one, both matches must have been
                // seen.
                if (userFound && ((replyFoundFlag && replyFound) || !replyFoundFlag)) {
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence written here must match createFromParcel field for field. storyId, vId,
        // dataId and dataType are not written, so a comment rebuilt from a parcel has them at 0 or
        // null.
        dest.writeInt(this.id);
        dest.writeString(this.commentId);
        dest.writeInt(this.photoId);
        dest.writeString(this.picId);
        dest.writeString(this.babyId);
        dest.writeString(this.userId);
        dest.writeString(this.avatar);
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeString(this.roleName);
        dest.writeString(this.replyId);
        dest.writeString(this.replyRoleName);
        // deleted is carried as a single byte, 1 or 0, and read back as true for any non-zero
        // value.
        dest.writeByte((byte) (this.deleted ? 1 : 0));
    }

    public static final Parcelable.Creator<BabyComment> CREATOR = new Parcelable.Creator<BabyComment>() {
        public BabyComment createFromParcel(Parcel source) {
            BabyComment c = new BabyComment();
            c.id = source.readInt();
            c.commentId = source.readString();
            c.photoId = source.readInt();
            c.picId = source.readString();
            c.babyId = source.readString();
            c.userId = source.readString();
            c.avatar = source.readString();
            c.content = source.readString();
            c.createTime = source.readLong();
            c.roleName = source.readString();
            c.replyId = source.readString();
            c.replyRoleName = source.readString();
            c.deleted = source.readByte() != 0;
            return c;
        }

        public BabyComment[] newArray(int size) {
            return new BabyComment[size];
        }
    };
}
