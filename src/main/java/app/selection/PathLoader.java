package app.selection;

import app.media.controls.ServiceAction;

import app.helpers.ObservableUtils;
import helpers.RxSubscriber;

/**
 * Loads data for a path.
 */
public interface PathLoader {
    void onItemChanged(final int position);

    void loadItems(final A1.b_2 owner, final String data);

    void onClose();

    // Static helpers for the interface's shared behaviour
    final class PathLoaderHelper {
        /**
         * Loads items keyed by data and hands them to a ServiceAction for instance. The
         * subscription is bound through the binding built from owner.
         */
        public static void loadItemsFor(PathLoader instance, final A1.b_2 owner, final String data) {
            final C1.t_2 store = C1.t_2.i_3;
            // The key is data with a "!" prefix, so "abc" is looked up as "!abc".
            final L9.i source = Oa.J_2.m(C1.t_2.a_2.c(), "!".concat(data), null);
            // A null source means nothing is subscribed and no load happens.
            if (source != null) {
                final U9.u mainFlow = new U9.h_2<>(source).j(K9.a_2.a());
                final x1.c_2 scopeBinding = Ba.a_2.g(owner);
                RxSubscriber.subscribe(ObservableUtils.consumerOf(new ServiceAction(instance)),
                        ObservableUtils.errorHandler(),
                        new x1.e_2<>(mainFlow, scopeBinding.a));
            }
        }
    }
}
