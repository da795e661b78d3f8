/*
 * Builds a TLS SSLContext whose trust managers take their trust anchors from a named keystore
 * among the app's assets. The asset is read through OtaAgentPolicy.sCx, so that context must be
 * set first.
 */
package com.selmero.iot_libs.utils;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS context trusting the certificates of a BKS keystore from the app's assets.
 */
public class SslContextFactory {

    /**
     * @return null when the keystore asset is missing; callers then use the default factory
     */
    public static SSLContext createSslContext(String password, String keystoreName) throws Exception {
        InputStream in;
        try {
            in = OtaAgentPolicy.sCx.getAssets().open(keystoreName);
        } catch (IOException e) {
            Logger.warn("SslContextFactory", "no keystore " + keystoreName);
            return null;
        }
        try {
            // A load failure, such as a wrong password or a keystore in another format, throws to
            // the caller; only a missing asset turns into null.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(in, password.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; a null SecureRandom
            // takes the default source.
            context.init(null, factory.getTrustManagers(), null);
            return context;
        } finally {
            // Closes the asset on success and on failure alike.
            in.close();
        }
    }
}
