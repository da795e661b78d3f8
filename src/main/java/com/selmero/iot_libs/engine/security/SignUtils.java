/*
 * Computes an HMAC-SHA256 of the text under the key and returns 64 hex characters, or an empty
 * string when anything in the try block throws.
 */
package com.selmero.iot_libs.engine.security;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures: HMAC-SHA256 of the text (UTF-8) keyed by the secret (UTF-8), lower-case hex.
 */
public class SignUtils {

    public static String sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(Charset.forName("UTF-8")))) {
                // %02x on a byte prints its unsigned value as two digits, so 0x0a gives 0a and -1
                // gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // As CryptoUtils: a text or key that can't be signed (e.g. no device secret before
            // registration) gives an empty sign, which the server refuses.
            ThrowableExtension.printStackTrace(e);
            return "";
        }
    }
}
