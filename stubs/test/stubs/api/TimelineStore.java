// Stand-in for the app's web API (which can't be had): the timeline state kept in memory — the
// photos, videos and stories of each baby (keyed by babyId), what was deleted, comments, likes,
// height/weight records, messages for the message center, upload tokens and uploaded files.
// The Router runs one handler at a time, so nothing here locks.
package stubs.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimelineStore {
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;
    public static final int STORY = 3;

    /** A photo, video or story of a baby. Times are in seconds, as the API sends them. */
    public static class Item {
        public final int dataType;
        public final String id;
        public final String babyId;
        public String userId;
        public String roleName;
        /** exifTime of a photo or video, day of a story. */
        public long time;
        public long createTime;
        public long updateTime;
        public String width = "0";
        public String height = "0";
        public String etag;
        public int imageAve;
        public String desc = "";
        public int duration;
        public String content;
        public final Set<String> likes = new LinkedHashSet<String>();

        Item(int dataType, String id, String babyId) {
            this.dataType = dataType;
            this.id = id;
            this.babyId = babyId;
        }
    }

    public static class Comment {
        public String commentId;
        public int dataType;
        public String dataId;
        public String babyId;
        public String userId;
        public String avatar;
        public String content;
        public long createTime;
        public String roleName;
        public String replyId;
        public String replyRoleName;
    }

    public static class Body {
        public String babyId;
        public long day;
        public float height;
        public float weight;
    }

    /** A message-center entry for receiverId about an item (a comment or a like on it). */
    public static class Message {
        public String messageId;
        public String title;
        public String content;
        public int dataType;
        public String dataId;
        public String babyId;
        public String senderId;
        public String senderAvatar;
        public String senderRoleName;
        public String receiverId;
        public long createTime;
        public String sourceId;
        public int sourceType;
        /** 0 and new (1) as made: the app marks messages read only in its own database. */
        public int status;
        public int isNew = 1;
    }

    public static class StoredFile {
        public final String contentType;
        public final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, Item> items = new LinkedHashMap<String, Item>();
    /** Deleted items of each type: id -> babyId. */
    private final Map<Integer, Map<String, String>> deleted = new HashMap<Integer, Map<String, String>>();
    private final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    private final List<Body> bodies = new ArrayList<Body>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** The account each upload token was issued to. */
    private final Map<String, String> tokenOwners = new HashMap<String, String>();
    /** "userId:type" of the files stored through a token. */
    private final Set<String> uploaded = new LinkedHashSet<String>();
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private long nextId = 1000;

    public String newId() {
        return String.valueOf(++nextId);
    }

    private static String key(int dataType, String id) {
        return dataType + ":" + id;
    }

    public Item add(int dataType, String babyId) {
        Item item = new Item(dataType, newId(), babyId);
        items.put(key(dataType, item.id), item);
        return item;
    }

    public Item item(int dataType, String id) {
        return id == null ? null : items.get(key(dataType, id));
    }

    /** Removes the item with its comments; it is listed as invalid on later timeline pages. */
    public void delete(Item item) {
        items.remove(key(item.dataType, item.id));
        Map<String, String> gone = deleted.get(item.dataType);
        if (gone == null) {
            gone = new LinkedHashMap<String, String>();
            deleted.put(item.dataType, gone);
        }
        gone.put(item.id, item.babyId);
        List<String> drop = new ArrayList<String>();
        for (Comment c : comments.values()) {
            if (c.dataType == item.dataType && item.id.equals(c.dataId)) {
                drop.add(c.commentId);
            }
        }
        for (String commentId : drop) {
            comments.remove(commentId);
        }
    }

    /** Ids of the deleted items of a type that belonged to babyId. */
    public List<String> deletedIds(int dataType, String babyId) {
        List<String> ids = new ArrayList<String>();
        Map<String, String> gone = deleted.get(dataType);
        if (gone != null) {
            for (Map.Entry<String, String> e : gone.entrySet()) {
                if (babyId.equals(e.getValue())) {
                    ids.add(e.getKey());
                }
            }
        }
        return ids;
    }

    /** The baby's items, newest first. */
    public List<Item> itemsOf(String babyId) {
        List<Item> list = new ArrayList<Item>();
        for (Item item : items.values()) {
            if (babyId.equals(item.babyId)) {
                list.add(item);
            }
        }
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                if (a.time != b.time) {
                    return a.time > b.time ? -1 : 1;
                }
                return Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
        return list;
    }

    public Comment addComment(Comment comment) {
        comment.commentId = newId();
        comments.put(comment.commentId, comment);
        return comment;
    }

    public Comment comment(String commentId) {
        return commentId == null ? null : comments.get(commentId);
    }

    public void deleteComment(String commentId) {
        comments.remove(commentId);
    }

    /** The comments on an item, oldest first. */
    public List<Comment> commentsOf(int dataType, String dataId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.dataType == dataType && c.dataId.equals(dataId)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Sets the record of babyId's day, replacing the one of the same day. */
    public void setBody(String babyId, long day, float height, float weight) {
        Body body = null;
        for (Body b : bodies) {
            if (b.babyId.equals(babyId) && b.day == day) {
                body = b;
            }
        }
        if (body == null) {
            body = new Body();
            body.babyId = babyId;
            body.day = day;
            bodies.add(body);
        }
        body.height = height;
        body.weight = weight;
    }

    public List<Body> bodiesOf(String babyId) {
        List<Body> list = new ArrayList<Body>();
        for (Body b : bodies) {
            if (b.babyId.equals(babyId)) {
                list.add(b);
            }
        }
        return list;
    }

    public Message addMessage(Message message) {
        message.messageId = newId();
        messages.add(message);
        return message;
    }

    /** receiverId's messages created after the given time (seconds), newest first. */
    public List<Message> messagesFor(String receiverId, long after) {
        List<Message> list = new ArrayList<Message>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.receiverId.equals(receiverId) && m.createTime > after && item(m.dataType, m.dataId) != null) {
                list.add(m);
            }
        }
        return list;
    }

    public void issueToken(String token, String type, String userId) {
        tokens.put(token, type);
        tokenOwners.put(token, userId);
    }

    /** The type ("image", "video", "direct") a token was issued for, or null. */
    public String tokenType(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Stores a file uploaded through the token. */
    public void putFile(String key, String contentType, byte[] data, String token) {
        files.put(key, new StoredFile(contentType, data));
        uploaded.add(tokenOwners.get(token) + ":" + tokens.get(token));
    }

    /** Whether files of that type are stored that the account uploaded. */
    public boolean hasFiles(String userId, String type) {
        return uploaded.contains(userId + ":" + type);
    }

    public StoredFile file(String key) {
        return files.get(key);
    }
}
