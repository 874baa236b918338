/*
 * Network interceptor that stamps each request with a "ts" header and a "sign" header. "ts" holds
 * the current time in milliseconds and "sign" holds a hex digest. The digest input joins, with
 * "|", the lowercased method, the path, the sorted query, the timestamp and those configured
 * headers that are present.
 */
package app.lines;

import kotlin.text.Charsets;
import okio.Buffer;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.lornelix.common.NativeHenUtil;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class SignInterceptor implements Interceptor {

    /**
     * Header names are read from the stamped request in this order, and absent ones are skipped.
     */
    public final String[] headerNames;
    public final String timestampHeader = "ts";
    public final String signHeader = "sign";

    public SignInterceptor(String[] headerNames) {
        this.headerNames = headerNames;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request request = chain.request();
        // One timestamp value goes into both the header and the signed text, so the two always
        // match.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Request.Builder requestBuilder = request.newBuilder();
        String timestampKey = this.timestampHeader;
        requestBuilder.addHeader(timestampKey, timestamp);
        // stamped holds the same timestamp so the header loop can sign it. requestBuilder builds
        // the request actually sent.
        Request stamped = request.newBuilder().addHeader(timestampKey, timestamp).build();
        URI uri = stamped.url().uri();

        String text = stamped.method().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(text, "toLowerCase(...)");
        String path = uri.getPath();

        HttpUrl url = stamped.url();
        int querySize = url.querySize();
        String empty = "";
        String query;
        if (querySize == 0) {
            query = empty;
        } else {
            ArrayList paramStringList = new ArrayList();
            Set<String> keyName = url.queryParameterNames();
            // queryParameter returns only the first value of a repeated name, and a name without a
            // value becomes "name=null". After sorting, "?b=2&a=1" gives "a=1&b=2".
            for (String key : keyName) {
                String value = url.queryParameter(key);
                paramStringList.add(key + "=" + value);
            }
            query = String.join("&", CollectionsKt.sorted(paramStringList));
        }

        ArrayList arrayList = new ArrayList();
        String[] keys = this.headerNames;
        for (String str : keys) {
            String header = stamped.header(str);
            String result = header == null ? null : str + "=" + header;
            if (result != null) {
                arrayList.add(result);
            }
        }

        // Signed text: method|path|query|timestamp|headers|
        String sbToMd5 = String.join("|", new String[]{text, path, query, timestamp,
                String.join("&", arrayList), empty});
        // With ApiClient's name list, GET /v1/x?b=2&a=1 at ts 1000 with only appId=7 set gives
        // "get|/v1/x|a=1&b=2|1000|appId=7&ts=1000|". The empty last element yields the trailing
        // bar, and the text is hashed as UTF-8 bytes.
        Buffer buffer = new Buffer();
        Charset defaultCharset = Charsets.UTF_8;
        Intrinsics.checkNotNullParameter(sbToMd5, "string");
        Intrinsics.checkNotNullParameter(defaultCharset, "charset");
        buffer.writeString(sbToMd5, 0, sbToMd5.length(), defaultCharset);
        byte[] array = NativeHenUtil.md5(buffer.readByteArray(buffer.size()));
        if (array != null) {
            StringBuilder hex = new StringBuilder(array.length * 2);
            for (byte b : array) {
                // Masking turns a negative byte into 0-255, and the zero pad keeps two digits per
                // byte, so 0x0a becomes "0a", not "a".
                int unsigned = b & 255;
                if (unsigned < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(unsigned));
            }
            text = hex.toString();
            Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        } else {
            // A null digest leaves the sign header empty, and the request still proceeds.
            text = empty;
        }
        // Added to requestBuilder, which already carries the ts header, so the sent request has
        // both.
        requestBuilder.addHeader(this.signHeader, text);
        return chain.proceed(requestBuilder.build());
    }
}
