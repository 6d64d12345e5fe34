/*
 * Forwards every broadcast intent it receives to an RxJava emitter, so ReceiverRegistration can
 * expose broadcasts as a stream.
 */
package app.util2;

import io.reactivex.rxjava3.core.Emitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IntentForwarder extends BroadcastReceiver {
    public final Emitter<Intent> callback;

    public IntentForwarder(Emitter<Intent> callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        callback.onNext(intent);
    }
}
