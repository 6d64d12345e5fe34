/*
 * Lets a container route options-menu creation, menu clicks, key presses and lifecycle observation
 * to its child fragments, which it finds by tag in its own FragmentManager. MenuHostDefaults holds
 * static helpers that implementers can call from the interface methods. Each helper takes the host
 * as its first argument. Each does nothing, or returns false, when the target fragment is absent
 * or lacks the needed type.
 */
package app.container;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.player3.OptionsMenuProvider;
import app.ui.base.BaseFragment;

import java.util.Iterator;

public interface MenuHost {

    FragmentManager getHostFragmentManager();

    Fragment getCurrentFragment();

    String getFragmentTag();

    void prepareMenu(String tag);

    void clearMenu();

    boolean onMenuItemSelected(String tag, MenuItem item);

    void onCreateMenu(String tag, MenuInflater menuInflater, Menu menu);

    void registerObserver(MenuLifecycleObserver menuLifecycleObserver);

    boolean onKeyEvent(int keyCode, KeyEvent keyEvent);

    final class MenuHostDefaults {

        public static Fragment findFragment(MenuHost menuHost) {

            // This looks up the host's own tag, so the result follows whatever getFragmentTag
            // returns at call time. It is null when no fragment has that tag.
            return menuHost.getHostFragmentManager().findFragmentByTag(menuHost.getFragmentTag());
        }

        public static boolean dispatchKeyEvent(MenuHost menuHost, int i, KeyEvent keyEvent) {

            // Key events go only to the current fragment, and only if it is a BaseFragment;
            // otherwise the method returns false and the event stays unhandled.
            Fragment currentFragment = menuHost.getCurrentFragment();
            BaseFragment baseFragment = null;
            if ( currentFragment instanceof BaseFragment ) {
                baseFragment = (BaseFragment) currentFragment;
            }
            if (baseFragment != null) {
                return baseFragment.handleKeyDown(i, keyEvent);
            }
            return false;
        }

        public static boolean dispatchMenuItem(MenuHost menuHost, String str, MenuItem menuItem) {

            FragmentManager fragmentManager = menuHost.getHostFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(str);
            if (fragment != null) {
                return fragment.onOptionsItemSelected(menuItem);
            }
            return false;
        }

        public static void inflateMenu(MenuHost menuHost, String str, MenuInflater menuInflater, Menu menu) {

            FragmentManager fragmentManager = menuHost.getHostFragmentManager();

            Fragment fragment = fragmentManager.findFragmentByTag(str);
            if (fragment != null) {
                // prepareMenu runs whenever the tagged fragment exists, even if that fragment is
                // not an OptionsMenuProvider and so adds no items.
                menuHost.prepareMenu(str);

                OptionsMenuProvider optionsMenuProvider = null;
                if (fragment instanceof OptionsMenuProvider) {
                    optionsMenuProvider = (OptionsMenuProvider) fragment;
                }
                if (optionsMenuProvider != null) {
                    optionsMenuProvider.createOptionsMenu(menu, menuInflater);
                }
            }
        }

        public static void registerLifecycleObservers(MenuHost menuHost, MenuLifecycleObserver menuLifecycleObserver) {

            // The same observer is attached to each fragment present now; fragments added later
            // need another call.
            Iterator<Fragment> it = menuHost.getHostFragmentManager().getFragments().iterator();
            while (it.hasNext()) {
                it.next().getLifecycle().addObserver(menuLifecycleObserver);
            }
        }
    }
}
