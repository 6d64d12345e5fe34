package app.util;

import android.content.Context;

import app.cache.CacheKey;
import app.callbacks.CallbackRegistry;
import app.connection.ConnectionConfig;
import app.connection.ConnectionManager;
import app.containers.CompactMap;
import app.context.ContextHolder;
import app.errors.ErrorHolder;
import app.inject.ServiceSupplier;
import app.providers.InstanceProvider;
import app.tasks2.CompletionListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The two fields change meaning with the constructor used. Each method casts them to the types one
 * constructor stores and throws ClassCastException otherwise.
 */
public final class ServiceProviderFactory implements CompletionListener, ServiceSupplier {
    public final Object contextProvider;
    public final Object serviceProvider;

    public ServiceProviderFactory() {
        this.contextProvider = new AtomicReference<>();
        this.serviceProvider = new CompactMap<>();
    }

    public ServiceProviderFactory(ErrorHolder errorHolder, CallbackRegistry.ErrorCallback errorCallback) {
        this.serviceProvider = errorHolder;
        this.contextProvider = errorCallback;
    }

    public ServiceProviderFactory(Object obj, Object obj2) {
        this.contextProvider = obj;
        this.serviceProvider = obj2;
    }

    public ServiceProviderFactory(File file, String[] strArr) {
        this.contextProvider = file;
        this.serviceProvider = strArr;
    }

    public void putCachedList(Class cls, Class cls2, Class cls3, List list) {
        // Locks the map itself, so writers synchronizing on the same map exclude each other.
        synchronized (((CompactMap) this.serviceProvider)) {
            ((CompactMap) this.serviceProvider).put(new CacheKey(cls, cls2, cls3), list);
        }
    }

    @Override
    public void onComplete(Exception exception, Object result) {
        // The value is stored before the callback runs, so the callback can read it.
        String value = (String) result;
        ((ErrorHolder) this.serviceProvider).value = value;
        ((CallbackRegistry.ErrorCallback) this.contextProvider).onError(exception);
    }

    @Override
    public Object get() {
        // Builds a new ConnectionManager on every call and asks the provider for the config each
        // time.
        return new ConnectionManager((Context) ((ContextHolder) this.contextProvider).context, (ConnectionConfig) ((InstanceProvider) this.serviceProvider).get());
    }
}
