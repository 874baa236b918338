// Stand-in for the webkit support library's boundary interface (not served).
package org.chromium.support_lib_boundary;

public interface JsReplyProxyBoundaryInterface {
}
