/*
 * Dispatches a resource asynchronously: dispatch packs the resource, entry and callback into a
 * DispatchTask and gives it to the injected executor, so the call returns before any of that work
 * runs. The task receives this dispatcher, and through it the client, store, cache and listener
 * provider held in the fields.
 */
package app.dispatch3;

import app.scheduling.ResourceStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.cache.ResourceCache;

import app.client.ResourceClient;

import app.resource.Resource;
import app.resource.ResourceEntry;

import com.google.android.datatransport.TransportScheduleCallback;
import app.resource.ResourceRuntime;

import callback.Provider;

public final class DispatcherImpl implements Dispatcher {
    /**
     * The logger is named after ResourceRuntime rather than this class, so its output appears
     * under that name.
     */
    public static final Logger logger = Logger.getLogger(ResourceRuntime.class.getName());
    public final Executor executor;
    public final ResourceClient client;
    public final ResourceStore storage;
    public final ResourceCache cache;
    public final Provider listeners;

    public DispatcherImpl(Executor executor, ResourceClient client, ResourceStore storage, ResourceCache cache, Provider listeners) {
        this.executor = executor;
        this.client = client;
        this.storage = storage;
        this.cache = cache;
        this.listeners = listeners;
    }

    @Override
    public final void dispatch(Resource resource, ResourceEntry entry, TransportScheduleCallback listener) {
        DispatchTask task = new DispatchTask(this, resource, listener, entry);
        this.executor.execute(task);
    }
}
