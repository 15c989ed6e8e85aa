// Stand-in for the app's web API (which can't be had): the timeline endpoints that the app's
// timeline.api / album.api classes and the upload tasks of album.offline call — the timeline
// pages (actions 1 timeline, 2 phased, 3 favourites), photos, videos and stories (get, edit,
// delete, add), comments, likes, height/weight, the message center (v2), upload tokens and the
// upload host up.qiniu.com, whose files are served back at http://photos.example/<etag> (photos,
// videos) and http://storage.example/<key> (story images), the addresses the app builds or
// receives. Field names are the ones the app's Gson classes read; times go out in seconds.
// Items are kept per babyId. `sig` is not checked.
package stubs.api;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Wires timeline, upload, file, comment, like, height/weight and message-center handlers into a
 * Router by host and path, all sharing one TimelineStore for items, comments, messages, upload
 * tokens and files. An upload first needs a token from the PhotoUploadAuth handler, which records
 * the token's type and the caller in the store. The up.qiniu.com handler looks that type up; for a
 * non-"direct" token it also checks x:userId and x:token and creates a timeline item whose etag is
 * the stored file's key. That key is what fileUrl puts after photos.example, and what the file
 * handlers find again by dropping the path's leading slash. A comment, or a like not given before,
 * leaves a message for the item's author unless the author is the sender or unset, and the
 * message-center handler returns those messages later.
 */
public final class TimelineEndpoints {
    /** Status the app reads as "already gone" (BabyDataShortTermTask). */
    public static final int GONE = 10930;

    private static final String PHOTO_HOST = "photos.example";
    private static final String STORAGE_HOST = "storage.example";
    private static final Pattern DESC_TEXT = Pattern.compile("\"text\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern LOCAL_IMAGE_URL = Pattern.compile("(\"url\"\\s*:\\s*\")(?!http)([^\"]+)\"");

    private TimelineEndpoints() {
    }

    public static void register(Router router, final Users users, final Albums albums, final TimelineStore store) {
        // ApiBabyTimeLine: babyId, num, action, [exifTime], [visit] -> data {banner, body, videos,
        // pics, comment, stories}: the baby's items at or before exifTime, newest first, at most
        // num; action 3 only the items the user likes. Deleted items come as invalid records.
        router.register("timeline.example", "/baby/timeLine/getTimeLine", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                String babyId = request.require("babyId");
                int num = intParam(request, "num", 50);
                int action = intParam(request, "action", 1);
                String exifTime = request.param("exifTime");
                List<TimelineStore.Item> page = new ArrayList<TimelineStore.Item>();
                for (TimelineStore.Item item : store.itemsOf(babyId)) {
                    if (page.size() >= num) {
                        break;
                    }
                    if (exifTime != null && item.time > Long.parseLong(exifTime)) {
                        continue;
                    }
                    if (action == 3 && !item.likes.contains(me.userId)) {
                        continue;
                    }
                    page.add(item);
                }
                List<Object> pics = new ArrayList<Object>();
                List<Object> videos = new ArrayList<Object>();
                List<Object> stories = new ArrayList<Object>();
                List<Object> comments = new ArrayList<Object>();
                for (TimelineStore.Item item : page) {
                    List<Object> into = item.dataType == TimelineStore.PHOTO ? pics
                            : item.dataType == TimelineStore.VIDEO ? videos : stories;
                    into.add(itemJson(store, item));
                    for (TimelineStore.Comment c : store.commentsOf(item.dataType, item.id)) {
                        comments.add(commentJson(c));
                    }
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("banner", section(new ArrayList<Object>(), new ArrayList<Object>()));
                List<Object> body = new ArrayList<Object>();
                for (TimelineStore.Body b : store.bodiesOf(babyId)) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("babyId", b.babyId);
                    m.put("day", b.day);
                    m.put("height", b.height);
                    m.put("weight", b.weight);
                    body.add(m);
                }
                data.put("body", body);
                data.put("videos", section(videos, invalid(store, TimelineStore.VIDEO, babyId, "vId")));
                data.put("pics", section(pics, invalid(store, TimelineStore.PHOTO, babyId, "picId")));
                data.put("comment", comments);
                data.put("stories", section(stories, invalid(store, TimelineStore.STORY, babyId, "storyId")));
                return data;
            }
        });

        // ApiQiniuUploadAuth (api.example) and ApiPhotoUploadAuth (babylife-api.example): type ->
        // {status, message, data {token, url, expires, exist}, serverTime}; the token is good for
        // uploads of that type; exist: "1" once the caller has stored files of that type.
        Handler uploadAuth = new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                String type = request.param("type");
                if (type == null || type.isEmpty()) {
                    type = "image";
                }
                String token = users.newToken();
                store.issueToken(token, type, me.userId);
                long now = now();
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("token", token);
                data.put("url", "http://up.qiniu.com");
                data.put("expires", String.valueOf(now + 3600));
                data.put("exist", store.hasFiles(me.userId, type) ? "1" : "0");
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("status", Status.OK);
                reply.put("message", Status.OK_MESSAGE);
                reply.put("data", data);
                reply.put("serverTime", now);
                return ApiReply.json(reply);
            }
        };
        router.register("api.example", "/baby/PhotoUploadAuth", uploadAuth);
        router.register("babylife-api.example", "/baby/PhotoUploadAuth", uploadAuth);

        // The upload host (ApiUploadFile, ApiUploadStoryPhoto): multipart token + file (+ x:*
        // params). An unknown token is HTTP 401. A "direct" token stores the file and answers
        // {key, hash}; an image/video token also adds the photo/video to x:babyId's timeline
        // and answers data {picId|vId, etag, url, imageAve, ...}.
        router.registerPrefix("up.qiniu.com", "/", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Multipart form = Multipart.parse(request);
                String type = store.tokenType(form.field("token"));
                if (type == null) {
                    return new ApiReply(401, "application/json; charset=utf-8",
                            "{\"error\":\"invalid upload token\"}".getBytes(StandardCharsets.UTF_8));
                }
                Multipart.FilePart file = form.file("file");
                if (file == null) {
                    throw new ApiError(Status.BAD_REQUEST, "missing file");
                }
                // The key is a fresh users.newToken() value, and a "direct" upload replies with
                // that same value as both key and hash. Any "key" form field is ignored. Qiniu's
                // own form upload, by contrast, stores the file under a "key" field when the
                // client sends one, and its hash is an etag derived from the file's content.
                String key = users.newToken();
                if ("direct".equals(type)) {
                    store.putFile(key, contentType(file), file.data, form.field("token"));
                    Map<String, Object> reply = new LinkedHashMap<String, Object>();
                    reply.put("key", key);
                    reply.put("hash", key);
                    return ApiReply.json(reply);
                }
                Users.Account me = users.byId(form.field("x:userId"));
                if (me == null || form.field("x:token") == null || !form.field("x:token").equals(me.token)) {
                    throw new ApiError(Status.NOT_SIGNED_IN, "not signed in");
                }
                String babyId = form.field("x:babyId");
                if (babyId == null || babyId.isEmpty()) {
                    throw new ApiError(Status.BAD_REQUEST, "missing parameter: x:babyId");
                }
                boolean video = "video".equals(form.field("x:type")) || "video".equals(type);
                store.putFile(key, contentType(file), file.data, form.field("token"));
                TimelineStore.Item item = store.add(video ? TimelineStore.VIDEO : TimelineStore.PHOTO, babyId);
                item.userId = me.userId;
                item.etag = key;
                item.time = longValue(form.field("x:exifTime"), now());
                item.createTime = now();
                item.updateTime = item.createTime;
                item.width = orZero(form.field("x:width"));
                item.height = orZero(form.field("x:height"));
                item.duration = (int) longValue(form.field("x:duration"), 0);
                item.imageAve = video ? 0 : averageColor(file.data);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put(video ? "vId" : "picId", item.id);
                data.put("etag", item.etag);
                data.put("url", fileUrl(item));
                data.put("imageAve", String.format("0x%06x", item.imageAve));
                data.put("babyId", babyId);
                data.put("exifTime", item.time);
                data.put("createTime", item.createTime);
                data.put("updateTime", item.updateTime);
                return data;
            }
        });

        // Uploaded files: photos and videos by etag, story images by key.
        Handler files = new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                TimelineStore.StoredFile file = store.file(request.path.substring(1));
                if (file == null) {
                    return new ApiReply(404, "text/plain; charset=utf-8",
                            "no such file".getBytes(StandardCharsets.UTF_8));
                }
                return new ApiReply(200, file.contentType, file.data);
            }
        };
        router.registerPrefix(PHOTO_HOST, "/", files);
        router.registerPrefix(STORAGE_HOST, "/", files);

        // ApiGetPhoto: picId -> the photo.
        router.register("api.service.example", "/baby/pic/getPic", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.authenticate(request);
                return itemJson(store, existing(store, TimelineStore.PHOTO, request.require("picId")));
            }
        });
        // ApiGetVideo: babyId, vId -> the video.
        router.register("api.service.example", "/baby/video/getVideo", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.authenticate(request);
                return itemJson(store, existing(store, TimelineStore.VIDEO, request.require("vId")));
            }
        });
        // ApiGetStory: babyId, storyId -> the story.
        router.register("api.service.example", "/baby/story/getStory", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.authenticate(request);
                return itemJson(store, existing(store, TimelineStore.STORY, request.require("storyId")));
            }
        });

        // ApiEditPic: picId, babyId, exifTime | desc ({"text": ...}) -> {updateTime}.
        router.register("api.service.example", "/baby/pic/editPic", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.authenticate(request);
                return edit(existing(store, TimelineStore.PHOTO, request.require("picId")), request);
            }
        });
        // ApiEditVideo: vId, babyId, exifTime | desc -> {updateTime}.
        router.register("api.service.example", "/baby/video/editVideo", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.authenticate(request);
                return edit(existing(store, TimelineStore.VIDEO, request.require("vId")), request);
            }
        });

        // ApiAddStory (multipart): babyId, content, day, roleName -> {storyId, createTime,
        // updateTime, content, day}. Story images given by upload key point at storage.example.
        router.register("album-service.example", "/baby/story/addStory", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                ApiRequest form = withFields(request);
                Users.Account me = users.authenticate(form);
                TimelineStore.Item story = store.add(TimelineStore.STORY, form.require("babyId"));
                story.userId = me.userId;
                story.roleName = form.param("roleName");
                story.content = storyContent(form.require("content"));
                story.time = longValue(form.param("day"), now());
                story.createTime = now();
                story.updateTime = story.createTime;
                return storyData(story);
            }
        });
        // ApiEditStory (multipart): babyId, storyId, [content], [day] -> as addStory.
        router.register("api.service.example", "/baby/story/editStory", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                ApiRequest form = withFields(request);
                users.authenticate(form);
                TimelineStore.Item story = existing(store, TimelineStore.STORY, form.require("storyId"));
                if (form.param("content") != null) {
                    story.content = storyContent(form.param("content"));
                }
                if (form.param("day") != null) {
                    story.time = longValue(form.param("day"), story.time);
                }
                story.updateTime = now();
                return storyData(story);
            }
        });

        // ApiDeletePhoto / ApiDeleteStory / ApiDeleteVideo: id, babyId -> {}; GONE when unknown.
        router.register("album-service.example", "/baby/pic/delPic", deleteHandler(users, store, TimelineStore.PHOTO, "picId"));
        router.register("album-service.example", "/baby/story/deleteStory", deleteHandler(users, store, TimelineStore.STORY, "storyId"));
        router.register("album-service.example", "/baby/video/deleteVideo", deleteHandler(users, store, TimelineStore.VIDEO, "vId"));

        // ApiSendComment: dataId, dataType, babyId, content, roleName, [replyId, replyRoleName],
        // clientTime -> the comment {commentId, createTime, ...}. The item's author gets a message.
        router.register("api.example", "/v2/baby/comment/sendComment", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                int dataType = intParam(request, "dataType", 0);
                TimelineStore.Item item = existing(store, dataType, request.require("dataId"));
                TimelineStore.Comment c = new TimelineStore.Comment();
                c.dataType = dataType;
                c.dataId = item.id;
                c.babyId = item.babyId;
                c.userId = me.userId;
                c.avatar = me.avatar;
                c.content = request.require("content");
                c.roleName = request.param("roleName");
                c.replyId = request.param("replyId");
                c.replyRoleName = request.param("replyRoleName");
                c.createTime = now();
                store.addComment(c);
                notifyAuthor(store, me, item, c.roleName, "comment", c.content, c.commentId, 1);
                return commentJson(c);
            }
        });
        // ApiGetComment: dataId, dataType, babyId -> [comment].
        router.register("api.service.example", "/v2/baby/comment/getComment", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.authenticate(request);
                TimelineStore.Item item = existing(store, intParam(request, "dataType", 0), request.require("dataId"));
                List<Object> list = new ArrayList<Object>();
                for (TimelineStore.Comment c : store.commentsOf(item.dataType, item.id)) {
                    list.add(commentJson(c));
                }
                return list;
            }
        });
        // ApiDeleteComment: commentId, picId -> null; GONE when unknown.
        router.register("album-service.example", "/baby/comment/deleteComment", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.authenticate(request);
                String commentId = request.require("commentId");
                if (store.comment(commentId) == null) {
                    throw new ApiError(GONE, "no such comment: " + commentId);
                }
                store.deleteComment(commentId);
                return null;
            }
        });

        // ApiSendLike: babyId, dataType, dataId -> {likeId, babyId, roleName}: the liker's role in
        // the album. The author gets a message.
        router.register("api.example", "/baby/like/sendLike", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                TimelineStore.Item item = existing(store, intParam(request, "dataType", 0), request.require("dataId"));
                Albums.Baby baby = albums.baby(item.babyId);
                Albums.Member member = baby == null ? null : albums.member(baby, me.userId);
                String roleName = member == null ? null : member.roleName;
                boolean added = item.likes.add(me.userId);
                if (added) {
                    notifyAuthor(store, me, item, roleName, "like", "", item.id, 2);
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("likeId", item.dataType + "-" + item.id + "-" + me.userId);
                data.put("babyId", item.babyId);
                data.put("roleName", roleName);
                return data;
            }
        });
        // ApiCancleLike: babyId, dataType, dataId -> null.
        router.register("album-service.example", "/baby/like/cancelLike", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                existing(store, intParam(request, "dataType", 0), request.require("dataId")).likes.remove(me.userId);
                return null;
            }
        });

        // ApiSetBody: babyId, day (seconds), height, weight -> null.
        router.register("api.example", "/baby/baby/setBody", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.authenticate(request);
                try {
                    store.setBody(request.require("babyId"), Long.parseLong(request.require("day")),
                            Float.parseFloat(request.require("height")), Float.parseFloat(request.require("weight")));
                } catch (NumberFormatException e) {
                    throw new ApiError(Status.BAD_REQUEST, "bad number: " + e.getMessage());
                }
                return null;
            }
        });

        // ApiMessageCenterV2: accessTime (seconds), num, action -> {accessTime, message}: the
        // user's messages newer than accessTime, newest first, at most num.
        router.register("api.example", "/v2/baby/messageCenter/message", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                Users.Account me = users.authenticate(request);
                long after = longValue(request.param("accessTime"), 0);
                int num = intParam(request, "num", 20);
                List<Object> list = new ArrayList<Object>();
                for (TimelineStore.Message m : store.messagesFor(me.userId, after)) {
                    if (list.size() >= num) {
                        break;
                    }
                    list.add(messageJson(store, m));
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("accessTime", now());
                data.put("message", list);
                return data;
            }
        });
    }

    private static Handler deleteHandler(final Users users, final TimelineStore store, final int dataType,
                                         final String idName) {
        return new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                users.authenticate(request);
                String id = request.require(idName);
                TimelineStore.Item item = store.item(dataType, id);
                if (item == null) {
                    throw new ApiError(GONE, "already deleted: " + id);
                }
                store.delete(item);
                return new LinkedHashMap<String, Object>();
            }
        };
    }

    private static Object edit(TimelineStore.Item item, ApiRequest request) {
        if (request.param("exifTime") != null) {
            item.time = longValue(request.param("exifTime"), item.time);
        }
        if (request.param("desc") != null) {
            Matcher m = DESC_TEXT.matcher(request.param("desc"));
            item.desc = m.find() ? unescape(m.group(1)) : "";
        }
        item.updateTime = now();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("updateTime", item.updateTime);
        return data;
    }

    private static void notifyAuthor(TimelineStore store, Users.Account sender, TimelineStore.Item item,
                                     String senderRole, String title, String content, String sourceId,
                                     int sourceType) {
        if (item.userId == null || item.userId.equals(sender.userId)) {
            return;
        }
        TimelineStore.Message m = new TimelineStore.Message();
        m.title = title;
        m.content = content;
        m.dataType = item.dataType;
        m.dataId = item.id;
        m.babyId = item.babyId;
        m.senderId = sender.userId;
        m.senderAvatar = sender.avatar;
        m.senderRoleName = senderRole;
        m.receiverId = item.userId;
        m.createTime = now();
        m.sourceId = sourceId;
        m.sourceType = sourceType;
        store.addMessage(m);
    }

    private static Map<String, Object> itemJson(TimelineStore store, TimelineStore.Item item) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (item.dataType == TimelineStore.PHOTO) {
            m.put("picId", item.id);
        } else if (item.dataType == TimelineStore.VIDEO) {
            m.put("vId", item.id);
        } else {
            m.put("storyId", item.id);
        }
        m.put("babyId", item.babyId);
        m.put("userId", item.userId);
        m.put("roleName", item.roleName);
        if (item.dataType == TimelineStore.STORY) {
            m.put("content", item.content);
            m.put("day", item.time);
        } else {
            m.put("exifTime", item.time);
            m.put("createTime", item.createTime);
            m.put("width", item.width);
            m.put("height", item.height);
            m.put("etag", item.etag);
            m.put("url", fileUrl(item));
            Map<String, Object> desc = new LinkedHashMap<String, Object>();
            desc.put("text", item.desc);
            m.put("desc", desc);
            if (item.dataType == TimelineStore.PHOTO) {
                m.put("imageAve", item.imageAve);
            } else {
                m.put("duration", item.duration);
            }
        }
        List<Object> comments = new ArrayList<Object>();
        for (TimelineStore.Comment c : store.commentsOf(item.dataType, item.id)) {
            comments.add(commentJson(c));
        }
        m.put("comment", comments);
        m.put("like", new ArrayList<String>(item.likes));
        return m;
    }

    private static Map<String, Object> commentJson(TimelineStore.Comment c) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("commentId", c.commentId);
        m.put("dataId", c.dataId);
        m.put("dataType", c.dataType);
        if (c.dataType == TimelineStore.PHOTO) {
            m.put("picId", c.dataId);
        }
        m.put("babyId", c.babyId);
        m.put("userId", c.userId);
        m.put("avatar", c.avatar);
        m.put("content", c.content);
        m.put("createTime", c.createTime);
        m.put("roleName", c.roleName);
        m.put("replyId", c.replyId);
        m.put("replyRoleName", c.replyRoleName);
        return m;
    }

    private static Map<String, Object> messageJson(TimelineStore store, TimelineStore.Message msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("messageId", msg.messageId);
        m.put("msgTitle", msg.title);
        m.put("msgContent", msg.content);
        m.put("dataType", msg.dataType);
        m.put("dataId", msg.dataId);
        m.put("senderId", msg.senderId);
        m.put("senderAvatar", msg.senderAvatar);
        m.put("senderRoleName", msg.senderRoleName);
        m.put("receiveId", msg.receiverId);
        m.put("babyId", msg.babyId);
        m.put("status", msg.status);
        m.put("createTime", msg.createTime);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        TimelineStore.Item item = store.item(msg.dataType, msg.dataId);
        content.put(msg.dataType == TimelineStore.PHOTO ? "pic" : msg.dataType == TimelineStore.VIDEO ? "video" : "story",
                itemJson(store, item));
        m.put("dataContent", content);
        m.put("isNew", msg.isNew);
        m.put("msgSrcType", msg.sourceType);
        m.put("msgSrcId", msg.sourceId);
        return m;
    }

    private static Map<String, Object> storyData(TimelineStore.Item story) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("storyId", story.id);
        data.put("createTime", story.createTime);
        data.put("updateTime", story.updateTime);
        data.put("content", story.content);
        data.put("day", story.time);
        return data;
    }

    private static Map<String, Object> section(List<Object> valid, List<Object> invalid) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("valid", valid);
        m.put("invalid", invalid);
        return m;
    }

    private static List<Object> invalid(TimelineStore store, int dataType, String babyId, String idName) {
        List<Object> list = new ArrayList<Object>();
        for (String id : store.deletedIds(dataType, babyId)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put(idName, id);
            if (dataType != TimelineStore.VIDEO) {
                m.put("status", 1);
            }
            list.add(m);
        }
        return list;
    }

    private static TimelineStore.Item existing(TimelineStore store, int dataType, String id) throws ApiError {
        TimelineStore.Item item = store.item(dataType, id);
        if (item == null) {
            throw new ApiError(GONE, "no such item: " + dataType + "/" + id);
        }
        return item;
    }

    /** The multipart body's fields as the request's parameters. */
    private static ApiRequest withFields(ApiRequest request) throws ApiError {
        Map<String, String> params = new LinkedHashMap<String, String>(request.params());
        params.putAll(Multipart.parse(request).fields);
        return new ApiRequest(request.method, request.host, request.path, request.headers,
                request.contentType, request.body, params);
    }

    /** Story content with the images given by upload key pointing at the stored file. */
    private static String storyContent(String content) {
        return LOCAL_IMAGE_URL.matcher(content).replaceAll("$1http://" + STORAGE_HOST + "/$2\"");
    }

    private static String fileUrl(TimelineStore.Item item) {
        return "http://" + PHOTO_HOST + "/" + item.etag;
    }

    private static String contentType(Multipart.FilePart file) {
        return file.contentType == null || file.contentType.contains("*")
                ? "application/octet-stream" : file.contentType;
    }

    /** The average colour (0xRRGGBB) of an image, 0x808080 when it can't be read. */
    private static int averageColor(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                return 0x808080;
            }
            long r = 0;
            long g = 0;
            long b = 0;
            long n = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    r += (rgb >> 16) & 0xff;
                    g += (rgb >> 8) & 0xff;
                    b += rgb & 0xff;
                    n++;
                }
            }
            return n == 0 ? 0x808080 : (int) ((r / n) << 16 | (g / n) << 8 | (b / n));
        } catch (Exception e) {
            return 0x808080;
        }
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'n') {
                    sb.append('\n');
                } else if (n == 't') {
                    sb.append('\t');
                } else if (n == 'u' && i + 4 < s.length()) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static int intParam(ApiRequest request, String name, int def) throws ApiError {
        String v = request.param(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiError(Status.BAD_REQUEST, "bad number: " + name);
        }
    }

    private static long longValue(String v, long def) {
        try {
            return v == null || v.isEmpty() ? def : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String orZero(String v) {
        return v == null || v.isEmpty() ? "0" : v;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
