/*
 * Calling the provider returns the DataStore file datastore/<settings.name>.preferences_pb under
 * the application's filesDir.
 */
package app.datastore

import android.content.Context
import java.io.File

class PreferencesFileProvider(private val context: Context, private val settings: PreferencesSettings) : () -> File {
  override fun invoke(): File =
      File(context.applicationContext.filesDir, "datastore/${settings.name}.preferences_pb")
}
