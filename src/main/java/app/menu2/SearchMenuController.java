/*
 * Builds and handles the search-category menu. When the menu is built, it checks one item for each
 * category number stored in the search settings. Toggling an item adds or removes that item's
 * number, saves the set under the "searchState_categories" preference and reruns the current query
 * through the supplied callback. Numbers 0 to 10 map to menu ids the same way in both directions,
 * so the switch in onCreateMenu and the if-chain in onItemSelected must change together. The two
 * observer fields are disposed both when the menu is rebuilt and on destroy.
 */
package app.menu2;

import kotlin.Unit;

import prirelor.gmmp.R;
import settings.AppPreferences;

import app.helpers.LiveDataFlows;

import app.helpers.LogTagged;

import app.rx.CallbackLambdaObserver;

import kotlin.jvm.functions.Function2;

import selection.SearchSettings;

import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Iterator;
import java.util.Set;

import app.collections.ListUtils;

public final class SearchMenuController implements MenuHost, LogTagged {

    /**
     * Either subscription may be null; each one is disposed before the menu is rebuilt and again
     * on destroy.
     */
    public CallbackLambdaObserver searchDisposable;
    public CallbackLambdaObserver categoryDisposable;

    /**
     * Shared search state: this class reads the current query and the closed flag from it, and the
     * focus listener writes its focused flag.
     */
    public final SearchSettings settings;
    /**
     * Runs a search from the query text and a flag; it is invoked after each category toggle and
     * from onQuery.
     */
    public final Function2<String, Boolean, Unit> searchRepository;


    public SearchMenuController(SearchSettings settings, Function2<String, Boolean, Unit> queryRef) {
        this.settings = settings;
        this.searchRepository = queryRef;
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public boolean onCreateMenu(Menu menu, MenuInflater inflater) {
        // Drops any earlier subscriptions before inflating again, so a rebuilt menu does not keep
        // old ones alive.
        CallbackLambdaObserver disp = this.searchDisposable;
        if (disp != null) {
            disp.dispose();
        }
        CallbackLambdaObserver disp2 = this.categoryDisposable;
        if (disp2 != null) {
            disp2.dispose();
        }
        // The loop below only ever checks items and never unchecks one, so items for categories
        // absent from the stored set keep the state given in the menu resource.
        inflater.inflate(R.menu.menu_search_categories, menu);
        MenuItem item = null;
        // Check the menu item of every stored search category.
        Iterator iterator = SearchSettings.getCategories().iterator();
        while (iterator.hasNext()) {
            // Stored categories are numbers; for example, a stored 2 checks the albums item and a
            // stored 10 checks the years item.
            switch (((Number) iterator.next()).intValue()) {
                case 0:
                    item = menu.findItem(R.id.search_category_artists);
                    break;
                case 1:
                    item = menu.findItem(R.id.search_category_album_artists);
                    break;
                case 2:
                    item = menu.findItem(R.id.search_category_albums);
                    break;
                case 3:
                    item = menu.findItem(R.id.search_category_bookmarks);
                    break;
                case 4:
                    item = menu.findItem(R.id.search_category_files);
                    break;
                case 5:
                    item = menu.findItem(R.id.search_category_genres);
                    break;
                case 6:
                    item = menu.findItem(R.id.search_category_folders);
                    break;
                case 7:
                    item = menu.findItem(R.id.search_category_playlists);
                    break;
                case 8:
                    item = menu.findItem(R.id.search_category_tracks);
                    break;
                case 9:
                    item = menu.findItem(R.id.search_category_composers);
                    break;
                case 10:
                    item = menu.findItem(R.id.search_category_years);
                    break;
                // An unknown number finds no item, so it is skipped instead of causing an error.
                default:
                    item = null;
                    break;
            }
            if (item != null) {
                item.setChecked(true);
            }
        }
        return true;
    }

    @Override
    public boolean onItemSelected(MenuItem item, int itemId) {
        // Maps the tapped item back to its category number, the reverse of the table in
        // onCreateMenu; for example, the composers item gives 9.
        int category;
        if (itemId == R.id.search_category_albums) {
            category = 2;
        } else if (itemId == R.id.search_category_artists) {
            category = 0;
        } else if (itemId == R.id.search_category_album_artists) {
            category = 1;
        } else if (itemId == R.id.search_category_bookmarks) {
            category = 3;
        } else if (itemId == R.id.search_category_composers) {
            category = 9;
        } else if (itemId == R.id.search_category_genres) {
            category = 5;
        } else if (itemId == R.id.search_category_tracks) {
            category = 8;
        } else if (itemId == R.id.search_category_files) {
            category = 4;
        } else if (itemId == R.id.search_category_folders) {
            category = 6;
        } else if (itemId == R.id.search_category_playlists) {
            category = 7;
        } else if (itemId == R.id.search_category_years) {
            category = 10;
        } else {
            // Items outside the category group return false and are left to other handlers, with
            // no state changed.
            return false;
        }
        // Toggles the check mark and then reads it back, so the new state decides whether the
        // number is added or removed.
        item.setChecked(!item.isChecked());
        boolean newState = item.isChecked();
        SharedPreferences prefs = AppPreferences.getSharedPreferences();
        // Edits a set built from the stored categories; because it is a set, adding a number
        // already present or removing an absent one changes nothing.
        Set categories = ListUtils.toMutableSet(SearchSettings.getCategories());
        if (newState) {
            categories.add(category);
        } else {
            categories.remove(category);
        }

        // Saves the set as strings; apply updates the in-memory preferences at once and writes to
        // disk in the background, so the next getCategories call can see the change.
        LiveDataFlows.putStringSet(prefs.edit(), "searchState_categories", SearchSettings.toStrings(categories)).apply();

        String query = settings.query;
        Function2<String, Boolean, Unit> queryRef = searchRepository;

        // The search reruns with the flag true unless the search is closed; for example, a closed
        // search passes false with the unchanged query.
        Boolean search = !settings.closed;
        queryRef.invoke(query, search);
        return true;
    }

    /** Runs the query again with the given focus flag (the search screen calls it on changes). */
    public void onQuery(String query, boolean hasFocus) {
        searchRepository.invoke(query, hasFocus);
    }

    @Override
    public void destroy() {
        // Releases both subscriptions when the host is torn down; null fields are skipped.
        CallbackLambdaObserver disp = this.searchDisposable;
        if (disp != null) {
            disp.dispose();
        }
        CallbackLambdaObserver disp2 = this.categoryDisposable;
        if (disp2 != null) {
            disp2.dispose();
        }
    }

    @Override
    public String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }
}
