/*
 * Describes one HTTP call and sends it asynchronously over ApiClient's shared client. Callers set
 * url, method and optionally headers and body, then call send. send builds the client if needed,
 * adds the headers and attaches a body for POST. It then enqueues the call with an HttpCallback
 * that is given this request.
 */
package app.lines;

import kotlin.reflect.KType;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.common.CaseLambda;
import callbacks.HttpCallback;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class ApiRequest {

    public String body;
    public final Json json;
    /**
     * When non-null, every key and value must be a String; send casts each one, so any other type
     * fails with ClassCastException.
     */
    public Map headers;

    public final String method;

    public final String url;

    public final KType serializerType;

    public Function1 successCallback;

    public Function1 failureCallback;

    public ApiRequest(String method, String url, KType serializerType) {
        Intrinsics.checkNotNullParameter(serializerType, "serializerType");
        this.method = method;
        this.url = url;
        this.serializerType = serializerType;
        this.json = JsonKt.Json(Json.Default, (Function1) new CaseLambda(7));
    }

    public final void send() {
        // Lazily build the shared client once
        OkHttpClient okHttpClient = ApiClient.client;
        // Double-checked locking: the unlocked read skips the lock once a client exists. The
        // second read inside the lock stops two threads from both building one.
        if (okHttpClient == null) {
            synchronized (ApiClient.INSTANCE) {
                okHttpClient = ApiClient.client;
                if (okHttpClient == null) {
                    okHttpClient = ApiClient.buildClient();
                    ApiClient.client = okHttpClient;
                }
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        Map map = headers;
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                requestBuilder.addHeader((String) entry.getKey(), (String) entry.getValue());
            }
        }
        // Locale.ROOT keeps the comparison independent of the device language, so "post" and
        // "Post" both match.
        Locale locale = Locale.ROOT;
        String upperCase = method.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        if (upperCase.equals("POST")) {
            RequestBody requestBody = null;
            if (body != null) {
                MediaType mediaType = MediaType.Companion.get("application/json; charset=utf-8");
                requestBody = RequestBody.Companion.create(mediaType, body);
            }
            // OkHttp requires a body for POST, so a missing body becomes an empty form body. Other
            // methods add no body and keep the builder's default, GET.
            if (requestBody == null) {
                FormBody.Builder builder = new FormBody.Builder();
                requestBody = builder.build();
            }
            requestBuilder.post(requestBody);
        }
        okHttpClient.newCall(requestBuilder.build()).enqueue(new HttpCallback(10, this));
    }
}
