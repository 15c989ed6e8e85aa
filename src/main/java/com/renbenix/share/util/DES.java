package com.renbenix.share.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the DES-encrypted bodies of the dispatcher and the bind callback
 * (BindManager.encryptResult, bind.web.WebViewActivity).
 */
public class DES {

    /**
     * The protocol key is blanked in this tree: set the real 8-byte key here.
     */
    private static final byte[] KEY = "YOUR_KEY".getBytes();

    public static byte[] des(byte[] data) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY)));
        return cipher.doFinal(data);
    }
}
