/*
 * An X509TrustManager forwards client checks, server checks and the accepted-issuer list to the
 * trust manager that OkHttp's Platform reports for the device. It accepts exactly the certificates
 * that trust manager accepts.
 */
package app.lines;

import android.annotation.SuppressLint;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;

public final class PlatformTrustManager implements X509TrustManager {
    /**
     * The platform trust manager is fetched once at construction, and every check goes to this
     * same instance.
     */
    private final X509TrustManager platform = Platform.get().platformTrustManager();

    @Override
    @SuppressLint({"TrustAllX509TrustManager"})
    public final void checkClientTrusted(X509Certificate[] certArray, String str) throws CertificateException {
        platform.checkClientTrusted(certArray, str);
    }

    @Override
    @SuppressLint({"TrustAllX509TrustManager"})
    public final void checkServerTrusted(X509Certificate[] certArray, String str) throws CertificateException {
        platform.checkServerTrusted(certArray, str);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
