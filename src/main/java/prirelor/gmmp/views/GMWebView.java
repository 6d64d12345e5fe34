package prirelor.gmmp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view for the app's own HTML texts (what's new, help).
 */
public class GMWebView extends WebView {
    public GMWebView(Context context) {
        super(context);
    }

    public GMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
