/*
 * Hands every hostname check to the platform's default verifier, captured once when the class
 * loads, so a match or mismatch is whatever that verifier decides.
 */
package cn.evledex.maillauncher.login;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
    // 类加载时记下系统默认的校验器，避免本类被设为默认后调用自身
    private static final HostnameVerifier SYSTEM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return SYSTEM_VERIFIER.verify(hostname, session);
    }
}
