/*
 * Encrypts text for the account server with single DES in ECB mode with PKCS5 padding under the
 * fixed key, and returns the cipher bytes as one line of Base64.
 */
package com.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 与BP账号服务器约定的DES加密（ECB、PKCS5填充，结果为Base64文本）
 */
public class DES {
    /** 与服务器约定的密钥 */
    public static final String KEY = "bp#phone";

    public static String encryptDES(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
        // NO_WRAP keeps line breaks out of the result. ECB uses no IV, so equal texts always give
        // equal output.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
