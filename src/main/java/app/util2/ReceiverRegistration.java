package app.util2;




import app.actions.ResourceUtils;



import app.util3.DebugLog;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Cancellable;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The source of a stream of the broadcasts matching filter (an IntentFilter), received on context
 * (a Context): the receiver is registered on subscription and unregistered when it ends.
 */
public final class ReceiverRegistration implements ObservableOnSubscribe<Intent>, FlowableOnSubscribe<Intent> {
    public final Object context;
    public final Object filter;

    public ReceiverRegistration(Object context, Object filter) {
        this.context = context;
        this.filter = filter;
    }

    // Registers a receiver that forwards intents to the emitter and unregisters it when the emitter is disposed.
    @Override
    public void subscribe(ObservableEmitter<Intent> emitter) {
        emitter.setCancellable(register(emitter));
    }

    @Override
    public void subscribe(FlowableEmitter<Intent> emitter) {
        emitter.setCancellable(register(emitter));
    }

    private Cancellable register(Emitter<Intent> emitter) {
        Context context = (Context) this.context;
        final IntentForwarder intentForwarder = new IntentForwarder(emitter);
        IntentFilter intentFilter = (IntentFilter) filter;
        // A failed registration is only logged. The disposable below is still installed on the
        // emitter.
        try {
            // API 34 and above register the receiver as exported. Older levels pass flag value 3
            // (exported, visible to instant apps).
            if (ResourceUtils.isAtLeastSdk(34)) {
                ContextCompat.registerReceiver(context, intentForwarder, intentFilter, ContextCompat.RECEIVER_EXPORTED);
            } else {
                ContextCompat.registerReceiver(context, intentForwarder, intentFilter, 3);
            }
        } catch (Throwable th) {
            DebugLog.error("safeRun", th.getMessage(), th);
        }
        // Unregistering is tied to disposal of the emitter, so the receiver stays registered until
        // the subscription ends.
        return () -> context.unregisterReceiver(intentForwarder);
    }
}
