/*
 * Checks hostnames by delegating to HttpsURLConnection's default verifier, fetched on each call,
 * so a later setDefaultHostnameVerifier affects later handshakes. RetrofitClient installs it
 * together with its custom socket factory.
 */
package com.obdeto.esports.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 使用系统默认的主机名校验
 */
final class SystemHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
