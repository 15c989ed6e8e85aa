// Stand-in for the app's web API (which can't be had): the feedback conversation that
// us.renbenix.baby360.feedback.ApiQueryFeedbackData (GET) and ApiUploadFeedbackData (POST) reach at
// RemoteConstants.HOST_FEEDBACK ("http://feedback.example/feedback") + "/appkey/../time/../sign/..".
// Each device (parameter "eid") has its own conversation, kept in memory. Replies are
// {status: 200, dialogs: [{msg, name, time}]}: a query gets the whole conversation, an upload the
// message it stored. The app encodes each parameter before the form or query encodes it again, so
// values are decoded once more here. `sign` is not checked (the app's secrets are placeholders).
package stubs.api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FeedbackEndpoints {
    public static final String HOST = "feedback.example";

    private FeedbackEndpoints() {
    }

    public static void register(Router router) {
        final Map<String, List<Map<String, Object>>> conversations =
                new HashMap<String, List<Map<String, Object>>>();
        router.registerPrefix(HOST, "/feedback/", new Handler() {
            @Override
            public Object handle(ApiRequest request) throws ApiError {
                String eid = decode(request.param("eid"));
                List<Map<String, Object>> dialogs;
                synchronized (conversations) {
                    List<Map<String, Object>> conversation = conversations.get(eid);
                    if (conversation == null) {
                        conversation = new ArrayList<Map<String, Object>>();
                        conversations.put(eid, conversation);
                    }
                    if ("POST".equals(request.method)) {
                        Map<String, Object> message = new LinkedHashMap<String, Object>();
                        message.put("msg", decode(request.require("feedback")));
                        message.put("name", "me");
                        message.put("time", System.currentTimeMillis());
                        conversation.add(message);
                        dialogs = new ArrayList<Map<String, Object>>();
                        dialogs.add(message);
                    } else {
                        dialogs = new ArrayList<Map<String, Object>>(conversation);
                    }
                }
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("status", 200);
                reply.put("dialogs", dialogs);
                return ApiReply.json(reply);
            }
        });
    }

    private static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
