// Stand-in for androidx.webkit's JavaScript reply proxy (not served): holds the boundary proxy.
package x0;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class i {
    public final JsReplyProxyBoundaryInterface a;

    public i(JsReplyProxyBoundaryInterface proxy) {
        this.a = proxy;
    }
}
