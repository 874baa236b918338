package app.loader;

import M0.h;

import S0.p_2;
import S0.q_2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import util.AppState;

public final class UriLoader implements q_2 {
    public final Context appContext;
    public final Class dataClass;
    public final q_2 fileLoader;
    public final q_2 streamLoader;

    public UriLoader(Context ctx, q_2 streamLoader, q_2 fileLoader, Class cls) {
        this.appContext = ctx.getApplicationContext();
        this.streamLoader = streamLoader;
        this.fileLoader = fileLoader;
        this.dataClass = cls;
    }

    @Override
    public final p_2 a(Object obj, int width, int height, h options) {
        Uri uri = (Uri) obj;
        return new p_2(new h1.d_2(uri), new MediaUriFetcher(this.appContext, this.streamLoader, this.fileLoader,
                uri, width, height, options, this.dataClass));
    }

    @Override
    public final boolean b(Object obj) {
        Uri uri = (Uri) obj;
        return Build.VERSION.SDK_INT >= 29 && AppState.isMediaStoreUri(uri);
    }
}
