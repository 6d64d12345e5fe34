/*
 * Receives the outcome of one query-info request and records it in a shared RequestState: a
 * failure stores the error message, and a success stores the query string in its queries map under
 * key. Both paths then count down a counter shared by a batch of requests, under that counter
 * object's lock. key and serviceProviderFactory must be set before either method is called.
 */
package app.ads;

import app.callbacks3.BaseSignalCollector;

import app.helpers.GenericFieldMapper;

import app.request.RequestState;

import app.util.ServiceProviderFactory;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import java.util.HashMap;

public final class AdQueryCallback extends QueryInfoGenerationCallback {
    public String key;

    public ServiceProviderFactory serviceProviderFactory;

    @Override
    public final void onFailure(String error) {
        ServiceProviderFactory factory = this.serviceProviderFactory;
        ((RequestState) factory.service).errorMessage = error;
        GenericFieldMapper pending = (GenericFieldMapper) factory.context;
        // the last pending request runs the completion callback
        synchronized (pending) {
            // Example: a batch of two requests starts the count at 2. The first result leaves 1
            // and runs nothing, and the second leaves 0 and runs the callback.
            if (--pending.pendingCount <= 0) {
                BaseSignalCollector.SignalCallbackRunnable callback = (BaseSignalCollector.SignalCallbackRunnable) pending.callback;
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    @Override
    public final void onSuccess(QueryInfo info) {
        String query = info.getQuery();

        ServiceProviderFactory factory = this.serviceProviderFactory;
        ((HashMap) ((RequestState) factory.service).queries).put(this.key, query);
        GenericFieldMapper pending = (GenericFieldMapper) factory.context;
        // the last pending request runs the completion callback
        synchronized (pending) {
            if (--pending.pendingCount <= 0) {
                BaseSignalCollector.SignalCallbackRunnable callback = (BaseSignalCollector.SignalCallbackRunnable) pending.callback;
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }
}
