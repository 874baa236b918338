/*
 * Picks the base URL ("line") for each request while keeping its path and query. It first tries
 * the stored default line, falling back to the last used line. A thrown failure is reported
 * through LineRepository.reportFailure. The remaining known lines are then raced with
 * FastestLineFinder, blocking this thread. A winner that answers is recorded with
 * LineRepository.updateLastLine. If none works, an IOException is thrown.
 */
package app.lines;

import java.io.IOException;
import java.util.regex.Pattern;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.LinkedHashSet;
import java.util.List;

import logging.AppLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class CdnRouteInterceptor implements Interceptor {
    public final Pattern urlPattern = Pattern.compile("https?://[\\w\\-\\.\\:]+/");

    @Override
    public final Response intercept(Chain chain) {
        try {
            Request request = chain.request();
            boolean useCdn = CollectionsKt.contains(request.headers(), new Pair("X-CDN", "1"));
            HttpUrl url = request.url();
            Request.Builder builder = request.newBuilder().url(url);
            // strip scheme and host, keep the path and query
            String path = this.urlPattern.matcher(url.toString()).replaceAll("");
            String defaultLine = DefaultLogicStore.getStore().get("mDefaultLogic", "", null);
            String line = defaultLine.length() == 0 ? DefaultLogicStore.getStore().get("mLastLogic", "", null) : defaultLine;
            Function2 reportFailure = LineRepository.reportFailure;
            // try the configured or last used line first
            if (line.length() > 0) {
                try {
                    // Only a thrown exception moves on to other lines. An HTTP error status from
                    // this line is returned as is.
                    return chain.proceed(builder.url(StringsKt.trimEnd(line, '/') + "/" + path).build());
                } catch (Throwable e) {
                    e.printStackTrace();
                    reportFailure.invoke(line, String.valueOf(e));
                }
            }
            String[] triedLines = {line};
            LinkedHashSet tried = new LinkedHashSet<>(MapsKt.mapCapacity(1));
            ArraysKt.toCollection(triedLines, tried);
            // The line already tried is removed and duplicates are dropped, so each candidate is
            // raced once.
            List candidates = CollectionsKt.toList(CollectionsKt.toSet(CollectionsKt.minus(LineRepository.getLineUrls(), line)));
            Response response;
            found: {
                // otherwise race the candidate lines and use the fastest one
                if (!candidates.isEmpty()) {
                    String fastest = (String) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new FastestLineFinder(candidates, null));
                    AppLog.log("eLine ======>>>>>> sdk walkV2 fast useCdn=" + useCdn + " s=" + candidates.size() + " | has="
                            + (fastest != null));
                    if (fastest != null) {
                        try {
                            response = chain.proceed(builder.url(StringsKt.trimEnd(fastest, '/') + "/" + path).build());
                            AppLog.log("======>>>>>>sb sub2 set " + tried.size());
                            // Recorded only after a successful proceed, so a line that throws is
                            // never saved.
                            LineRepository.updateLastLine(fastest);
                            break found;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            reportFailure.invoke(fastest, String.valueOf(e));
                        }
                    }
                }
                response = null;
            }
            if (response == null) {
                throw new IOException("host bad \u5f02\u5e38");
            }
            return response;
        } catch (Throwable thrown) {
            // Rethrows the original exception unchanged. An IOException therefore reaches OkHttp
            // as itself, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so the original throwable escapes. The method
        // never returns normally.
        throw (T) thrown;
    }
}
