/*
 * Binder holding its service weakly, so the binder alone does not keep the service from being
 * collected.
 */
package app.util;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

public final class ServiceBinder<S> extends Binder {
    public final WeakReference<S> service;

    public ServiceBinder(S service) {
        this.service = new WeakReference<>(service);
    }
}
