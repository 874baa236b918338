/*
 * A Callable whose id picks one of three jobs. Id 0 resolves the host name in item into a list of
 * addresses; a name that cannot be resolved throws UnknownHostException out of call. Id 1 wraps
 * item as a JavaScriptReplyProxyImpl. Any other id wraps it as a WebViewRenderProcessImpl. item
 * must have the type its id expects, or the cast fails.
 */
package app.lines;

import androidx.webkit.internal.JavaScriptReplyProxyImpl;
import androidx.webkit.internal.WebViewRenderProcessImpl;

import kotlin.collections.ArraysKt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewRendererBoundaryInterface;

public final class LookupCallable implements Callable {
    public final int id;

    public final Object item;

    public LookupCallable(int id, Object item) {
        this.id = id;
        this.item = item;
    }

    @Override
    public final Object call() throws UnknownHostException {
        InetAddress[] addresses = null;
        Object result;
        switch (id) {
            case 0:
                addresses = InetAddress.getAllByName((String) item);
                // The list is backed by a fresh copy, so it does not share the array returned by
                // the lookup.
                result = ArraysKt.asList(Arrays.copyOf((Object[]) addresses, addresses.length));
                break;
            case 1:
                result = new JavaScriptReplyProxyImpl((JsReplyProxyBoundaryInterface) item);
                break;
            default:
                result = new WebViewRenderProcessImpl((WebViewRendererBoundaryInterface) item);
                break;
        }
        return result;
    }
}
