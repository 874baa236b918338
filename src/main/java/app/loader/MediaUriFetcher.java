/*
 * A Glide DataFetcher first asks the content resolver for the uri's DATA column. A non-empty path
 * sends the load through fileLoader on that File; otherwise streamLoader loads the uri directly.
 * The chosen loader's fetcher does the work, and cleanup and cancel pass through to it once
 * loadData has set it.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;

/**
 * Loads a MediaStore uri through fileLoader with the file path MediaStore gives for it, when it
 * gives one, else through streamLoader with the uri itself.
 */
public final class MediaUriFetcher implements DataFetcher<Object> {
    public final Context context;
    public final ModelLoader streamLoader;
    public final ModelLoader fileLoader;
    public final Uri uri;
    public final int width;
    public final int height;
    public final Options options;
    public final Class dataClass;
    /**
     * The field is volatile so a cancel or cleanup on another thread sees the fetcher loadData
     * set; while it is null, both do nothing.
     */
    private volatile DataFetcher delegate;

    public MediaUriFetcher(Context context, ModelLoader streamLoader, ModelLoader fileLoader, Uri uri,
                           int width, int height, Options options, Class dataClass) {
        this.context = context;
        this.streamLoader = streamLoader;
        this.fileLoader = fileLoader;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.options = options;
        this.dataClass = dataClass;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Object> callback) {
        String path = null;
        // try-with-resources closes the cursor; a null cursor or an empty result leaves path null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no path column: the uri itself is loaded
        }
        // Example: DATA "/sdcard/a.jpg" loads that file, while a null or empty value loads the uri
        // as a stream.
        ModelLoader.LoadData loadData = path == null || path.isEmpty()
                ? streamLoader.buildLoadData(uri, width, height, options)
                : fileLoader.buildLoadData(new File(path), width, height, options);
        // buildLoadData returns null when the loader cannot handle the model, so the load fails
        // through the callback instead of throwing.
        if (loadData == null) {
            callback.onLoadFailed(new IllegalArgumentException("no loader for " + uri));
            return;
        }
        delegate = loadData.fetcher;
        delegate.loadData(priority, callback);
    }

    @Override
    public void cleanup() {
        if (delegate != null) delegate.cleanup();
    }

    @Override
    public void cancel() {
        if (delegate != null) delegate.cancel();
    }

    @Override
    public Class<Object> getDataClass() {
        return dataClass;
    }

    @Override
    public DataSource getDataSource() {
        // The source is reported as LOCAL whichever loader served the data.
        return DataSource.LOCAL;
    }
}
