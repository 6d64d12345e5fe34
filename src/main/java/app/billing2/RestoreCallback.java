/*
 * Receives a yes or no result. On yes it starts the purchase flow for the stored SKU and token and
 * shows a message chosen by the flow's returned code. On no it shows the same message as a 0
 * result.
 */
package app.billing2;

import app.functions.Callback;
import app.event.MessageEvent;
import app.util3.DebugLog;

import android.app.Activity;

import kotlin.Unit;

public final class RestoreCallback implements Callback {
    public final BillingManager manager;
    public final Activity activity;
    public final String sku;
    public final String token;

    public RestoreCallback(BillingManager manager, Activity activity, String sku, String token) {
        this.manager = manager;
        this.activity = activity;
        this.sku = sku;
        this.token = token;
    }

    @Override
    public final Object invoke(Object o) {
        if ((Boolean) o) {
            try {
                // Only -1 and 0 show a message, and other codes show nothing. Any throwable is
                // logged under the tag safeRun instead of propagating.
                switch (manager.launchPurchaseFlow(activity, sku, token)) {
                    case -1 -> MessageEvent.MessageHelper.showMessage(2131887233);
                    case 0 -> MessageEvent.MessageHelper.showMessage(2131887050);
                }
            } catch (Throwable t) {
                DebugLog.logErrorWithCause("safeRun", t.getMessage(), t);
            }
        } else {
            MessageEvent.MessageHelper.showMessage(2131887050);
        }
        return Unit.INSTANCE;
    }
}
