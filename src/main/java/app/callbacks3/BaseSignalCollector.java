/*
 * Delivers the outcome stored in a RequestState to a SignalListener: the nested runnable turns a
 * non-empty signal map into a JSON string, otherwise reports the stored error, otherwise reports
 * an empty string.
 */
package app.callbacks3;

import common.RequestState;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseSignalCollector implements SignalCollector {

    public final class SignalCallbackRunnable implements Runnable {
        public final SignalListener listener;
        public final RequestState result;

        public SignalCallbackRunnable(SignalListener signalListener, RequestState collectSignalsForWebView) {
            this.listener = signalListener;
            this.result = collectSignalsForWebView;
        }

        @Override
        public final void run() {
            String signals;
            // A non-empty map wins even when an error is also set; the cast assumes signals is a
            // HashMap and throws ClassCastException otherwise.
            if (((HashMap) this.result.signals).size() > 0) {
                signals = new JSONObject((HashMap) this.result.signals).toString();
            } else if (this.result.error != null) {
                this.listener.onSignalsCollectionFailed(this.result.error);
                return;
            } else {
                signals = "";
            }
            this.listener.onSignalsCollected(signals);
        }
    }
}
