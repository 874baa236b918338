package app.loader;

import B2.g_2;

import android.content.Context;

public final class ContextBoundLoader extends g_2 {
    public ContextBoundLoader(Context ctx, Class clazz) {
        super(ctx, clazz);
    }
}
