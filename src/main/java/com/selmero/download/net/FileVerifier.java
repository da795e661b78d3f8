package com.selmero.download.net;

/**
 * Checks a downloaded file against the code given for it.
 */
public interface FileVerifier {
    /**
     * True when the file matches the code, or when there is no code to check it against.
     */
    boolean verify(String path, String verifyCode);
}
