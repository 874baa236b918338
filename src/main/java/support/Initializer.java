/*
 * Builds an OkHttpClient whose TLS checks certificates through PlatformTrustManager and host names
 * through PlatformHostnameVerifier. Implementing Function0 lets Kotlin code call it as a () ->
 * Any.
 */
package support;

import app.lines.PlatformHostnameVerifier;
import app.lines.PlatformTrustManager;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

/**
 * Builds PingChecker's client (10), which checks certificates and host names as the platform
 * does.
 */
public final class Initializer implements Function0<Object> {
    public final int id;

    public Initializer(int id) {
        this.id = id;
    }

    @Override
    public Object invoke() {
        try {
            PlatformTrustManager trustManager = new PlatformTrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key-manager array means no client certificate is offered. The same trust
            // manager instance is also passed to sslSocketFactory, because OkHttp expects it to
            // match the factory's.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return new OkHttpClient.Builder().sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier(new PlatformHostnameVerifier()).build();
        } catch (Exception e) {
            // Any setup failure, whether TLS is unavailable or init rejects the manager, leaves
            // invoke as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
