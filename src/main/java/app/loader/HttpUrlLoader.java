/*
 * A Glide loader that turns any GlideUrl into an HttpUrlFetcher stream. An optional ModelCache
 * makes equal URLs share one instance, and the read timeout comes from the load options.
 */
package app.loader;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

public final class HttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * Defaults to 2500 ms. The key matches Glide's own HttpGlideUrlLoader option, so a timeout set
     * under that key applies here too.
     */
    public static final Option TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
    public final ModelCache cache;

    public HttpUrlLoader(ModelCache modelCache) {
        cache = modelCache;
    }

    @Override
    public final LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        GlideUrl url = model;
        if (cache != null) {
            // Width and height are fixed at 0, so the cache is keyed on the URL alone. The first
            // sighting stores the URL as its own value.
            GlideUrl cached = (GlideUrl) cache.get(url, 0, 0);
            if (cached == null) {
                cache.put(url, 0, 0, url);
            }
            else {
                url = cached;
            }
        }
        int timeout = (Integer) options.get(TIMEOUT);
        return new LoadData<>(url, new HttpUrlFetcher(url, timeout));
    }

    @Override
    public final boolean handles(GlideUrl model) {
        return true;
    }

}
