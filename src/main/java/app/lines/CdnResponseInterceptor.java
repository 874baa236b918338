/*
 * Rewrites response bodies after the call returns. A request marked with "X-CDN: 1" whose response
 * failed is passed back untouched. Any other response is also passed back untouched if it carries
 * "encrypted: 0". Otherwise the whole body is run through NativeHenUtil.m11. A non-null result
 * becomes a JSON body with matching Content-Type and Content-Length headers.
 */
package app.lines;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import com.lornelix.common.NativeHenUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class CdnResponseInterceptor implements Interceptor {
    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean useCdn = CollectionsKt.contains(request.headers(), new Pair("X-CDN", "1"));
        Response response = chain.proceed(request);
        if (!useCdn || response.isSuccessful()) {
            if (!CollectionsKt.contains(response.headers(), new Pair("encrypted", "0"))) {
                ResponseBody body = response.body();
                if (body != null) {
                    // Reading bytes() uses up the original body, so every later branch must
                    // install a new body.
                    byte[] bytes = body.bytes();
                    if (bytes != null) {
                        byte[] decrypted = NativeHenUtil.m11(bytes);
                        if (decrypted != null) {
                            MediaType type = MediaType.Companion.parse("application/json");
                            ResponseBody decryptedBody = ResponseBody.Companion.create(decrypted, type);
                            response = response.newBuilder().header("Content-Type", String.valueOf(type)).header("Content-Length", String.valueOf(decryptedBody.contentLength())).body(decryptedBody).build();
                        } else {
                            // Puts the same bytes back under the original content type when m11
                            // gives null, so the caller still gets a readable body.
                            response = response.newBuilder().body(ResponseBody.Companion.create(bytes, body.contentType())).build();
                        }
                    }
                }
            }
            return response;
        } else {
            return response;
        }
    }
}
