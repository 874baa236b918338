/*
 * Passes its context and class to UriLoaderFactory unchanged.
 */
package app.loader;

import android.content.Context;

public final class ContextBoundLoader extends UriLoaderFactory {
    public ContextBoundLoader(Context ctx, Class clazz) {
        super(ctx, clazz);
    }
}
