package app.util2;

import rx.observable.FlowSource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes every received Intent unchanged to the emitter's onNext and ignores the Context.
 */
public final class IntentForwarder extends BroadcastReceiver {
    public final FlowSource.Emitter callback;

    public IntentForwarder(FlowSource.Emitter callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        callback.onNext(intent);
    }
}
