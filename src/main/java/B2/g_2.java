package B2;

import android.content.Context;
import android.net.Uri;

import app.loader.UriLoader;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;

/** Builds UriLoader for MediaStore uris, with the stream and file loaders of dataClass. */
public class g_2 implements ModelLoaderFactory<Uri, Object> {
    public final Context context;
    public final Class dataClass;

    public g_2(Context context, Class dataClass) {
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
