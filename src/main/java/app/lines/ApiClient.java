/*
 * Holds the app's single OkHttpClient and a helper that signs parameter maps. ApiRequest.send
 * builds the client on first use by calling buildClient while locked on INSTANCE, then stores it
 * in client. Every later request reuses that client, so all requests share its response cache and
 * interceptor chain.
 */
package app.lines;

import okio.ByteString;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import env.AppEnv;
import dns.AppDns;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

public final class ApiClient {
    public static final ApiClient INSTANCE = new ApiClient();

    /**
     * Volatile so that a client published inside the lock is fully visible to threads that read it
     * without locking.
     */
    public static volatile OkHttpClient client;

    /**
     * Builds the one shared client. The later dns() call replaces AppDns, so DnsConfig.systemDns is used
     * when set and Dns.SYSTEM otherwise.
     */
    public static final OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().dns(new AppDns());
        Dns configuredDns = DnsConfig.systemDns;
        // 100 MB response cache
        OkHttpClient.Builder configuredBuilder = builder
                        .dns(configuredDns == null ? Dns.SYSTEM : configuredDns).cache(new Cache(new File(AppEnv.context().getCacheDir(), "henApi"), 104857600L))
                        .addInterceptor(new CdnRouteInterceptor());
        // OkHttp runs application interceptors in the order added, and network interceptors after
        // them for each request. Signing therefore happens after CdnRouteInterceptor and
        // HeaderInterceptor have run, so any headers they add can be signed.
        OkHttpClient.Builder interceptedBuilder = configuredBuilder
                .proxy(Proxy.NO_PROXY).addInterceptor(new HeaderInterceptor()).addNetworkInterceptor(new SignInterceptor(new String[]{"appId",
                        "channelId", "os", "st", "ts", "userId", "userCreatedAt"}));
        interceptedBuilder.addNetworkInterceptor(new CdnResponseInterceptor());
        interceptedBuilder.addNetworkInterceptor(new LastNetworkInterceptor());
        return interceptedBuilder.build();
    }

    // MD5 of the non-empty params joined with "&", followed by the sign key
    public static String signParams(LinkedHashMap linkedHashMap) {
        ArrayList arrayList = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            if (!Intrinsics.areEqual(entry.getValue(), "")) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                arrayList.add(key + "=" + value);
            }
        }
        // Sorting makes the result independent of map order: {b=2, a=1, c=""} becomes "a=1&b=2"
        // before the key suffix. A null value is kept and printed as "null"; only values exactly
        // equal to "" are dropped.
        String joined = String.join("&", CollectionsKt.sorted(arrayList));
        return ByteString.encodeUtf8(joined + "&key=" + AppEnv.signKey).md5().hex();
    }
}
