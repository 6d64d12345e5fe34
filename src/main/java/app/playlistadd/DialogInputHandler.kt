/*
 * Handles the text that a user confirms in an input dialog, choosing the action by the runtime
 * type of the target. A StorageMenuHandler target gets the typed path added to its folder set. An
 * AddToPlaylistViewModel target gets an .m3u playlist written from its selected files, followed by
 * a quick scan and two events. An ErrorReportPreference target gets a report built from
 * preferences, build and signature details, then an email intent with a copy of the database
 * attached. Any other target type does nothing.
 */
package app.playlistadd

import prirelor.gmmp.R
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.preference.PreferenceManager
import app.actions.ResourceUtils
import org.greenrobot.eventbus.EventBus as EventHub
import app.event.MessageEvent
import app.event.PlaylistCreatedEvent
import app.events.EventSubscriber as EventHelper
import app.files.FileEntry
import app.media2.MediaHelpers
import app.purchase2.PurchaseManager
import app.storage2.StorageMenuHandler
import app.util4.isPackageInstalled
import app.util5.AppUtils
import com.afollestad.materialdialogs.MaterialDialog
import prirelor.gmmp.ui.settings.preference.ErrorReportPreference
import java.io.File
import app.storage.MediaPaths
import app.storage.StorageLocation
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Arrays
import media.playlist.Playlist as PlaylistFile

internal class DialogInputHandler<T>(val target: T) : (MaterialDialog, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, input: CharSequence) {
        when (target) {
            is StorageMenuHandler -> {
                // The path is made absolute and added to a set, so nulls are dropped and a
                // duplicate folder is stored once. Assigning a new set publishes the change.
                val storageState = target.listener.folderList.value
                val folderSet = storageState.value.filterNotNull().toMutableSet()
                folderSet.add(File(input.toString()).absolutePath)

                storageState.value = folderSet
            }

            is AddToPlaylistViewModel -> {
                // The input becomes the file name in the playlists folder, e.g. "Road" gives
                // "Road.m3u".
                val playlist = File(MediaPaths.pathFor(StorageLocation.PLAYLIST), "$input.m3u")
                // With no sticky selection the list is empty, and the playlist is still saved.
                val files = target.playlistHolder?.selectedFiles ?: emptyList()
                val playlistJson = PlaylistFile(FileEntry(playlist, null))

                if (!target.playlistAppend) {
                    // When not appending, this clears whatever entries the playlist object holds,
                    // so the saved file contains only the selection.
                    playlistJson.entries.clear()
                }

                playlistJson.entries.addAll(files)
                playlistJson.save()

                // Request a playlist scan
                MediaHelpers.startQuickScan(target.context, playlist.absolutePath)

                // Show message
                val message = if (target.playlistAppend) {
                    // In append mode the message reports the count; for example, 3 selected files
                    // format the string with 3.
                    ResourceUtils.getFormattedString(R.string.playlist_clear_added, files.size)
                } else {
                    ResourceUtils.getString(R.string.finished)
                }

                EventHub.getDefault().post(MessageEvent(message))

                // Posted through the helper, separately from the message sent on the default bus.
                EventHelper.post(PlaylistCreatedEvent())
            }

            is ErrorReportPreference -> {
                val preference = target
                val builder = StringBuilder()
                // The report has three sections in a fixed order: the issue text, the shared
                // preferences, and other info.
                builder.append("Issue: ").append(input.toString()).append("\n\n\n")

                builder.append("Shared Preferences:\n\n")
                val prefs = PreferenceManager.getDefaultSharedPreferences(preference.context)
                val keys = prefs.all
                val sortedKeys = keys.keys.toTypedArray()
                // Sorting the keys keeps the preference order the same from one report to the
                // next. The "install_date" key is skipped, and a null value is printed as "null".
                Arrays.sort(sortedKeys)
                for (key in sortedKeys) {
                    if (key != "install_date") {
                        builder.append(key).append(" = ").append(keys[key].toString()).append('\n')
                    }
                }

                builder.append("\nOther Info:\n\n")

                // If the package lookup fails, these defaults remain in the report. A null
                // versionName becomes "Unknown version" instead.
                var versionName = "error"
                var versionCode = -1
                val packageManager = preference.context.packageManager
                try {
                    val info = packageManager.getPackageInfo(preference.context.packageName, 0)
                    versionName = info.versionName ?: "Unknown version"
                    versionCode = info.versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    // Keeps "error" and -1 as the reported version
                }

                builder.append("GMMP Version Name: ").append(versionName)
                builder.append("\nGMMP Version Code: ").append(versionCode)
                builder.append("\nAndroid Version: ").append(Build.VERSION.RELEASE)
                builder.append("\nModel: ").append(Build.MODEL)
                builder.append("\nBrand: ").append(Build.BRAND)
                builder.append("\nProduct: ").append(Build.PRODUCT)
                builder.append("\nManufacturer: ").append(Build.MANUFACTURER)
                builder.append("\nCPU ABI: ").append(Build.CPU_ABI)
                builder.append("\nCPU ABI2: ").append(Build.CPU_ABI2).append('\n')

                try {
                    val ourSig = packageManager.getPackageInfo(preference.context.packageName, PackageManager.GET_SIGNATURES)

                    // Both signatures are listed, with the false flag, only when the unlocker
                    // package is installed and the license check fails. In every other case only
                    // this app's signature is listed, with the true flag.
                    if (isPackageInstalled(preference.context.applicationContext, "prirelor.gmmp.unlocker"))
                        if (!PurchaseManager.isGooglePlayLibraryLicenseValid(preference.context.applicationContext)) {
                            builder.append("GMMP Sig:\n")
                            builder.append(ErrorReportPreference.buildSignatureText(ourSig, false)).append('\n')
                            val unlockerSig = packageManager.getPackageInfo("prirelor.gmmp.unlocker", PackageManager.GET_SIGNATURES)
                            builder.append("Invalid Unlocker Sig:\n")
                            builder.append(ErrorReportPreference.buildSignatureText(unlockerSig, false))
                        } else {
                            builder.append("GMMP Sig: ")
                            builder.append(ErrorReportPreference.buildSignatureText(ourSig, true))
                        }
                    else {
                        builder.append("GMMP Sig: ")
                        builder.append(ErrorReportPreference.buildSignatureText(ourSig, true))
                    }

                    builder.append('\n')
                } catch (e: Exception) {
                    builder.append("Error retreiving signatures:")
                    builder.append(e.message).append('\n')
                }

                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "text/plain"
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("error-reports@support.example"))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "GMMP Error Report")
                emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString())

                // The database is copied into the external cache so that it can be shared through
                // a URI from AppUtils. Each report overwrites the previous copy. An I/O error here
                // is not caught, so the intent is not started.
                val externalFile = File(preference.context.externalCacheDir, "gmml.db")
                FileInputStream(preference.context.getDatabasePath("gmml.db")).use { inputStream ->
                    FileOutputStream(externalFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                emailIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(preference.context, externalFile))
                preference.context.startActivity(emailIntent)
            }
        }
    }
}
