/*
 * Stateless singleton: reads the file in 8 KB blocks into an MD5 digest and compares its hex form
 * with the code.
 */
package com.selmero.download.net.impl;

import com.selmero.download.net.FileVerifier;
import com.selmero.log.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Compares the file's MD5, as hex of any case, with the verify code.
 */
public final class Md5FileVerifier implements FileVerifier {
    public static final Md5FileVerifier INSTANCE = new Md5FileVerifier();

    private Md5FileVerifier() {
    }

    @Override
    public boolean verify(String path, String verifyCode) {
        // An absent or empty code passes without opening the file.
        if (verifyCode == null || verifyCode.isEmpty()) {
            return true;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                md5.update(buffer, 0, n);
            }
            // %032x keeps leading zeros, so a digest starting with zero bytes still gives all 32
            // digits.
            return String.format("%032x", new BigInteger(1, md5.digest())).equalsIgnoreCase(verifyCode);
        } catch (Exception e) {
            // Any failure, from a missing file to no MD5 provider, counts as a mismatch.
            Logger.logException("Md5FileVerifier", e);
            return false;
        }
    }
}
