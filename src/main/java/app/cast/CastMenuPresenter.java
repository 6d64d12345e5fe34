/*
 * Builds the cast options menu and handles taps on it. onCreateMenu inflates menu_cast and, only
 * when the provider returns a CastContext, binds the media-route button to the action_cast item
 * through CastButtonFactory and makes it visible. onItemSelected handles a tap on that item by
 * making sure a TintedMediaRouteButton action view has gone through its attach step.
 */
package app.cast;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import app.helpers.LogTagged;
import app.menu2.MenuHost;

import com.google.android.gms.cast.framework.CastButtonFactory;
import prirelor.gmmp.R;

public final class CastMenuPresenter implements MenuHost, LogTagged {
    public final Context context;
    public final CastContextProvider castContextProvider;

    public CastMenuPresenter(Context context, CastContextProvider castContextProvider) {
        this.context = context;
        this.castContextProvider = castContextProvider;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override
    public final boolean onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_cast, menu);

        // With no CastContext, no route button is set up and the item keeps whatever visibility
        // the menu resource gives it.
        if(this.castContextProvider.getCastContext() != null) {
            MenuItem mediaroute = CastButtonFactory.setUpMediaRouteButton(this.context, menu, R.id.action_cast);
            mediaroute.setVisible(true);
        }

        return true;
    }

    @Override
    public final boolean isSearchEnabled() {
        return true;
    }

    @Override
    public final boolean onItemSelected(MenuItem menuItem, int menuItemID) {
        if(menuItemID == R.id.action_cast) {
            View actionView = menuItem.getActionView();
            TintedMediaRouteButton tintedMediaRoute = (actionView instanceof TintedMediaRouteButton ? ((TintedMediaRouteButton)actionView) : null);

            if(tintedMediaRoute != null) {
                // Runs the attach callback directly when the view is not in a window; a view that
                // is already attached is left alone.
                if(!tintedMediaRoute.isAttachedToWindow()) {
                    tintedMediaRoute.onAttachedToWindow();
                }
            }
        }

        // Returns false for every item, action_cast included, so the selection is never reported
        // as consumed here.
        return false;
    }

}
