package app.web;

import android.webkit.WebView;

import org.json.JSONObject;

import ads.AdContext;
import ads.AdEvent;
import adbridge.WebBridge;
import ui.ref.WebViewRef;

/**
 * An ad session shown in a web view: its id, visibility state and the view it reports to.
 */
public abstract class WebSessionBase {
    public enum AdState {
        AD_STATE_IDLE,
        AD_STATE_VISIBLE,
        AD_STATE_NOTVISIBLE
    }

    public final String sessionId;
    public AdState adState = AdState.AD_STATE_IDLE;
    /** System.nanoTime() of the session's last event; older visibility tasks skip the session. */
    public long eventTime;
    public WebViewRef viewRef = new WebViewRef(null);

    public WebSessionBase(String sessionId) {
        this.sessionId = sessionId;
    }

    public WebView getWebView() {
        return viewRef.get();
    }

    /** Creates the session's view. */
    public abstract void onSessionStart();

    /** Reports the event with the vendors of the context. */
    public void notifyWithVendors(AdEvent event, AdContext adContext) {
        dispatch(event, adContext, new JSONObject());
    }

    /** Passes the event and its data to the session's script. */
    public void dispatch(AdEvent event, AdContext adContext, JSONObject data) {
        eventTime = System.nanoTime();
        WebBridge.instance.dispatch(getWebView(), "publishEvent", event.name, data.toString(), sessionId);
    }

    /** Ends the session; subclasses release their view. */
    public void scheduleDestroy() {
        viewRef.clear();
    }
}
