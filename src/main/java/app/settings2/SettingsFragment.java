package app.settings2;

import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.LogTagged;
import app.menu.MenuActionEvent;
import app.menu.ScrollableView;
import app.ui.base.ScreenHost;
import prirelor.gmmp.ui.settings.SettingsPresenter;

import org.greenrobot.eventbus.EventBus;

/**
 * Settings preference screen. It shows the preference xml of its settings page ("RES_ID"); a
 * nested screen opens in place and goes on the presenter's stack of screens, which back pops.
 */
public final class SettingsFragment extends PreferenceFragmentCompat implements settingsview.SettingsView, LogTagged {

  /**
   * NavigationFragment reads this for back handling. It may be null, and those callers check for
   * null before using it.
   */
  public SettingsPresenter presenter;

  /** Settings search: scrolls to the preference (by key, else by position) and flashes its row. */
  @Override
  public final void scrollToPreference(int index, String key, boolean highlighted) {
    RecyclerView list = getListView();
    if (list == null) {
      return;
    }
    if (key != null) {
      scrollToPreference(key);
    } else {
      list.scrollToPosition(index);
    }
    if (highlighted) {
      list.post(() -> {
        int position = index;
        RecyclerView.Adapter adapter = list.getAdapter();
        if (key != null && adapter instanceof PreferenceGroup.PreferencePositionCallback) {
          position = ((PreferenceGroup.PreferencePositionCallback) adapter).getPreferenceAdapterPosition(key);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder != null) {
          holder.itemView.setPressed(true);
          holder.itemView.postDelayed(() -> holder.itemView.setPressed(false), 600);
        }
      });
    }
  }

  /** The rows get the theme's accent (ThemedPreferenceAdapter). */
  @Override
  protected final RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
    return new ThemedPreferenceAdapter(preferenceScreen);
  }

  /** The screen is on the list now: the toolbar shows its title. */
  @Override
  protected final void onBindPreferences() {
    super.onBindPreferences();
    ScrollableView host = getToolbarHost();
    if (presenter != null && presenter.getPendingTitle() != null && host != null && host.getToolbar() != null) {
      host.getToolbar().setTitle(presenter.getPendingTitle());
    }
  }

  @Override
  public final RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
      Bundle savedInstanceState) {
    return super.onCreateRecyclerView(inflater, parent, savedInstanceState);
  }

  /** The screen that holds the toolbar: the NavigationFragment around this one. */
  @Override
  public final ScrollableView getToolbarHost() {
    Fragment parent = getParentFragment();
    return parent instanceof ScrollableView ? (ScrollableView) parent : null;
  }

  /** Shows a screen of the stack. */
  @Override
  public final void showScreen(PreferenceScreen preferenceScreen) {
    setPreferenceScreen(preferenceScreen);
  }

  /**
   * The help menu follows the screen shown (its key), and the toolbar its title; the main screen's
   * navigation host puts the back arrow (a nested screen) or none (the root) on the toolbar.
   */
  @Override
  public final void setPreferenceScreen(PreferenceScreen preferenceScreen) {
    super.setPreferenceScreen(preferenceScreen);
    if (presenter != null && preferenceScreen != null) {
      String key = preferenceScreen.getKey();
      presenter.setHelpKey(key != null ? key : "");
      CharSequence title = preferenceScreen.getTitle();
      presenter.setPendingTitle(title != null ? title.toString() : null);
    }
    ScrollableView host = getToolbarHost();
    if (host != null && getParentFragment().getView() != null) {
      EventBus.getDefault().post(new MenuActionEvent(host));
    }
  }

  /** A nested screen opens in place and goes on the presenter's stack, so back returns from it. */
  @Override
  public final boolean onPreferenceTreeClick(Preference preference) {
    if (preference instanceof PreferenceScreen && presenter != null) {
      PreferenceScreen screen = (PreferenceScreen) preference;
      presenter.getScreenStack().push(screen);
      showScreen(screen);
      return true;
    }
    return super.onPreferenceTreeClick(preference);
  }

  @Override
  public final String getLogTag() {
    return LogTagged.LogTagDefaults.getDefaultLogTag(this);
  }

  /** A destroyed screen no longer answers back or the menu through its presenter. */
  @Override
  public final void onDestroy() {
    super.onDestroy();
    presenter = null;
  }

  /**
   * The presenter (kept in a view model, so a re-created screen keeps its stack) is attached
   * before the preferences are built, so it sees the first screen.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    SettingsPresenter.PresenterFactory factory = new ViewModelProvider(this).get(SettingsPresenter.PresenterFactory.class);
    if (factory.presenter == null) {
      Bundle arguments = getArguments();
      factory.presenter = new SettingsPresenter(requireContext().getApplicationContext(), arguments != null ? arguments : new Bundle());
    }
    presenter = factory.presenter;
    presenter.setView(this);
    getLifecycle().addObserver(presenter);
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  /** The preferences of the settings page's xml resources, in order, in one screen. */
  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    Bundle arguments = getArguments();
    int[] resIds = arguments != null ? arguments.getIntArray("RES_ID") : null;
    if (resIds != null) {
      for (int resId : resIds) {
        addPreferencesFromResource(resId);
      }
    }
    PreferenceScreen screen = getPreferenceScreen();
    if (screen != null && presenter != null) {
      presenter.getScreenStack().push(screen);
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    return (presenter != null && presenter.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
  }

  @Override
  public final void postponeEnterTransition() {
    super.postponeEnterTransition();
  }

  /** The help menu (HelpMenuBehavior) and the presenter's other items. */
  @Override
  public final void createOptionsMenu(Menu menu, MenuInflater inflater) {
    if (presenter != null) {
      presenter.createOptionsMenu(menu, inflater);
    }
  }

  /** The transition of the screen around this one waits for this content too. */
  @Override
  public final void startPostponedEnterTransition() {
    super.startPostponedEnterTransition();
    Fragment parent = getParentFragment();
    if (parent instanceof ScreenHost) {
      ((ScreenHost) parent).startPostponedEnterTransition();
    }
  }

  /** The list goes with the view; the presenter keeps the stack of screens for the next one. */
  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public final MenuInflater getMenuInflater() {
    return requireActivity().getMenuInflater();
  }

  @Override
  public final Size getScreenSize() {
    return new Size(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
  }

  /** The screen on top is shown again. */
  @Override
  public final void refreshContent() {
    PreferenceScreen screen = getPreferenceScreen();
    if (screen != null && getListView() != null && getListView().getAdapter() != null) {
      getListView().getAdapter().notifyDataSetChanged();
    }
  }
}
