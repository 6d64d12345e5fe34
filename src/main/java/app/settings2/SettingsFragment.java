package app.settings2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.LogTagged;
import app.menu.ScrollableView;

/**
 * Settings preference screen. Every override here is native, so none of its behavior can be
 * followed in Java.
 */
public final class SettingsFragment extends PreferenceFragmentCompat implements SettingsView, LogTagged {

  /**
   * NavigationFragment reads this for back handling. It may be null, and those callers check for
   * null before using it.
   */
  public SettingsPresenter presenter;

  @Override
  public final native void D2(int index, String key, boolean highlighted);

  @Override
  public final native RecyclerView.Adapter G3(PreferenceScreen preferenceScreen);

  @Override
  public final native void H3();

  @Override
  public final native RecyclerView I3(LayoutInflater inflater, ViewGroup parent,
      Bundle savedInstanceState);

  @Override
  public final native ScrollableView L();

  @Override
  public final native void Z1(PreferenceScreen preferenceScreen);

  @Override
  public final native void a3(PreferenceScreen preferenceScreen);

  @Override
  public final native boolean e3(Preference preference);

  @Override
  public final native String getLogTag();

  @Override
  public final native void l2();

  @Override
  public final native void onCreate(Bundle savedInstanceState);

  @Override
  public final native boolean onOptionsItemSelected(MenuItem item);

  @Override
  public final native void postponeEnterTransition();

  @Override
  public final native void s(Menu menu, MenuInflater inflater);

  @Override
  public final native void startPostponedEnterTransition();

  @Override
  public final native void y3();
}
