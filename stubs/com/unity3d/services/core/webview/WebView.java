// Stand-in for Unity Ads (com.unity3d.services.core.webview.WebView): the ad web view; with no ads it only passes window insets on unchanged.
package com.unity3d.services.core.webview;

import android.content.Context;
import android.view.View;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    /** The insets the ad view leaves for the views under it: all of them. */
    public static <T> T a(WebView webView, View view, T insets) {
        return insets;
    }
}
