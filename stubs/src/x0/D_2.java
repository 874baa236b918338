// Stand-in for androidx.webkit's WebView renderer wrapper (not served): holds the boundary renderer.
package x0;

import org.chromium.support_lib_boundary.WebViewRendererBoundaryInterface;

public final class D_2 {
    public WebViewRendererBoundaryInterface a;
}
