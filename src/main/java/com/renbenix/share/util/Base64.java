package com.renbenix.share.util;

/**
 * Base64 as the share protocol uses it: request values are encoded without line breaks,
 * dispatcher / bind answers are decoded.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
