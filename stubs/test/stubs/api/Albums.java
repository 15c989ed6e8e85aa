// Stand-in for the app's web API (which can't be had): the baby albums kept in memory — each
// baby's details, its family (members who joined and invitations not yet answered), its invite
// code, and the avatar and cover images uploaded for it. Members are accounts of Users, found by
// userId; an invitation is made out to a mobile number, which may have no account yet.
// The Router runs one handler at a time, so nothing here locks.
package stubs.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Albums {
    /** Where uploaded baby avatars and covers are served: http://photos.example/babyalbum/... */
    public static final String IMAGE_HOST = "photos.example";
    public static final String IMAGE_PATH = "/babyalbum/";

    /** One person in a baby's family: a member who joined (isBinding 1) or an invitation (0). */
    public static class Member {
        /** Null for an invitation to a number that has no account. */
        public String userId;
        public String mobile;
        public String roleName;
        public int isBinding;
        /** Who sent the invitation, with the role they hold in the album. */
        public String sendUserId;
        public String sendRoleName;
        /** Seconds. */
        public long sendTime;
        public int visitCount;
        /** Seconds, 0 before the first visit. */
        public long visitTime;
    }

    public static class Baby {
        public final String babyId;
        public String babyName;
        /** 0 not born yet, 1 boy, 2 girl. */
        public int gender;
        /** Seconds, as decimal strings ("0": not given). */
        public String birthDay = "0";
        public String expecteDate = "0";
        public String avatar = "";
        public String cover = "";
        /** Seconds. */
        public long createTime;
        public String inviteCode;
        public final List<Member> members = new ArrayList<Member>();

        Baby(String babyId) {
            this.babyId = babyId;
        }
    }

    private static final class Image {
        final String contentType;
        final byte[] data;

        Image(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, Baby> babies = new LinkedHashMap<String, Baby>();
    private final Map<String, Image> images = new LinkedHashMap<String, Image>();
    private int nextBabyId = 500001;
    private int nextCode = 730001;

    public Baby create(Users.Account creator, String roleName) {
        Baby baby = new Baby(String.valueOf(nextBabyId++));
        baby.createTime = now();
        Member member = new Member();
        member.userId = creator.userId;
        member.mobile = creator.mobile;
        member.roleName = roleName;
        member.isBinding = 1;
        baby.members.add(member);
        babies.put(baby.babyId, baby);
        return baby;
    }

    /** The baby, or null. */
    public Baby baby(String babyId) {
        return babyId == null ? null : babies.get(babyId);
    }

    /** The baby whose invite code this is, or null. */
    public Baby byInviteCode(String code) {
        for (Baby baby : babies.values()) {
            if (code != null && code.equals(baby.inviteCode)) {
                return baby;
            }
        }
        return null;
    }

    /** The baby's invite code, made on the first call. */
    public String inviteCode(Baby baby) {
        if (baby.inviteCode == null) {
            baby.inviteCode = String.valueOf(nextCode++);
        }
        return baby.inviteCode;
    }

    /** The account's place in the baby's family: its membership, else an invitation to its number. */
    public Member relation(Baby baby, Users.Account account) {
        Member member = member(baby, account.userId);
        return member != null ? member : invitation(baby, account.mobile);
    }

    /** The joined member with this userId, or null. */
    public Member member(Baby baby, String userId) {
        for (Member m : baby.members) {
            if (m.isBinding == 1 && userId != null && userId.equals(m.userId)) {
                return m;
            }
        }
        return null;
    }

    /** The unanswered invitation to this number, or null. */
    public Member invitation(Baby baby, String mobile) {
        for (Member m : baby.members) {
            if (m.isBinding == 0 && mobile != null && mobile.equals(m.mobile)) {
                return m;
            }
        }
        return null;
    }

    /** Whether userId has joined babyId's album. */
    public boolean isMember(String babyId, String userId) {
        Baby baby = baby(babyId);
        return baby != null && member(baby, userId) != null;
    }

    /** The babies the account has joined or is invited to, oldest first. */
    public List<Baby> babiesOf(Users.Account account) {
        List<Baby> list = new ArrayList<Baby>();
        for (Baby baby : babies.values()) {
            if (relation(baby, account) != null) {
                list.add(baby);
            }
        }
        return list;
    }

    /** The babies the account has joined, oldest first. */
    public List<Baby> joinedBy(String userId) {
        List<Baby> list = new ArrayList<Baby>();
        for (Baby baby : babies.values()) {
            if (member(baby, userId) != null) {
                list.add(baby);
            }
        }
        return list;
    }

    /** Removes the person (joined or invited) from the baby's family. */
    public void remove(Baby baby, Member member) {
        baby.members.remove(member);
    }

    /** Removes every membership and invitation of the account. */
    public void removeEverywhere(Users.Account account) {
        for (Baby baby : babies.values()) {
            Iterator<Member> it = baby.members.iterator();
            while (it.hasNext()) {
                Member m = it.next();
                if (account.userId.equals(m.userId) || (m.isBinding == 0 && account.mobile != null
                        && account.mobile.equals(m.mobile))) {
                    it.remove();
                }
            }
        }
    }

    /** Counts a visit of userId to babyId's album (the timeline's visit=1). */
    public void visited(String babyId, String userId) {
        Baby baby = baby(babyId);
        Member member = baby == null ? null : member(baby, userId);
        if (member != null) {
            member.visitCount++;
            member.visitTime = now();
        }
    }

    /** Keeps an uploaded image of the baby and returns the URL it is served at. */
    public String putImage(Baby baby, String kind, String contentType, byte[] data) {
        String path = IMAGE_PATH + baby.babyId + "/" + kind + "-" + (images.size() + 1) + ".jpg";
        images.put(path, new Image(contentType == null ? "image/jpeg" : contentType, data));
        return "http://" + IMAGE_HOST + path;
    }

    /** The content type of the image at path, or null when there is none. */
    public String imageType(String path) {
        Image image = images.get(path);
        return image == null ? null : image.contentType;
    }

    public byte[] imageData(String path) {
        Image image = images.get(path);
        return image == null ? null : image.data;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
