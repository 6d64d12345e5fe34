/*
 * Backs up and restores the app's preferences as a Java-serialized map stored in a fixed file on
 * external storage. backupSettings writes the whole preference map with ObjectOutputStream.
 * restoreSettings reads the map through openSettingsStream, clears the current preferences and
 * rewrites each supported value, skipping a fixed set of keys. restorePreferences applies a map
 * from a stream the caller supplies on top of the current values instead of clearing them. Both
 * restore paths also push the three theme colour keys to Aesthetic, and they commit all edits with
 * one apply at the end.
 */
package app.settings3

import android.os.Environment
import app.event.MessageEvent
import app.functions.Aesthetic
import app.helpers.LogTagged
import app.helpers.putIntSet
import prirelor.gmmp.R
import settings.AppPreferences
import app.logging.logError
import app.util5.AppUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass

object SettingsBackup : LogTagged {
    /**
     * Classes that make up a stored preference map
     */
    private val settingsClasses = setOf(
            java.util.HashMap::class.java.name,
            java.util.LinkedHashMap::class.java.name,
            java.util.TreeMap::class.java.name,
            java.util.HashSet::class.java.name,
            java.util.LinkedHashSet::class.java.name,
            java.util.TreeSet::class.java.name,
            java.lang.String::class.java.name,
            java.lang.Number::class.java.name,
            java.lang.Integer::class.java.name,
            java.lang.Long::class.java.name,
            java.lang.Float::class.java.name,
            java.lang.Double::class.java.name,
            java.lang.Boolean::class.java.name)

    /**
     * Only class names in settingsClasses are resolved; any other class makes readObject throw
     * InvalidClassException before that class is loaded. The ObjectInputStream constructor reads
     * the stream header, so if it fails the file stream is closed before the exception is
     * rethrown. On success the caller owns the returned stream.
     */
    fun openSettingsStream(file: File): ObjectInputStream {
        val input = FileInputStream(file)
        try {
            return object : ObjectInputStream(input) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    if (desc.name !in settingsClasses) {
                        throw InvalidClassException(desc.name, "Unexpected class in settings file")
                    }
                    return super.resolveClass(desc)
                }
            }
        } catch (ex: Throwable) {
            input.close()
            throw ex
        }
    }

    fun backupSettings() {
        try {
            // Same fixed path that restoreSettings reads; the parent directory is created first so
            // the output stream can open.
            val outputFile = File(Environment.getExternalStorageDirectory(), "/gmmp/settings.xml")
            AppUtils.ensureParentDirectory(outputFile)

            ObjectOutputStream(FileOutputStream(outputFile)).use {
                // The whole preference map is written as one object, which restore reads back with
                // a single readObject call.
                val settings = AppPreferences.preferences().all

                it.writeObject(settings)
            }

            MessageEvent.MessageHelper.showDefaultMessage(R.string.settings_backup)
        } catch (ex: Exception) {
            MessageEvent.MessageHelper.showFormattedMessage(R.string.settings_backup)
            logError("Error backing up settings", ex)
        }
    }

    fun restoreSettings() {
        try {
            val inputFile = File(Environment.getExternalStorageDirectory(), "/gmmp/settings.xml")

            openSettingsStream(inputFile).use {
                // The unchecked cast accepts any Map; mismatched value types only show up in the
                // per-key when below, which skips the types it does not handle.
                val settings = it.readObject() as Map<String, Any?>
                val editor = AppPreferences.preferences().edit()

                // start from an empty preference set
                editor.clear()

                // Because clear() runs first, keys missing from the backup and the skipped keys
                // below are removed once apply runs.
                for (setting in settings) {
                    val key = setting.key

                    // these keys are not restored
                    if (key in listOf(
                            "scanner_lastScanTime",
                            "about_fvu",
                            "about_rdp",
                            "scanner_initialScanCompleted",
                            "about_as",
                            "about_ic")) {
                        continue
                    }

                    // Values of any other type, such as Double or null, are ignored.
                    when (val value = setting.value) {
                        is Long -> editor.putLong(key, value)
                        is Int -> editor.putInt(key, value)
                        is Float -> editor.putFloat(key, value)
                        is Boolean -> editor.putBoolean(key, value)
                        is String -> editor.putString(key, value)
                        is Set<*> -> {
                            // A set's element type is taken from its first element, so an empty
                            // set matches neither branch and is not written.
                            val elementType = value.firstOrNull()

                            when (elementType) {
                                is Int -> editor.putIntSet(key, value as Set<Int>)
                                is String -> editor.putStringSet(key, value as Set<String>)
                            }
                        }
                    }

                    // Theme colours reach Aesthetic right away, before apply. A non-Int value
                    // throws ClassCastException, and the catch below ends the restore without
                    // applying the editor.
                    when (key) {
                        "theme_colorPrimary" -> Aesthetic.setPrimaryColor(setting.value as Int?)
                        "theme_colorPrimaryDark" -> Aesthetic.setPrimaryDarkColor(setting.value as Int?)
                        "theme_colorAccent" -> Aesthetic.setAccentColor(setting.value as Int?)
                    }
                }

                // Nothing, including the clear, reaches the preferences until this single apply.
                editor.apply()
            }

            MessageEvent.MessageHelper.showDefaultMessage(R.string.settings_restore)
        } catch (ex: Exception) {
            MessageEvent.MessageHelper.showFormattedMessage(R.string.settings_restore)
            logError("Error restoring settings", ex)
        }
    }

    /**
     * Applies the stored preferences on top of the current ones; null values remove the key
     */
    @JvmStatic
    fun restorePreferences(input: ObjectInputStream) {
        // Unlike restoreSettings, this reads from any stream the caller supplies and only filters
        // classes if that stream comes from openSettingsStream. It neither clears the editor nor
        // skips any keys.
        val settings = input.readObject() as Map<String, Any?>

        val editor = AppPreferences.preferences().edit()

        for (setting in settings) {
            val key = setting.key

            if (setting.value == null) {
                editor.remove(key)

                // A removed colour key also resets the matching Aesthetic colour.
                when (key) {
                    "theme_colorPrimary" -> Aesthetic.setPrimaryColor(null)
                    "theme_colorPrimaryDark" -> Aesthetic.setPrimaryDarkColor(null)
                    "theme_colorAccent" -> Aesthetic.setAccentColor(null)
                }

                continue
            }

            // Same type mapping as restoreSettings, but a Double or an empty set leaves the
            // current value for that key untouched, since nothing was cleared.
            when (val value = setting.value) {
                is Long -> editor.putLong(key, value)
                is Int -> editor.putInt(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is String -> editor.putString(key, value)
                is Set<*> -> {
                    val elementType = value.firstOrNull()

                    when (elementType) {
                        is Int -> editor.putIntSet(key, value as Set<Int>)
                        is String -> editor.putStringSet(key, value as Set<String>)
                    }

                }
            }

            when (key) {
                "theme_colorPrimary" -> Aesthetic.setPrimaryColor(setting.value as Int?)
                "theme_colorPrimaryDark" -> Aesthetic.setPrimaryDarkColor(setting.value as Int?)
                "theme_colorAccent" -> Aesthetic.setAccentColor(setting.value as Int?)
            }
        }

        // The stream is not closed here; closing it is left to the caller.
        editor.apply()
    }
}
