/*
 * Every hostname check goes to OkHttp's own verifier, giving the same answer it would for this
 * session.
 */
package app.lines;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class PlatformHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String str, SSLSession sSLSession) {
        return OkHostnameVerifier.INSTANCE.verify(str, sSLSession);
    }
}
