/*
 * One class filling unrelated roles, picked by the constructor: a synchronized map of cached lists
 * keyed by three classes, a completion listener that stores a string result and forwards the
 * exception, and a supplier that delegates to another. Each method casts the two Object fields to
 * its own types, so it works only on an instance built with matching values.
 */
package app.util;

import android.content.Context;

import androidx.collection.ArrayMap;
import com.bumptech.glide.util.MultiClassKey;
import java.util.function.Consumer;
import java.util.function.Supplier;
import app.tasks2.CompletionListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ServiceProviderFactory implements CompletionListener, Supplier {
    public final Object contextProvider;
    public final Object serviceProvider;

    public ServiceProviderFactory() {
        this.contextProvider = new AtomicReference<>();
        this.serviceProvider = new ArrayMap<>();
    }

    /**
     * The holder goes to serviceProvider and the callback to contextProvider, matching the casts
     * in onComplete.
     */
    public ServiceProviderFactory(AtomicReference<String> errorHolder, Consumer<Exception> errorCallback) {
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
        synchronized (((ArrayMap) this.serviceProvider)) {
            ((ArrayMap) this.serviceProvider).put(new MultiClassKey(cls, cls2, cls3), list);
        }
    }

    @Override
    public void onComplete(Exception exception, Object result) {
        // The result is stored before the callback runs, so the callback can already read it from
        // the holder.
        String value = (String) result;
        ((AtomicReference<String>) this.serviceProvider).set(value);
        ((Consumer<Exception>) this.contextProvider).accept(exception);
    }

    @Override
    public Object get() {
        // Asks the provider for a new value on every call.
        return ((Supplier) this.serviceProvider).get();
    }
}
