/*
 * Host name check for HTTPS that holds no rules of its own: every call passes the host name and
 * session to the default HostnameVerifier of HttpsURLConnection.
 */
package com.selmero.iot_libs.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks the server's host name as the platform's default verifier does.
 */
public class AdupsHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
