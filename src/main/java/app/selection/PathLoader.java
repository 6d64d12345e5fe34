/*
 * Contract for objects told about item changes and closing, with a shared default that subscribes
 * the loader to a flow keyed by the given data. AutoDispose ties the subscription to the owner's
 * lifecycle, so it is disposed with that scope.
 */
package app.selection;

import app.media.controls.ServiceAction;

import app.helpers.ObservableUtils;
import app.helpers.TaskHelpers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.core.Observable;
import autodispose2.ObservableSubscribeProxy;

/**
 * Loads data for a path.
 */
public interface PathLoader {
    void onItemChanged(final int position);

    default void loadItems(final AndroidLifecycleScopeProvider owner, final String data) { PathLoaderHelper.loadItemsFor(this, owner, data); }

    void onClose();

    // Static helpers for the interface's shared behaviour
    final class PathLoaderHelper {
        public static void loadItemsFor(PathLoader instance, final AndroidLifecycleScopeProvider owner, final String data) {
            final app.functions.Aesthetic store = app.functions.Aesthetic.DEFAULT;
            final Observable source = app.functions.Aesthetic.get().colorFlow("!".concat(data), null);
            // A null flow means nothing is subscribed and the loader gets no updates.
            if (source != null) {
                // Repeated equal values are dropped, and delivery moves to the main thread before
                // the lifecycle binding is applied.
                final Observable mainFlow = source.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread());
                final AutoDisposeConverter scopeBinding = AutoDispose.autoDisposable(owner);
                TaskHelpers.emitPair(ObservableUtils.consumerOf(new ServiceAction(instance)),
                        ObservableUtils.defaultErrorConsumer(),
                        (ObservableSubscribeProxy) mainFlow.to(scopeBinding));
            }
        }
    }
}
