/*
 * Computes the expected signature independently with MessageDigest and compares it with
 * NetworkUtils.getSigByParamMap, then checks which inputs change the result. timelineParams builds
 * a fresh insertion-ordered map on each call, so a test can reorder or alter its copy without
 * affecting later calls.
 */
package us.renbenix.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request signature every API call sends as "sig": the params sorted by key as key=value,
 * then the secret, MD5 in lowercase hex.
 */
public class NetworkUtilsTest {

    private static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            // b & 0xff turns the signed byte into 0..255 and %02x pads it to two digits, e.g. byte
            // -1 gives ff and 10 gives 0a, so the digest becomes 32 lowercase hex characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Common params as RemoteConstants puts them (URL-encoded values) plus an API's own. */
    private static Map<String, String> timelineParams() {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("uid", "u42");
        p.put("token", "t%2F9");
        p.put("platform", "android");
        p.put("appName", "babylife");
        p.put("channel", "test");
        p.put("babyId", "b7");
        p.put("num", "50");
        p.put("action", "1");
        return p;
    }

    @Test
    public void sigIsMd5OfSortedPairsThenSecret() throws Exception {
        // Keys in sorted order are action, appName, babyId, channel, num, platform, token, uid;
        // pairs are joined with no separator and the secret goes last. Values such as t%2F9 are
        // used as given, not decoded.
        String expected = md5Hex("action=1appName=babylifebabyId=b7channel=testnum=50"
                + "platform=androidtoken=t%2F9uid=u42YOUR_SIG_SECRET");
        assertEquals(expected, NetworkUtils.getSigByParamMap(timelineParams(), "YOUR_SIG_SECRET"));
    }

    @Test
    public void sigDoesNotDependOnInsertionOrderButOnSecretAndValues() {
        Map<String, String> reversed = new LinkedHashMap<String, String>();
        String[] keys = timelineParams().keySet().toArray(new String[0]);
        // Reinserting keys last to first makes the LinkedHashMap iterate in reverse, so equal
        // signatures show the method sorts keys rather than following iteration order.
        for (int i = keys.length - 1; i >= 0; i--) {
            reversed.put(keys[i], timelineParams().get(keys[i]));
        }
        String sig = NetworkUtils.getSigByParamMap(timelineParams(), "YOUR_API_SECRET");
        assertEquals(sig, NetworkUtils.getSigByParamMap(reversed, "YOUR_API_SECRET"));
        assertNotEquals(sig, NetworkUtils.getSigByParamMap(timelineParams(), "YOUR_SIG_KEY"));

        // A HashMap copy whose iteration order does not follow insertion; the only difference from
        // the original is num's value.
        Map<String, String> changed = new HashMap<String, String>(timelineParams());
        changed.put("num", "100");
        assertNotEquals(sig, NetworkUtils.getSigByParamMap(changed, "YOUR_API_SECRET"));
    }
}
