/*
 * The chain runs first and logging happens afterwards, so each line carries the final status code;
 * a thrown IOException skips the log and propagates.
 */
package app.lines;

import java.io.IOException;

import logging.AppLog;

import okhttp3.Interceptor;
import okhttp3.Response;

/** The last network interceptor: logs the request's URL and the answer's code. */
public final class LastNetworkInterceptor implements Interceptor {
    @Override
    public final Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        AppLog.log("api " + chain.request().url() + " -> " + response.code());
        return response;
    }
}
