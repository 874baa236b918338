/*
 * Registered in Glide for GlideUrl models, the factory gives every loader it builds the same
 * ModelCache, so cached url entries outlive any single loader. teardown has nothing to release.
 */
package app.loader;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/** Builds HttpUrlLoader with one ModelCache of 500 urls. */
public final class HttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
    public final ModelCache modelCache = new ModelCache(500);

    @Override
    public final ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new HttpUrlLoader(modelCache);
    }

    @Override
    public final void teardown() {
    }
}
