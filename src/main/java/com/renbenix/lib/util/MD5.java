package com.renbenix.lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex text of the UTF-8 bytes.
 */
public final class MD5 {

    /**
     * Secret appended to the text that renbenixMD5 signs (placeholder).
     */
    private static final String SIG_SECRET = "YOUR_SHARE_SIG_SECRET";

    private MD5() {
    }

    /**
     * The signature of a request: the MD5 of the text (its sorted key=value pairs, joined by the
     * caller) followed by the secret.
     */
    public static String renbenixMD5(String text) throws UnsupportedEncodingException {
        return md5(text + SIG_SECRET);
    }

    /**
     * The password as sent to the server: the MD5 of the MD5 hex of the password. Null if the
     * digest can't be made.
     */
    public static String password_md5(String inputStr) {
        try {
            return md5(md5(inputStr));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String md5(String text) throws UnsupportedEncodingException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = digest.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
