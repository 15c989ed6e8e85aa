// Stand-in for the app's web API (which can't be had): the baby album endpoints that the app's
// album.api classes call (us.renbenix.baby360.album.api.*, through BabyAlbumManager and the
// album screens), on the hosts those classes use: making and editing a baby, the baby list and
// the families, invitations by number or by invite code, joining, refusing, unbinding, and the
// album's navigation (age directories and favourites, counted from the timeline's items).
// Every reply is worked out from the request and the stored albums, keyed by the signed-in
// account (Users.authenticate). Field names are the ones the app's Gson classes read (BabyInfo,
// BabyFamily, BabyMember, BabyNavigation); times go out in seconds. `sig` is not checked.
package stubs.api;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AlbumEndpoints {
    /** The status the app reads as "you are not (or no longer) in this album" (TimeLineActivity). */
    public static final int NOT_IN_ALBUM = 10917;
    /** The stand-in's own: the caller's role may not do this, or the role is taken. */
    public static final int FORBIDDEN = 403;
    public static final int CONFLICT = 409;

    private static final String ALBUM_SERVICE = "album-service.example";
    private static final String API_SERVICE = "api.service.example";
    private static final String API = "api.example";
    private static final String PHOTO_HOST = "photos.example";

    /** Role names that make a member the baby's father or mother (as the app's BabyMemberUtil). */
    private static final List<String> FATHER = Arrays.asList("爸", "爸爸", "父亲", "爹", "芭比", "粑粑");
    private static final List<String> MOTHER = Arrays.asList("妈", "妈妈", "母亲", "娘", "妈咪", "麻麻");

    private AlbumEndpoints() {
    }

    public static void register(Router router, final Users users, final Albums albums,
                                final TimelineStore timeline) {
        // ApiBabyCreateAlbum (multipart): babyName, gender, roleName, birthDay | expecteDate,
        // [file avatar] -> data: the new baby (BabyInfo), the caller its first member.
        router.register(ALBUM_SERVICE, "/baby/baby/addBaby", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Multipart body = Multipart.parse(request);
                ApiRequest form = withFields(request, body);
                Users.Account me = users.authenticate(form);
                String babyName = form.require("babyName");
                int gender = intParam(form, "gender");
                Albums.Baby baby = albums.create(me, form.require("roleName"));
                baby.babyName = babyName;
                baby.gender = gender;
                baby.birthDay = seconds(form.param("birthDay"), "0");
                baby.expecteDate = seconds(form.param("expecteDate"), "0");
                Multipart.FilePart avatar = body.file("avatar");
                if (avatar != null) {
                    baby.avatar = albums.putImage(baby, "avatar", avatar.contentType, avatar.data);
                }
                return babyInfo(albums, timeline, baby, albums.member(baby, me.userId));
            }
        });

        // ApiEditBaby (multipart, album-service): babyId, babyName, birthDay, expecteDate, gender,
        // [file avatar]; ApiEditBabyCover (multipart, api.service): babyId, cover=default | file
        // cover -> data: the baby as the caller sees it. Only what was sent changes.
        Handler editBaby = new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Multipart body = Multipart.parse(request);
                ApiRequest form = withFields(request, body);
                Users.Account me = users.authenticate(form);
                Albums.Baby baby = joined(albums, form.require("babyId"), me);
                if (form.param("babyName") != null) {
                    baby.babyName = form.require("babyName");
                }
                if (form.param("gender") != null) {
                    baby.gender = intParam(form, "gender");
                }
                if (form.param("birthDay") != null) {
                    baby.birthDay = seconds(form.param("birthDay"), baby.birthDay);
                }
                if (form.param("expecteDate") != null) {
                    baby.expecteDate = seconds(form.param("expecteDate"), baby.expecteDate);
                }
                Multipart.FilePart avatar = body.file("avatar");
                if (avatar != null) {
                    baby.avatar = albums.putImage(baby, "avatar", avatar.contentType, avatar.data);
                }
                Multipart.FilePart cover = body.file("cover");
                if (cover != null) {
                    baby.cover = albums.putImage(baby, "cover", cover.contentType, cover.data);
                } else if ("default".equals(form.param("cover"))) {
                    baby.cover = "";
                }
                return babyInfo(albums, timeline, baby, albums.member(baby, me.userId));
            }
        };
        router.register(ALBUM_SERVICE, "/baby/baby/editBaby", editBaby);
        router.register(API_SERVICE, "/baby/baby/editBaby", editBaby);

        // ApiGetBabys -> data {userId, mobile, babyRelation: [BabyInfo]}: the babies the caller
        // has joined (isBinding 1) or is invited to (isBinding 0, with the inviter's role).
        router.register(API_SERVICE, "/baby/invite/getBabys", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                List<Object> list = new ArrayList<Object>();
                for (Albums.Baby baby : albums.babiesOf(me)) {
                    list.add(babyInfo(albums, timeline, baby, albums.relation(baby, me)));
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("userId", me.userId);
                data.put("mobile", me.mobile);
                data.put("babyRelation", list);
                return data;
            }
        });

        // ApiGetBabyMember -> data: [BabyFamily] of every baby the caller has joined, each with
        // its members and open invitations (babyRelation, isBinding "1" / "0").
        router.register(API_SERVICE, "/baby/baby/getBabyMember", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                List<Object> list = new ArrayList<Object>();
                for (Albums.Baby baby : albums.joinedBy(me.userId)) {
                    Map<String, Object> family = babyFields(albums, timeline, baby);
                    List<Object> relation = new ArrayList<Object>();
                    for (Albums.Member m : baby.members) {
                        relation.add(memberJson(users, m));
                    }
                    family.put("babyRelation", relation);
                    list.add(family);
                }
                return list;
            }
        });

        // ApiEditBabyRelation: babyId, toUserId, roleName -> data {babyId, userId, roleName}.
        // A member may rename their own role; the father or mother anyone's. A baby has one
        // father and one mother.
        router.register(API_SERVICE, "/baby/baby/editBabyRelation", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                Albums.Baby baby = joined(albums, request.require("babyId"), me);
                String toUserId = request.require("toUserId");
                String roleName = request.require("roleName");
                checkMayChange(albums.member(baby, me.userId), toUserId, me);
                Albums.Member target = albums.member(baby, toUserId);
                if (target == null) {
                    throw new ApiError(NOT_IN_ALBUM, "not in this album: " + toUserId);
                }
                for (Albums.Member other : baby.members) {
                    if (other != target && other.isBinding == 1 && roleName.equals(other.roleName)
                            && (FATHER.contains(roleName) || MOTHER.contains(roleName))) {
                        throw new ApiError(CONFLICT, "the album already has a " + roleName);
                    }
                }
                target.roleName = roleName;
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("babyId", baby.babyId);
                data.put("userId", target.userId);
                data.put("roleName", target.roleName);
                return data;
            }
        });

        // ApiInviteCode: babyId -> data {inviteCode}, the code a member shares (by WeChat) so
        // that others can ask to join.
        router.register(API_SERVICE, "/baby/baby/getInviteCode", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                Albums.Baby baby = joined(albums, request.require("babyId"), me);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("inviteCode", albums.inviteCode(baby));
                return data;
            }
        });

        // ApiGetBabyByCode: inviteCode -> data: the baby of that code (BabyInfo, with the
        // caller's place in it when there is one).
        router.register(API_SERVICE, "/baby/baby/getBabyByCode", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                Albums.Baby baby = albums.byInviteCode(request.require("inviteCode"));
                if (baby == null) {
                    throw new ApiError(Status.NOT_FOUND, "no album has this invite code");
                }
                return babyInfo(albums, timeline, baby, albums.relation(baby, me));
            }
        });

        // ApiSendInvitation: babyId, toMobile, roleName (the invitee's), sendRoleName (the
        // inviter's) -> an open invitation to toMobile. Sent by a member, or by the invitee with
        // the inviter's userId and the album's inviteCode (that form carries the invitee's own
        // id in uid). Data {babyId, mobile, uId, roleName, isBinding}.
        router.register(API, "/baby/invite/invite", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = caller(users, request);
                Albums.Baby baby = albums.baby(request.require("babyId"));
                String inviteCode = request.param("inviteCode");
                Users.Account sender = me;
                if (inviteCode != null && !inviteCode.isEmpty()) {
                    if (baby == null || !inviteCode.equals(baby.inviteCode)) {
                        throw new ApiError(Status.NOT_FOUND, "no album has this invite code");
                    }
                    sender = users.byId(request.param("userId"));
                }
                if (baby == null || sender == null || albums.member(baby, sender.userId) == null) {
                    throw new ApiError(NOT_IN_ALBUM, "the inviter is not in this album");
                }
                String mobile = Users.checkPhone(request.param("toMobile"));
                Users.Account invitee = users.byMobile(mobile);
                if (invitee != null && albums.member(baby, invitee.userId) != null) {
                    throw new ApiError(CONFLICT, "already in this album: " + mobile);
                }
                Albums.Member invitation = albums.invitation(baby, mobile);
                if (invitation == null) {
                    invitation = new Albums.Member();
                    invitation.mobile = mobile;
                    baby.members.add(invitation);
                }
                invitation.userId = invitee == null ? null : invitee.userId;
                invitation.roleName = request.require("roleName");
                invitation.sendUserId = sender.userId;
                invitation.sendRoleName = request.param("sendRoleName");
                invitation.sendTime = Albums.now();
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("babyId", baby.babyId);
                data.put("mobile", mobile);
                data.put("uId", invitation.userId);
                data.put("roleName", invitation.roleName);
                data.put("isBinding", 0);
                return data;
            }
        });

        // ApiAcceptInvitation: babyId -> the caller's invitation is accepted: a member with the
        // invited role. Data {mobile, token, uId, babyId}.
        router.register(ALBUM_SERVICE, "/baby/invite/joinBaby", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                Albums.Baby baby = albums.baby(request.require("babyId"));
                Albums.Member relation = baby == null ? null : albums.relation(baby, me);
                if (relation == null) {
                    throw new ApiError(NOT_IN_ALBUM, "no invitation to this album");
                }
                relation.userId = me.userId;
                relation.isBinding = 1;
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("mobile", me.mobile);
                data.put("token", me.token);
                data.put("uId", me.userId);
                data.put("babyId", baby.babyId);
                return data;
            }
        });

        // ApiRefuseInvitation: babyId -> the caller's invitation is dropped. Data {}.
        router.register(API, "/baby/invite/denyInvite", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                Albums.Baby baby = albums.baby(request.require("babyId"));
                Albums.Member invitation = baby == null ? null : albums.invitation(baby, me.mobile);
                if (invitation == null) {
                    throw new ApiError(NOT_IN_ALBUM, "no invitation to this album");
                }
                albums.remove(baby, invitation);
                return new LinkedHashMap<String, Object>();
            }
        });

        // ApiUnbindAlbum: toUserId, babyId -> toUserId leaves the album: oneself, or anyone when
        // the caller is the father or mother. Data {babyId, mobile, userId}.
        router.register(API, "/baby/album/unbind", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                Albums.Baby baby = joined(albums, request.require("babyId"), me);
                String toUserId = request.require("toUserId");
                checkMayChange(albums.member(baby, me.userId), toUserId, me);
                Albums.Member target = albums.member(baby, toUserId);
                if (target == null) {
                    throw new ApiError(NOT_IN_ALBUM, "not in this album: " + toUserId);
                }
                albums.remove(baby, target);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("babyId", baby.babyId);
                data.put("mobile", target.mobile);
                data.put("userId", target.userId);
                return data;
            }
        });

        // ApiDeleteUser: mobile (the caller's own) -> the caller leaves every album and its
        // invitations are dropped. Data {mobile}.
        router.register(ALBUM_SERVICE, "/baby/user/deleteUser", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                String mobile = request.require("mobile");
                if (!mobile.equals(me.mobile)) {
                    throw new ApiError(FORBIDDEN, "only one's own number can be deleted");
                }
                albums.removeEverywhere(me);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("mobile", mobile);
                return data;
            }
        });

        // ApiNavigation: babyId -> data {favorite {label, dataNum, cover}, directory: [{time
        // {begin, end, label}, dataNum, cover: [photo]}]}: the baby's items grouped by month of
        // age (by calendar month while no date is known), newest first, and the items the
        // caller likes.
        router.register(API, "/baby/navigation/getNavigation", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                Albums.Baby baby = joined(albums, request.require("babyId"), me);
                return navigation(baby, me, timeline.itemsOf(baby.babyId));
            }
        });

        // The uploaded avatars and covers: GET photos.example/babyalbum/<babyId>/<kind>-<n>.jpg.
        router.registerPrefix(Albums.IMAGE_HOST, Albums.IMAGE_PATH, new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                byte[] data = albums.imageData(request.path);
                if (data == null) {
                    return new ApiReply(404, "text/plain; charset=utf-8",
                            "no such image".getBytes(StandardCharsets.UTF_8));
                }
                return new ApiReply(200, albums.imageType(request.path), data);
            }
        });
    }

    /**
     * The signed-in account. The invitee's form of ApiSendInvitation puts the inviter's id in
     * userId, so there the caller is the account of uid with the token.
     */
    private static Users.Account caller(Users users, ApiRequest request) throws ApiError {
        try {
            return users.authenticate(request);
        } catch (ApiError e) {
            Users.Account account = users.byId(request.param("uid"));
            String token = request.param("token") != null ? request.param("token") : request.param("userToken");
            if (account != null && token != null && token.equals(account.token)) {
                return account;
            }
            throw e;
        }
    }

    /** The baby, which the caller must have joined. */
    private static Albums.Baby joined(Albums albums, String babyId, Users.Account me) throws ApiError {
        Albums.Baby baby = albums.baby(babyId);
        if (baby == null || albums.member(baby, me.userId) == null) {
            throw new ApiError(NOT_IN_ALBUM, "not in this album: " + babyId);
        }
        return baby;
    }

    /** A member may change themselves; the father or mother may change anyone. */
    private static void checkMayChange(Albums.Member mine, String toUserId, Users.Account me) throws ApiError {
        if (!toUserId.equals(me.userId) && !FATHER.contains(mine.roleName) && !MOTHER.contains(mine.roleName)) {
            throw new ApiError(FORBIDDEN, "only the father or mother may change another member");
        }
    }

    /** The baby's own fields, shared by BabyInfo and BabyFamily. */
    private static Map<String, Object> babyFields(Albums albums, TimelineStore timeline, Albums.Baby baby) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("babyName", baby.babyName);
        m.put("babyId", baby.babyId);
        m.put("avatar", baby.avatar);
        m.put("gender", baby.gender);
        m.put("birthDay", baby.birthDay);
        m.put("expecteDate", baby.expecteDate);
        int photos = 0;
        for (TimelineStore.Item item : timeline.itemsOf(baby.babyId)) {
            if (item.dataType == TimelineStore.PHOTO) {
                photos++;
            }
        }
        m.put("picCount", photos);
        return m;
    }

    /** BabyInfo: the baby as one person of its family sees it (relation null: an outsider). */
    private static Map<String, Object> babyInfo(Albums albums, TimelineStore timeline, Albums.Baby baby,
                                                Albums.Member relation) {
        Map<String, Object> m = babyFields(albums, timeline, baby);
        m.put("cover", baby.cover);
        m.put("createTime", baby.createTime);
        if (relation != null) {
            m.put("isBinding", relation.isBinding);
            m.put("roleName", relation.roleName);
            if (relation.isBinding == 0) {
                m.put("sendRoleName", relation.sendRoleName);
                m.put("sendTime", relation.sendTime);
            }
        } else {
            m.put("isBinding", 0);
        }
        return m;
    }

    /** BabyMember: a member or an open invitation, with the account's name and avatar. */
    private static Map<String, Object> memberJson(Users users, Albums.Member member) {
        Users.Account account = member.userId == null ? null : users.byId(member.userId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", member.userId);
        m.put("userName", account == null ? "" : account.nickname);
        m.put("mobile", member.mobile);
        m.put("email", account == null ? "" : account.email);
        m.put("roleName", member.roleName);
        m.put("avatar", account == null ? "" : account.avatar);
        m.put("isBinding", String.valueOf(member.isBinding));
        m.put("visitCount", member.visitCount);
        m.put("visitTime", member.visitTime);
        return m;
    }

    private static Map<String, Object> navigation(Albums.Baby baby, Users.Account me, List<TimelineStore.Item> items) {
        long birth = Long.parseLong(baby.birthDay);
        if (birth <= 0) {
            birth = Long.parseLong(baby.expecteDate);
        }
        // Directories in the order of the items (newest first), one per month.
        Map<Long, Map<String, Object>> directories = new LinkedHashMap<Long, Map<String, Object>>();
        int[] favouriteNum = new int[4];
        TimelineStore.Item favouriteCover = null;
        for (TimelineStore.Item item : items) {
            long[] range = month(birth, item.time);
            Map<String, Object> dir = directories.get(range[0]);
            if (dir == null) {
                dir = new LinkedHashMap<String, Object>();
                Map<String, Object> time = new LinkedHashMap<String, Object>();
                time.put("begin", range[0]);
                time.put("end", range[1]);
                time.put("label", label(birth, range));
                dir.put("time", time);
                dir.put("dataNum", new int[4]);
                dir.put("cover", new ArrayList<Object>());
                directories.put(range[0], dir);
            }
            ((int[]) dir.get("dataNum"))[item.dataType]++;
            @SuppressWarnings("unchecked")
            List<Object> cover = (List<Object>) dir.get("cover");
            if (cover.isEmpty() && item.dataType == TimelineStore.PHOTO) {
                cover.add(photoJson(item));
            }
            if (item.likes.contains(me.userId)) {
                favouriteNum[item.dataType]++;
                if (favouriteCover == null && item.dataType == TimelineStore.PHOTO) {
                    favouriteCover = item;
                }
            }
        }
        List<Object> directory = new ArrayList<Object>();
        for (Map<String, Object> dir : directories.values()) {
            dir.put("dataNum", dataNum((int[]) dir.get("dataNum")));
            directory.add(dir);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (favouriteNum[1] + favouriteNum[2] + favouriteNum[3] > 0) {
            Map<String, Object> favourite = new LinkedHashMap<String, Object>();
            favourite.put("label", "Favorites");
            favourite.put("dataNum", dataNum(favouriteNum));
            favourite.put("cover", favouriteCover == null ? null : photoJson(favouriteCover));
            data.put("favorite", favourite);
        }
        data.put("directory", directory);
        return data;
    }

    /** [begin, end) in seconds of the month of age (or calendar month, with no birth) holding t. */
    private static long[] month(long birth, long t) {
        Calendar start = Calendar.getInstance();
        if (birth > 0 && t >= birth) {
            start.setTimeInMillis(birth * 1000);
            Calendar next = (Calendar) start.clone();
            int months = 0;
            next.add(Calendar.MONTH, 1);
            while (next.getTimeInMillis() <= t * 1000) {
                start = (Calendar) next.clone();
                next.add(Calendar.MONTH, 1);
                months++;
            }
            return new long[]{start.getTimeInMillis() / 1000, next.getTimeInMillis() / 1000, months};
        }
        if (birth > 0) {
            // Before the birth (or expected) date: one directory.
            return new long[]{0, birth, -1};
        }
        start.setTimeInMillis(t * 1000);
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar next = (Calendar) start.clone();
        next.add(Calendar.MONTH, 1);
        return new long[]{start.getTimeInMillis() / 1000, next.getTimeInMillis() / 1000, -2};
    }

    private static String label(long birth, long[] range) {
        if (range[2] >= 0) {
            return "Month " + (range[2] + 1);
        }
        if (range[2] == -1) {
            return "Before birth";
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(range[0] * 1000);
        return String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    private static Map<String, Object> dataNum(int[] counts) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("picNum", counts[TimelineStore.PHOTO]);
        m.put("storyNum", counts[TimelineStore.STORY]);
        m.put("videoNum", counts[TimelineStore.VIDEO]);
        return m;
    }

    /** A photo as a cover (the BabyPhoto fields a cover shows), served where uploads are. */
    private static Map<String, Object> photoJson(TimelineStore.Item item) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("picId", item.id);
        m.put("babyId", item.babyId);
        m.put("userId", item.userId);
        m.put("roleName", item.roleName);
        m.put("exifTime", item.time);
        m.put("createTime", item.createTime);
        m.put("width", item.width);
        m.put("height", item.height);
        m.put("etag", item.etag);
        m.put("url", "http://" + PHOTO_HOST + "/" + item.etag);
        return m;
    }

    /** The request with the multipart text fields as its parameters. */
    private static ApiRequest withFields(ApiRequest request, Multipart body) {
        Map<String, String> params = new LinkedHashMap<String, String>(request.params());
        params.putAll(body.fields);
        return new ApiRequest(request.method, request.host, request.path, request.headers,
                request.contentType, request.body, params);
    }

    private static int intParam(ApiRequest request, String name) throws ApiError {
        String value = request.require(name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError(Status.BAD_REQUEST, "not a number: " + name);
        }
    }

    /** A time in seconds as a decimal string; empty or missing gives def. */
    private static String seconds(String value, String def) throws ApiError {
        if (value == null || value.isEmpty()) {
            return def;
        }
        try {
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            throw new ApiError(Status.BAD_REQUEST, "not a time in seconds: " + value);
        }
    }
}
