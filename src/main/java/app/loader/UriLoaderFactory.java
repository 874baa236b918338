/*
 * Each call to build makes a UriLoader with the registry's loaders from Uri and from File to
 * dataClass. A MediaStore uri can then be served either as a stream or through its file path.
 * multiFactory supplies whatever Glide has registered for those two models.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;

/** Builds UriLoader for MediaStore uris, with the stream and file loaders of dataClass. */
public class UriLoaderFactory implements ModelLoaderFactory<Uri, Object> {
    public final Context context;
    public final Class dataClass;

    public UriLoaderFactory(Context context, Class dataClass) {
        this.context = context;
        this.dataClass = dataClass;
    }

    @Override
    public final ModelLoader<Uri, Object> build(MultiModelLoaderFactory multiFactory) {
        return new UriLoader(context, multiFactory.build(Uri.class, dataClass), multiFactory.build(File.class, dataClass), dataClass);
    }

    @Override
    public final void teardown() {
    }
}
