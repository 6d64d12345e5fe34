/*
 * Reacts to the start of an observed lifecycle. When the host has no fragment tag it resets the
 * menu through the default EventBus, then it refreshes the presenter's screen if one is attached.
 */
package app.container;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.event.MenuResetEvent;
import app.list.ListItem;
import app.ui.base.HostedPresenter;
import app.ui.base.ScreenHost;
import org.greenrobot.eventbus.EventBus;

public final class MenuLifecycleObserver implements ListItem, LifecycleObserver {

    public final HostedPresenter<?> fragment;
    public final MenuHost menuHost;
    public final ViewStateOwner stateOwner;

    public MenuLifecycleObserver(HostedPresenter<?> fragment, MenuHost menuHost, ViewStateOwner stateOwner) {

        this.fragment = fragment;
        this.menuHost = menuHost;
        this.stateOwner = stateOwner;
    }

    @Override
    public final void destroy() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onChildLifecycleEvent(LifecycleOwner owner) {

        // Only an empty tag triggers the reset; with any non-empty tag the menu is left as it is.
        if (this.menuHost.getFragmentTag().length() == 0) {
            EventBus.getDefault().post(new MenuResetEvent());
        }

        ScreenHost screen = this.fragment.view;
        // The refresh is skipped when the presenter currently has no view.
        if (screen != null) {
            screen.refreshContent();
        }
    }
}
