/*
 * A Glide loader for media store URIs on Android 10 and later. Each load is keyed on the URI
 * itself. The work goes to a MediaUriFetcher, which gets the stream and file loaders, the
 * requested size, the options and the data class.
 */
package app.loader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

public final class UriLoader implements ModelLoader<Uri, Object> {
    public final Context appContext;
    public final Class dataClass;
    public final ModelLoader fileLoader;
    public final ModelLoader streamLoader;

    public UriLoader(Context ctx, ModelLoader streamLoader, ModelLoader fileLoader, Class cls) {
        // Only the application context is kept, so a shorter-lived context passed in is not
        // retained.
        this.appContext = ctx.getApplicationContext();
        this.streamLoader = streamLoader;
        this.fileLoader = fileLoader;
        this.dataClass = cls;
    }

    @Override
    public final LoadData<Object> buildLoadData(Uri uri, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(uri), new MediaUriFetcher(this.appContext, this.streamLoader, this.fileLoader,
                uri, width, height, options, this.dataClass));
    }

    @Override
    public final boolean handles(Uri uri) {
        // On older releases, or for any other URI, this returns false and leaves the URI to other
        // loaders.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && MediaStoreUtil.isMediaStoreUri(uri);
    }
}
