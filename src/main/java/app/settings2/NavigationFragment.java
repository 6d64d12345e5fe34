/*
 * Hosts the settings screens under a toolbar. It creates a SettingsFragment as content with its
 * own arguments, and asks that child's presenter whether to show back and how to handle back
 * presses. When no SettingsFragment is found, the fragment arguments decide the back button and
 * key handling falls to the base class.
 */
package app.settings2;

import app.helpers.ToolbarInsetsListener;

import app.screen.BaseToolbarFragment;
import app.ui.base.BasePresenter;
import app.events.EventSubscriber;
import app.callbacks2.MultiCallback;
import app.menu.MenuListener;
import prirelor.gmmp.ui.settings.SettingsPresenter;

import androidx.core.view.ViewCompat;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import app.container.MenuHost;

import java.util.WeakHashMap;

public final class NavigationFragment extends BaseToolbarFragment {

  public static final int INITIAL_STATE;

  static {
    INITIAL_STATE = 0;
  }

  @Override
  public final Fragment createContentFragment() {
    Fragment fragment = new SettingsFragment();
    fragment.setArguments(this.getArguments());
    return fragment;
  }

  /**
   * The title follows the preference screen on display (SettingsFragment sets it from the
   * presenter's pending title), so there is nothing to set up here.
   */
  @Override
  public final void setupToolbar() {
  }

  @Override
  public final boolean isBackHidden() {
    // Back is shown for a stack deeper than the root, or, when the back stack is disabled, as the
    // presenter's showBack says. For example, a stack of 2 screens shows back and a stack of 1
    // does not.
    Fragment fragment = MenuHost.MenuHostDefaults.findFragment(this);
    SettingsFragment settingsFragment = fragment instanceof SettingsFragment
        ? (SettingsFragment) fragment
        : null;
    boolean showBack = false;

    if (settingsFragment != null) {
      SettingsPresenter presenter = settingsFragment.presenter;
      if (presenter != null) {
        if (!presenter.backStackEnabled) {
          showBack = presenter.showBack;
        } else if (presenter.backStack.size() > 1) {
          showBack = true;
        }
      }
    } else {
      // Without a settings child: bottom-navigation screens hide back, other screens follow
      // showBack, and missing arguments show back.
      Bundle arguments = this.getArguments();

      if (arguments != null) {
        if (!arguments.getBoolean("bottomNav", false)) {
          showBack = arguments.getBoolean("showBack");
        }
      } else {
        showBack = true;
      }
    }

    // The method answers whether back is hidden, hence the negation.
    return !showBack;
  }

  @Override
  public final boolean handleKeyDown(int keyCode, KeyEvent event) {
    Fragment found = this.getChildFragmentManager().findFragmentByTag(this.getFragmentTag());
    SettingsFragment fragment = found instanceof SettingsFragment
        ? (SettingsFragment) found
        : null;

    if (fragment != null) {
      // Back returns the presenter's navigateBack result. Any other key, or back without a
      // presenter, reports not handled.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        SettingsPresenter presenter = fragment.presenter;
        if (presenter != null) {
          return presenter.navigateBack();
        }
      }

      return false;
    } else {
      return super.handleKeyDown(keyCode, event);
    }
  }

  @Override
  public final void attachMenuHost(BasePresenter<?> presenter, boolean hideBottomNav,
      boolean hideAppBarLayout) {
    // The toolbar gets the window-insets listener only when the bottom navigation is shown.
    if (!hideBottomNav) {
      Toolbar view = this.getToolbar();
      ToolbarInsetsListener insetsListener = new ToolbarInsetsListener(view);
      ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener);
    }

    if (hideAppBarLayout) {
      ViewGroup.LayoutParams layoutParams = this.getToolbarScrollView().getLayoutParams();
      AppBarLayout.LayoutParams appBarLayoutParams = layoutParams instanceof AppBarLayout.LayoutParams
          ? (AppBarLayout.LayoutParams) layoutParams
          : null;
      if (appBarLayoutParams != null) {
        // Scroll flags of 0 keep the toolbar from scrolling away with the content.
        appBarLayoutParams.setScrollFlags(0);
      }
    }

    // Menu clicks go through MultiCallback with this fragment, and a MenuListener for it is
    // registered for events.
    this.getToolbar().setOnMenuItemClickListener(new MultiCallback(this, 4));
    EventSubscriber.EventSubscriberRegistry.register(new MenuListener(this));
  }

  @Override
  public final boolean isBusy() {
    Fragment found = this.getChildFragmentManager().findFragmentByTag(this.getFragmentTag());
    SettingsFragment fragment = found instanceof SettingsFragment
        ? (SettingsFragment) found
        : null;

    if (fragment != null) {
      SettingsPresenter presenter = fragment.presenter;
      if (presenter != null) {
        // Asking whether the screen is busy calls navigateBack on the presenter and returns its
        // result.
        return presenter.navigateBack();
      }
    }

    return false;
  }
}
