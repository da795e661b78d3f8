/*
 * Looks up the digest named by CryptoUtils.digestName, AES and HMAC-SHA256 once. A missing
 * algorithm is only logged, so init never throws and callers go on regardless.
 */
package com.selmero.iot_libs.engine.security;

import android.content.Context;

import com.selmero.log.Logger;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * 安全库: makes sure the algorithms of the requests' signing and crypto are there before any
 * request is made.
 */
public class SecurityGuard {

    public static void init(Context context) {
        try {
            MessageDigest.getInstance(new String(CryptoUtils.digestName));
            Cipher.getInstance("AES");
            Mac.getInstance("HmacSHA256");
        } catch (Exception e) {
            Logger.error("SecurityGuard", e);
        }
    }
}
