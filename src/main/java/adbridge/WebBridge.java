package adbridge;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Calls a function of the script loaded in a session's web view.
 */
public final class WebBridge {
    public static final WebBridge instance = new WebBridge();

    /** Runs method(args...) in the view; strings are quoted, a missing view does nothing. */
    public void dispatch(WebView view, String method, Object... args) {
        if (view == null) {
            return;
        }
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                call.append(',');
            }
            Object arg = args[i];
            call.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        call.append(')');
        view.evaluateJavascript(call.toString(), null);
    }
}
