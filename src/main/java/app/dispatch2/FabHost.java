/*
 * Gives any EventHost that can supply a floating action button default ways to show or hide it,
 * set its icon and wire its taps and long presses. The default methods hand off to the static
 * helpers in FabHostUtil, which look the button up through getFab and do nothing when it is null.
 * Tap and long-press streams come from RxBinding and are scoped to the host through AutoDispose,
 * so their subscriptions end with the host's scope.
 */
package app.dispatch2;

import com.jakewharton.rxbinding4.view.RxView;
import io.reactivex.rxjava3.core.Observable;

import app.functions.ActionCallback;

import app.helpers.ObservableUtils;

import app.helpers.TaskHelpers;

import app.hosts.EventHost;

import app.media2.AppHelpers;

import app.nowplaying.FabLongPressedCallback;



import kotlin.Unit;


import com.google.android.material.floatingactionbutton.FloatingActionButton;
import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;

public interface FabHost extends EventHost, FabSource {
    /**
     * Does nothing when getFab returns null.
     */
    default void setFabVisible(boolean visible) {
        FloatingActionButton fab = getFab();
        if (fab != null) {
            if (visible) {
                fab.show();
            } else {
                fab.hide();
            }
        }
    }

    default FloatingActionButton getFab() {
        return getFloatingActionButton();
    }

    default void setFabIconRes(int iconRes) {
        FabHostUtil.setFabIcon(this, iconRes);
    }

    /** Taps run [onAnimationStart], long presses [onAnimationEnd] (when given). */
    default void animateFabWith(ActionCallback onAnimationStart, FabLongPressedCallback onAnimationEnd) {
        FabHostUtil.transitionFab(this, onAnimationStart, onAnimationEnd);
    }

    final class FabHostUtil {
        // true hides the button, false shows it
        public static void setVisible(FabHost host, boolean visible) {
            FloatingActionButton fab = host.getFab();
            if (fab != null) {
                if (visible) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }
        }

        /**
         * The tap handler is bound whenever a button exists, and the long-press handler only when
         * onAnimationEnd is non-null. Each stream gets its own AutoDispose converter built from
         * the host. Each is passed to TaskHelpers.emitPair with ObservableUtils.defaultConsumer()
         * as the second consumer.
         */
        public static void transitionFab(FabHost host, ActionCallback<Unit> onAnimationStart, ActionCallback<Unit> onAnimationEnd) {
            FloatingActionButton fab = host.getFab();
            if (fab != null) {
                Observable<Unit> clicks = RxView.clicks(fab);
                AutoDisposeConverter<Unit> scopeHolder = AutoDispose.autoDisposable(host);
                TaskHelpers.emitPair(
                        ObservableUtils.toConsumer(new ActionDispatcher(onAnimationStart, 0)),
                        ObservableUtils.defaultConsumer(),
                        clicks.to(scopeHolder)
                );
                if (onAnimationEnd != null) {
                    Observable<Unit> longClicks = RxView.longClicks(fab);
                    AutoDisposeConverter<Unit> defaultScopeHolder = AutoDispose.autoDisposable(host);
                    TaskHelpers.emitPair(
                            ObservableUtils.toConsumer(new ValueDispatcher(onAnimationEnd, 0)),
                            ObservableUtils.defaultConsumer(),
                            longClicks.to(defaultScopeHolder)
                    );
                }
            }
        }

        public static void setFabIcon(FabHost host, int iconRes) {
            FloatingActionButton fab = host.getFab();
            if (fab != null) fab.setImageResource(iconRes);
        }
    }
}
