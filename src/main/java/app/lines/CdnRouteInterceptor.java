package app.lines;

import android.app.Application;

import env.AppEnv;

import java.util.LinkedHashSet;
import java.util.List;

import log.Logger;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class CdnRouteInterceptor implements Interceptor {
    public final m5.j_2 urlPattern = new m5.j_2("https?://[\\w\\-\\.\\:]+/");

    @Override
    public final Response intercept(Chain chain) {
        try {
            Request request = chain.request();
            boolean useCdn = K3.k_2.Y0(request.headers(), new J3.i("X-CDN", "1"));
            HttpUrl url = request.url();
            Request.Builder builder = request.newBuilder().url(url);
            // strip scheme and host, keep the path and query
            String path = this.urlPattern.a.matcher(url.toString()).replaceAll("");
            u5.c_2 channel = LineRepository.channel;
            String defaultLine = (String) DefaultLogicStore.getStore().get("mDefaultLogic", "", null);
            String line = defaultLine.length() == 0 ? (String) DefaultLogicStore.getStore().get("mLastLogic", "", null) : defaultLine;
            N3.b_2 reportFailure = LineRepository.reportFailure;
            // try the configured or last used line first
            if (line.length() > 0) {
                try {
                    return chain.proceed(builder.url(m5.k_2.U0(line, '/') + "/" + path).build());
                } catch (Throwable e) {
                    e.printStackTrace();
                    reportFailure.invoke(line, String.valueOf(e));
                }
            }
            String[] triedLines = {line};
            LinkedHashSet tried = new LinkedHashSet<>(K3.y_2.O(1));
            K3.h.E0(triedLines, tried);
            List candidates = K3.k_2.Z0(K3.k_2.D1(K3.k_2.o1(line, LineRepository.lineCandidates())));
            Response response;
            found: {
                // otherwise race the candidate lines and use the fastest one
                if (!candidates.isEmpty()) {
                    String fastest = (String) p5.y_2.o(new FastestLineFinder(candidates, null));
                    Logger.debug("eLine ======>>>>>> sdk walkV2 fast useCdn=" + useCdn + " s=" + candidates.size() + " | has="
                            + (fastest != null));
                    if (fastest != null) {
                        try {
                            response = chain.proceed(builder.url(m5.k_2.U0(fastest, '/') + "/" + path).build());
                            Logger.debug("======>>>>>>sb sub2 set " + tried.size());
                            LineRepository.rememberLine(fastest);
                            break found;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            reportFailure.invoke(fastest, String.valueOf(e));
                        }
                    }
                }
                Application application = AppEnv.application;
                response = null;
            }
            if (response == null) {
                throw new K4.g_2("host bad \u5f02\u5e38");
            }
            Application application = AppEnv.application;
            return response;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
