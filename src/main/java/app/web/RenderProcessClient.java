/*
 * Handles a WebView whose renderer process has died. If that view is the session's current one,
 * the session's viewRef is replaced with an empty reference. The view is then destroyed, and
 * returning true tells the system the crash was handled so the app process is not killed.
 */
package app.web;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

import ui.ref.WebViewRef;

public final class RenderProcessClient extends WebViewClient {

    public final WebViewSession session;

    public RenderProcessClient(WebViewSession session) {
        this.session = session;
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        detail.toString();
        Objects.toString(view);
        var current = session.getWebView();
        if (current == view) {
            session.viewRef = new WebViewRef(null);
        }
        view.destroy();
        return true;
    }
}
