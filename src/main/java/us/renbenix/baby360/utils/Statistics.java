package us.renbenix.baby360.utils;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.baby360.timeline.model.BabyBanner;

/**
 * The app's analytics front: every event, timing and caught error goes to TalkingData
 * (TCAgent) from here.
 */
public final class Statistics {

    private Statistics() {
    }

    public static void onEvent(String eventId) {
        TCAgent.onEvent(eventId, "", null);
    }

    public static void onEvent(String eventId, String label) {
        TCAgent.onEvent(eventId, label, null);
    }

    /** The user's role name (e.g. mum, dad) is the event's label. */
    public static void onEventWithRoleName(String eventId, String roleName) {
        onEvent(eventId, roleName == null ? "" : roleName);
    }

    /** The label is followed by the user's role name, so each role is counted apart. */
    public static void onEventWithRoleName(String eventId, String label, String roleName) {
        onEvent(eventId, label + (roleName == null ? "" : roleName));
    }

    /** A banner's exposure or click; the banner's id goes with the event. */
    public static void onBannerEvent(String eventId, String label, BabyBanner banner) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bannerId", banner.bannerId);
        TCAgent.onEvent(eventId, label, params);
    }

    /** A timing, already put into buckets by the caller (e.g. "400~600"). */
    public static void onPerformance(String eventId, Map<String, String> values) {
        TCAgent.onEvent(eventId, "", new HashMap<String, Object>(values));
    }

    public static void onThrowable(Throwable throwable) {
        TCAgent.onError(throwable);
    }

    /** Events of the photo import screens (gallery grid, recommendations); the label is the action. */
    public static final class ImportedPic {
        private static final String EVENT_ID = "ImportedPic";

        private ImportedPic() {
        }

        public static void babyImportedEvent(String label) {
            Statistics.onEvent(EVENT_ID, label);
        }

        /** An import of count photos; the count goes with the event. */
        public static void babyImportedEvent(String label, int count) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("count", count);
            TCAgent.onEvent(EVENT_ID, label, params);
        }
    }

    /** Events of the story editor: the event id names the screen and action, the label what was done. */
    /** Events of the timeline's side menu; the label is the action clicked. */
    public static final class SlideMenu {
        private static final String EVENT_ID = "SlideMenu";

        private SlideMenu() {
        }

        public static void slideMenuEvent(String label) {
            Statistics.onEvent(EVENT_ID, label);
        }

        /** The suffix (e.g. "(mum)") is appended to the label, so each role is counted apart. */
        public static void onEvent(String label, String suffix) {
            Statistics.onEvent(EVENT_ID, label + suffix);
        }

        /** Events of the personal info screen reached from the side menu. */
        public static void personalInfoEvent(String label) {
            Statistics.onEvent("PersonalInfo", label);
        }

        /** Events of the message centre reached from the side menu. */
        public static void pushCenterEvent(String label) {
            Statistics.onEvent("PushCenter", label);
        }
    }

    public static final class BabyStory {
        private BabyStory() {
        }

        public static void onEvent(String eventId, String label) {
            Statistics.onEvent(eventId, label);
        }

        /** The suffix (e.g. "(mum)") is appended to the label, so each role is counted apart. */
        public static void onEvent(String eventId, String label, String suffix) {
            Statistics.onEvent(eventId, label + suffix);
        }
    }

    /** Events of the camera: the camera in use and the filter are kept and go with each shot. */
    public static final class TakePic {
        private static final String EVENT_ID = "TakePic";
        private static String sUseCamera = "";
        private static String sFilter = "";

        private TakePic() {
        }

        /** The camera in use (front or back), sent with the next shots. */
        public static void setTakePicUseCamera(String camera) {
            sUseCamera = camera;
        }

        /** The filter of the next shots. */
        public static void setTakePicFilter(String filter) {
            sFilter = filter;
        }

        public static void take_pic(String label) {
            Statistics.onEvent(EVENT_ID, label);
        }

        /** A shot with the effect key; the camera and filter set before go with it. */
        public static void take_pic(String label, String effect) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("camera", sUseCamera);
            params.put("filter", sFilter);
            params.put("effect", effect);
            TCAgent.onEvent(EVENT_ID, label, params);
        }
    }

    /** Events of the baby info screen; the label is the action. */
    public static final class BabyInfo {
        private static final String EVENT_ID = "BabyInfo";

        private BabyInfo() {
        }

        public static void babyInfoEvent(String label) {
            Statistics.onEvent(EVENT_ID, label);
        }
    }

    /** Events of the new album screens: the event id names the screen and action, the label what was done. */
    public static final class CreateNewAlbum {
        private CreateNewAlbum() {
        }

        /** The suffix (e.g. "(mum)") is appended to the label, so each role is counted apart. */
        public static void onEvent(String eventId, String label, String suffix) {
            Statistics.onEvent(eventId, label + suffix);
        }
    }

    /** Events of the family screens; the event id names the screen and action, the label the role. */
    public static final class BabyFamily {
        private BabyFamily() {
        }

        public static void onEvent(String eventId, String label) {
            Statistics.onEvent(eventId, label);
        }
    }

    /** Events of the login and register screens; the label is the step. */
    public static final class Login {
        private static final String EVENT_ID = "Login";

        private Login() {
        }

        public static void loginEvent(String label) {
            Statistics.onEvent(EVENT_ID, label);
        }
    }
}
