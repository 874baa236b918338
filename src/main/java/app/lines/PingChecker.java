/*
 * Measures how fast a domain answers a HEAD request for its heartbeat path, using one lazily built
 * client shared by all pings.
 */
package app.lines;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.lornelix.common.data.HenPingResult;

import logging.AppLog;
import support.Initializer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class PingChecker {
    public static final Lazy clientLazy = LazyKt.lazy(new Initializer(10));

    // Round-trip time in ms, or a negative error code (-200 HTTP failure, -1000 exception)
    public static final HenPingResult pingDomain(String domain) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        // Stays -1000 when building or executing the call throws.
        int duration = -1000;
        try {
            // trimEnd drops every trailing slash first, so "h//" becomes
            // "h/cache/heartbeat.check".
            String url = StringsKt.trimEnd(domain, '/') + "/cache/heartbeat.check";
            Request request = new Request.Builder().url(url).head().build();
            Response response = ((OkHttpClient) clientLazy.getValue()).newCall(request).execute();
            if (response.isSuccessful()) {
                // Uses OkHttp's send and receive timestamps, so the time covers the round trip up
                // to the response headers; a HEAD reply has no body.
                duration = (int) (response.receivedResponseAtMillis() - response.sentRequestAtMillis());
            } else {
                duration = -200;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        AppLog.log("ePing req - end --> " + duration);
        return new HenPingResult(domain, duration);
    }
}
