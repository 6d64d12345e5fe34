/*
 * Menu host for the alternate search page. It inflates the main menu and reports search as always
 * enabled. When the main-menu action is chosen, it posts the page object itself as an event on the
 * default event bus.
 */
package app.menu2;

import org.greenrobot.eventbus.EventBus;


import app.helpers.LogTagged;

import app.nav.screens.SearchAltPage;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.R;

public final class MainMenuController implements MenuHost, LogTagged {

    public final SearchAltPage activity;

    public MainMenuController(SearchAltPage activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }

    @Override
    public boolean onCreateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onItemSelected(MenuItem item, int itemId) {
        if (itemId == R.id.action_main_menu) {
            // The post is scheduled on the main thread instead of being sent inline, so it runs
            // after this callback has returned.
            AndroidSchedulers.mainThread().scheduleDirect(() -> EventBus.getDefault().post(activity));
        }
        // Returns false even after handling the main-menu action, so the item is never reported as
        // consumed here.
        return false;
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }
}
