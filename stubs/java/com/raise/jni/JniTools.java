package com.raise.jni;

/**
 * STAND-IN for the native serial / verify-code check, which is a licence check. It ALWAYS
 * refuses (non-zero): no start, setting or test passes it, so a product whose server settings ask
 * for the SN check fails its version check with 210.
 */
public class JniTools {

    /**
     * @return 0 when the code is valid for the serial; this stand-in always returns -1
     */
    public static int verifySelmeroData(String sn, int snLen, String code, int codeLen) {
        return -1;
    }
}
