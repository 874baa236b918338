package app.loader;

import M0.g_2;

import Q0.h;

import S0.n_2;
import S0.o_2;
import S0.p_2;
import S0.q_2;

import i1.k_2;

import java.util.ArrayDeque;

public final class HttpUrlLoader implements q_2 {
    public static final g_2 TIMEOUT = g_2.a(2500, "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout");
    public final h cache;

    public HttpUrlLoader(h modelCache) {
        cache = modelCache;
    }

    @Override
    public final p_2 a(Object model, int width, int height, M0.h options) {
        S0.g_2 url = (S0.g_2) model;
        if (cache != null) {
            o_2 modelKey = o_2.a(url);
            k_2 lruCache = (n_2) cache.b;
            Object result = lruCache.a(modelKey);
            ArrayDeque keyQueue = o_2.b;
            synchronized (keyQueue) {
                keyQueue.offer(modelKey);
            }
            S0.g_2 cached = (S0.g_2) result;
            if (cached == null) {
                lruCache.d(o_2.a(url), url);
            }
            else {
                url = cached;
            }
        }
        int timeout = (Integer) options.c(TIMEOUT);
        return new p_2(url, new com.bumptech.glide.load.data.k_2(url, timeout));
    }

    @Override
    public final boolean b(Object model) {
        return true;
    }

}
