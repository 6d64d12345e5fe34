/*
 * Declares the operations a settings screen offers: scrolling to a preference, finding the toolbar
 * host, showing a preference screen, loading preference xml and reading the current screen.
 */
package app.settings2;

import androidx.preference.PreferenceScreen;

import app.ui.base.ScreenHost;

import app.player3.OptionsMenuProvider;

import app.menu.ScrollableView;

public interface SettingsView extends ScreenHost, OptionsMenuProvider {

  void scrollToPreference(int optionIndex, String key, boolean isHighlighted);

  ScrollableView getToolbarHost();

  void showScreen(PreferenceScreen preferenceScreen);

  void addPreferencesFromResource(int index);

  PreferenceScreen getPreferenceScreen();

  void onDestroyView();
}
