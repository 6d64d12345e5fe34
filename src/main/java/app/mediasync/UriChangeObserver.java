/*
 * Turns content-change callbacks into strings pushed to uriFlow, so subscribers see which URI
 * changed. The Handler is created without a looper argument, so it binds to the constructing
 * thread's Looper, and that thread must have one.
 */
package app.mediasync;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import app.helpers.LogTagged;
import app.rx.subjects.LatestValueSubject;
import app.util3.DebugLog;

public final class UriChangeObserver extends ContentObserver implements LogTagged {
    public final Context context;
    public Cursor cursor;
    public final LatestValueSubject<String> uriFlow;

    public UriChangeObserver(final Context context) {
        super(new Handler());

        this.context = context;

        this.uriFlow = new LatestValueSubject<String>();
    }

    @Override
    public String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
        try {
            // A null URI is sent as an empty string; any throwable from emitting is logged rather
            // than propagated out of onChange.
            this.uriFlow.onNext(uri != null ? uri.toString() : "");
        } catch (Throwable e) {
            DebugLog.d("safeRun", e.getMessage(), e);
        }
    }
}
