package app.lines;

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

/**
 * Adds a ts header, the current time in ms, and a sign header, the MD5 hex of the text built
 * below.
 */
public final class SignInterceptor implements Interceptor {

    public final String[] headerNames;
    public final String timestampHeader = "ts";
    public final String signHeader = "sign";

    public SignInterceptor(String[] headerNames) {
        this.headerNames = headerNames;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        X3.h.e(chain, "chain");
        Request request = chain.request();
        String string = String.valueOf(System.currentTimeMillis());
        Request.Builder requestBuilder = request.newBuilder();
        String timestampKey = this.timestampHeader;
        requestBuilder.addHeader(timestampKey, string);
        // request1 holds the same timestamp so the header loop can sign it. requestBuilder builds
        // the request actually sent.
        Request request1 = request.newBuilder().addHeader(timestampKey, string).build();
        URI path = request1.url().uri();

        String locale = request1.method();
        String text = locale.toLowerCase(Locale.ROOT);
        X3.h.d(text, "toLowerCase(...)");
        String ur = path.getPath();

        HttpUrl getUrl = request1.url();
        int sizeQuerySize = getUrl.querySize();
        String x = "";
        // An empty query signs as "". A repeated name contributes only its first value.
        if (sizeQuerySize == 0) {
            locale = x;
        } else {
            ArrayList paramStringList = new ArrayList();
            Set<String> keyName = getUrl.queryParameterNames();
            for (String key : keyName) {
                String value = getUrl.queryParameter(key);
                paramStringList.add(key + "=" + value);
            }
            locale = K3.k_2.j1(K3.k_2.z1(paramStringList), "&", null, null, null, 62);
        }

        ArrayList arrayList = new ArrayList();
        String[] keys = this.headerNames;
        // Headers absent from the request are left out.
        for (String str : keys) {
            String header = request1.header(str);
            String result = header == null ? null : com.umeng.analytics.pro.A_2.j(str, "=", header);
            if (result != null) {
                arrayList.add(result);
            }
        }

        // Signed text: method|path|query|timestamp|headers|
        String sbToMd5 = K3.h.z0(new String[]{text, ur, locale, string,
                K3.k_2.j1(arrayList, "&", null, null, null, 62), x}, "|", null, null, null, 62);
        // E.g. GET /v1/list?page=1 with only appId=7 and ts=1700000000000 set signs
        // "get|/v1/list|page=1|1700000000000|appId=7&ts=1700000000000|".
        L5.k_2 buffer = new L5.k_2();
        Charset defaultCharset = m5.a_2.a;
        X3.h.e(sbToMd5, "string");
        X3.h.e(defaultCharset, "charset");
        buffer.e0(sbToMd5, 0, sbToMd5.length(), defaultCharset);
        byte[] array = NativeHenUtil.md5(buffer.P(buffer.b));
        if (array != null) {
            StringBuilder hex = new StringBuilder(array.length * 2);
            // Each byte gives two hex digits, e.g. 10 gives "0a". A null digest sends an empty
            // sign.
            for (byte b : array) {
                int unsigned = b & 255;
                if (unsigned < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(unsigned));
            }
            text = hex.toString();
            X3.h.d(text, "toString(...)");
        } else {
            text = x;
        }
        requestBuilder.addHeader(this.signHeader, text);
        return chain.proceed(requestBuilder.build());
    }
}
