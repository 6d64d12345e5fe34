package app.settings;

import optional.Settings;

/**
 * Supplies a Settings instance each time provide is called.
 */
public interface SettingsProvider {

   Settings provide();

}
