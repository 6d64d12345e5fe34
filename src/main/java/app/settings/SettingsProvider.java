/*
 * Supplies a Preference object through its single method provide().
 */
package app.settings;

import optional.Preference;

public interface SettingsProvider {

   Preference provide();

}
