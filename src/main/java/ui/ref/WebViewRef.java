/*
 * Weak reference to a WebView; a non-null argument of any other type throws ClassCastException.
 */
package ui.ref;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public final class WebViewRef extends WeakReference<WebView> {
    public WebViewRef(Object referent) {
        super((WebView) referent);
    }
}
