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
        if (okHttpClient == null) {
            // Re-reading the volatile field inside the lock makes sure only one client is built
            // when several threads send at once.
            synchronized (ApiClient.INSTANCE) {
                okHttpClient = ApiClient.client;
                if (okHttpClient == null) {
                    okHttpClient = ApiClient.buildClient();
                    ApiClient.client = okHttpClient;
                }
            }
        }
        String str = method;
        if (str.equals("GET")) {
            str.equals("GET");
        }

        Request.Builder addHeader = new Request.Builder().url(url);
        Map map = headers;
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                addHeader.addHeader((String) entry.getKey(), (String) entry.getValue());
            }
        }
        // Locale.ROOT keeps the comparison independent of the device locale. Any method other than
        // POST is sent as OkHttp's default GET.
        Locale locale = Locale.ROOT;
        String upperCase = str.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        if (upperCase.equals("POST")) {
            RequestBody create = null;
            if (body != null) {
                RequestBody.Companion companion = RequestBody.Companion;
                MediaType mediaType = MediaType.Companion.get("application/json; charset=utf-8");
                String str2 = body;
                Intrinsics.checkNotNull(str2);
                create = companion.create(mediaType, str2);
            }
            // OkHttp requires a body for POST, so an empty form body is sent when no JSON body is
            // set.
            if (create == null) {
                FormBody.Builder builder = new FormBody.Builder();
                create = builder.build();
            }
            addHeader.post(create);
        }
        // The call runs asynchronously, and send returns before any response arrives.
        okHttpClient.newCall(addHeader.build()).enqueue(new HttpCallback(10, this));
    }
}
