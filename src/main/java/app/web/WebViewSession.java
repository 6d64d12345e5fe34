/*
 * A named web session that owns one WebView. onSessionStart creates it with JavaScript on and file
 * and content access off, wraps it in viewRef and records the start time. scheduleDestroy later
 * releases the view after a delay that depends on how long the session has run.
 * RenderProcessClient clears viewRef if the renderer dies in between.
 */
package app.web;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ads.AdContext;
import ads.AdEvent;
import ads.VendorProvider;

import org.json.JSONObject;

import util.JsonUtils;

import ui.ref.WebViewRef;

public final class WebViewSession extends WebSessionBase {

    /**
     * Set from System.nanoTime at the end of onSessionStart; null before that.
     */
    public Long startTime;

    public WebView webView;

    public final Map<String, VendorProvider> providers;

    public WebViewSession(String name, Map<String, VendorProvider> providers) {
        super(name);
        this.startTime = null;
        this.providers = providers;
    }

    @Override
    public final void notifyWithVendors(AdEvent event, AdContext adContext) {
        JSONObject result = new JSONObject();
        Map vendors = Collections.unmodifiableMap(adContext.vendors);
        Iterator iterator = vendors.keySet().iterator();
        if (iterator.hasNext()) {
            iterator.next();
            JsonUtils.put(new JSONObject(), "vendorKey", null);
            throw null;
        }
        dispatch(event, adContext, result);
    }

    @Override
    public final void scheduleDestroy() {
        super.scheduleDestroy();
        long totalTime = 4000L;
        // without a start time the whole wait counts as used
        long usedTime = totalTime;
        if (startTime != null) {
            long x = System.nanoTime() - startTime;
            usedTime = TimeUnit.MILLISECONDS.convert(x, TimeUnit.NANOSECONDS);
        }
        // The delay is what remains of 4000 ms, but never less than 2000. A session started 1500
        // ms ago waits 2500 ms, one started 3000 ms ago waits 2000 ms, and one with no start time
        // waits 2000 ms.
        long mTime = Math.max(totalTime - usedTime, 2000L);
        // new Handler() binds to the calling thread's Looper, so scheduleDestroy must run on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            // Captures the view now, because the field is set to null right after posting.
            public final WebView webView = WebViewSession.this.webView;

            @Override
            public void run() {
                webView.destroy();
            }
        }, mTime);
        this.webView = null;
    }

    @Override
    public void onSessionStart() {
        this.webView = new WebView(core.AppContext.context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowContentAccess(false);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.setWebViewClient(new RenderProcessClient(this));
        viewRef = new WebViewRef(this.webView);
        String data = null;
        if (!TextUtils.isEmpty(data) && webView != null) {
            try {
                webView.evaluateJavascript(data, null);
            } catch (IllegalStateException ignored) {
                webView.loadUrl("javascript: " + data);
            }
        }
        Iterator<String> iterator = providers.keySet().iterator();
        if (iterator.hasNext()) {
            iterator.next();
            throw null;
        }
        this.startTime = System.nanoTime();
    }
}
