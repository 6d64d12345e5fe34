/*
 * Turns java.util.logging messages into Android log entries for EventBus, expands file nodes into
 * one flat list of media items, and builds a PriorityPolicy with a config for each Priority. The
 * companion object holds static helpers that need no instance. Command ids are translated by
 * parallel lookups: getCommandAction, getKeyFromCommand and getCommandIcon switch on the id, while
 * getCommandName and getCommandLabel read two resource string arrays that must stay aligned by
 * position. The only shared state is AppContext.resources, which the command-name helpers read on
 * every call. The rest are independent utilities for paging extras, reflection, intents, results,
 * searching, hashing and XML.
 */
package app.dispatch3

import app.coroutine.CompletedFailure
import app.event2.Priority
import app.files.FileEntry
import app.files.LocalFile as FileNode
import app.helpers.ItemSorter
import app.helpers.MediaQueries as LibraryUtils
import app.norrolix.ResourceEncoder
import app.support.ErrorLogger
import core.AppContext
import prirelor.gmmp.R
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import storage.DataInitializer
import storage.UpdateBlock
import scheduler.JobPolicy
import scheduler.PriorityConfig
import scheduler.PriorityPolicy
import changelog.ChangeLogUtils
import java.io.IOException
import java.lang.reflect.Modifier
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.logging.Level
import bytes.SegmentedData
import media.playlist.Playlist as PlaylistHelper
import collections.MapBuilder
import function.Transformer
import javax.inject.Provider as ValueProvider
import org.greenrobot.eventbus.Logger as EventLogger
import org.xmlpull.v1.XmlSerializer

/**
 * One instance acts as an EventBus logger, a list transformer and a value provider, and keeps no
 * fields, so the three roles never affect each other.
 */
class MediaHelpers : EventLogger, Transformer<Any?, Any?>, ValueProvider<Any?> {
    override fun log(level: Level?, msg: String) {
        // Messages at Level.OFF are dropped; every other level is mapped by toAndroidPriority and
        // logged under the fixed tag EventBus.
        if (level !== Level.OFF) android.util.Log.println(toAndroidPriority(level), "EventBus", msg)
    }

    override fun apply(p: Any?): Any? {
        // The input must be a List of FileNode; the cast is unchecked, so a wrong element type
        // only fails later, inside the loop.
        val inputList = p as List<FileNode>
        val outputList: MutableList<Any?> = ArrayList()

        for (_file in inputList) {
            val items: List<*>
            // A FileEntry whose kind is 1 is loaded as a playlist and contributes its entries. Any
            // other node has its audio files listed and sorted, with sort mode 9 and false as the
            // last argument.
            if (_file is FileEntry && _file.getKind() == 1) {
                val helper = PlaylistHelper(_file)
                helper.loadPlaylist()
                items = helper.entries
            } else {
                items = ItemSorter.sortMedia(9, null, LibraryUtils.listAudioFiles(_file), false)
            }
            // Items are appended in input order, so the result is one flat list rather than a list
            // per file.
            outputList.addAll(items)
        }
        return outputList
    }

    override fun log(level: Level?, msg: String, exception: Throwable) {
        // Same level mapping as the two-argument overload, with the exception's stack trace added
        // on a new line after the message.
        if (level !== Level.OFF) android.util.Log.println(toAndroidPriority(level), "EventBus", StringBuilder(msg.toString() + "\n").append(Log.getStackTraceString(exception)).toString())
    }

    override fun get(): Any? {
        val encoder = ResourceEncoder()
        val buffer: HashMap<Priority, PriorityConfig> = HashMap<Priority, PriorityConfig>()
        val flags = Collections.emptySet<JobPolicy.Constraint>()
        if (flags == null) {
            ErrorLogger.logNullFailure("Null flags")
            return null
        }
        // DEFAULT and HIGHEST share the upper value 86_400_000 and the same empty constraint set,
        // and differ only in the first value: 30_000 against 1_000.
        buffer.put(Priority.DEFAULT, PriorityConfig(30_000L, 86_400_000L, flags))
        buffer.put(Priority.HIGHEST, PriorityConfig(1_000L, 86_400_000L, flags))
        // VERY_LOW uses 86_400_000 for both values and is the only priority that carries the
        // DEVICE_IDLE constraint.
        val idleFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(JobPolicy.Constraint.DEVICE_IDLE)))
        if (idleFlags == null) {
            ErrorLogger.logNullFailure("Null flags")
            return null
        }
        buffer.put(Priority.VERY_LOW, PriorityConfig(86_400_000L, 86_400_000L, idleFlags))
        // Every Priority constant needs a config. Three are put here, so if the enum gains a
        // fourth value the method returns null instead of a partial policy.
        if (buffer.keys.size < Priority.values().size) {
            ErrorLogger.logFailure("Not all priorities have been configured")
            return null
        }
        HashMap<Any?, Any?>()
        return PriorityPolicy(encoder, buffer)
    }

    companion object {
        /**
         * Runs an update on [initializer] that collects cleanup actions, then runs every collected
         * cleanup. The first cleanup failure is rethrown with later ones added as suppressed.
         */
        @JvmStatic
        suspend fun runUpdateWithCleanups(items: List<*>, initializer: DataInitializer) {
            // The UpdateBlock gets this list so that cleanup actions can be registered while the
            // update runs; they only run after update returns, in the order they were added.
            val cleanUps = ArrayList<suspend () -> Unit>()
            initializer.update(UpdateBlock(items, cleanUps, null))
            var failure: Throwable? = null
            for (cleanUp in cleanUps) {
                try {
                    // A failing cleanup does not stop the loop, so each later cleanup still runs
                    // before any failure is thrown.
                    cleanUp()
                } catch (e: Throwable) {
                    if (failure == null) {
                        failure = e
                    } else {
                        failure.addSuppressed(e)
                    }
                }
            }
            if (failure != null) {
                throw failure
            }
        }

        /**
         * Returns true if both bundles request the same page and page size; a missing bundle
         * matches one without paging extras.
         */
        @JvmStatic
        fun hasSamePageOptions(options: Bundle?, otherOptions: Bundle?): Boolean {
            // The same reference, including two nulls, matches at once. When only one bundle is
            // null, the other must lack both PAGE and PAGE_SIZE, which read as -1. For example,
            // null against a bundle with PAGE=0 gives false.
            return options === otherOptions || (if (options == null) {
                otherOptions!!.getInt("android.media.browse.extra.PAGE", -1) == -1
                        && otherOptions.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1
            } else if (otherOptions == null) {
                options.getInt("android.media.browse.extra.PAGE", -1) == -1
                        && options.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1
            } else {
                // Both extras must match, and a missing key counts as -1 on either side, so a
                // bundle without PAGE equals one with PAGE set to -1.
                options.getInt("android.media.browse.extra.PAGE", -1) ==
                        otherOptions.getInt("android.media.browse.extra.PAGE", -1)
                        && options.getInt("android.media.browse.extra.PAGE_SIZE", -1) ==
                        otherOptions.getInt("android.media.browse.extra.PAGE_SIZE", -1)
            })
        }

        /**
         * Creates a [ViewModel] through the public no-argument constructor of [c].
         */
        @JvmStatic
        fun createViewModel(c: Class<*>): ViewModel? {
            // Only a declared constructor with no parameters is used; a class without one is
            // logged and yields null.
            val declaredConstructor = try {
                c.getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                ErrorLogger.logCauseFailure("Cannot create an instance of ", c, e)
                return null
            }
            // A constructor that exists but is not public skips instantiation and falls through to
            // logClassFailure below.
            if (Modifier.isPublic(declaredConstructor.modifiers)) {
                try {
                    return declaredConstructor.newInstance() as ViewModel
                } catch (e: InstantiationException) {
                    ErrorLogger.logCauseFailure("Cannot create an instance of ", c, e)
                    return null
                } catch (e: IllegalAccessException) {
                    ErrorLogger.logCauseFailure("Cannot create an instance of ", c, e)
                    return null
                }
            }
            ErrorLogger.logClassFailure("Cannot create an instance of ", c)
            return null
        }

        /**
         * Returns the name of the given command from the command name string array.
         */
        @JvmStatic
        fun getCommandName(c: Int): String {
            // The position comes from keytags_alt_keys, so keytags must list its names in the same
            // order as that array lists command ids.
            val cmdStrings = if (AppContext.resources != null) AppContext.resources!!.getStringArray(R.array.keytags) else arrayOf()
            return cmdStrings[findCommandPosition(c)]
        }

        /**
         * Returns the name of the command that the given button action runs (the inverse of
         * getKeyFromCommand), or the name of -1 for an action that runs no command.
         */
        @JvmStatic
        fun getCommandLabel(action: Int): String {
            val commandIds = if (AppContext.resources != null) AppContext.resources!!.getStringArray(R.array.keytags_alt_keys) else arrayOf()
            // Each alt-key entry is parsed as an int command id, and the first one whose key
            // equals the action is used. For example, action 9 finds command 3, because
            // getKeyFromCommand(3) is 9. With no match, -1 is passed on, which resolves to
            // position 0 unless -1 is in the array.
            return getCommandName(commandIds.map { it.toInt() }.firstOrNull { getKeyFromCommand(it) == action } ?: -1)
        }

        /**
         * Returns the position of the given command id in the command id string array,
         * or 0 if not found
         */
        @JvmStatic
        fun findCommandPosition(c: Int): Int {
            val possibleKeys = if (AppContext.resources != null) AppContext.resources!!.getStringArray(R.array.keytags_alt_keys) else arrayOf()
            val keys: MutableList<Pair<Int, Int>> = ArrayList<Pair<Int, Int>>(possibleKeys.size)
            for (i in possibleKeys.indices) {
                // Each pair maps a command id to its index; an entry that is not a number makes
                // toInt throw NumberFormatException.
                keys.add(Pair(possibleKeys[i].toInt(), i))
            }
            // An unknown id falls back to position 0, so getCommandName returns the first name
            // instead of failing.
            return MapBuilder.toMap<Int, Int>(keys)[c] ?: 0
        }

        @JvmStatic
        fun toAndroidPriority(level: Level?): Int {
            // Levels below INFO become VERBOSE if also below FINE, else DEBUG; so FINER gives
            // VERBOSE and CONFIG gives DEBUG. INFO gives INFO, WARNING gives WARN, and SEVERE or
            // higher gives ERROR.
            val levelValue = level!!.intValue()

            if (levelValue < Level.INFO.intValue()) {
                return if (levelValue < Level.FINE.intValue()) {
                    android.util.Log.VERBOSE
                } else {
                    android.util.Log.DEBUG
                }
            }
            if (levelValue < Level.WARNING.intValue()) {
                return android.util.Log.INFO
            }
            if (levelValue < Level.SEVERE.intValue()) {
                return android.util.Log.WARN
            }
            return android.util.Log.ERROR
        }

        @JvmStatic
        fun getCommandAction(c: Int): String {
            // Covers the same command ids as getKeyFromCommand. Any other id yields an empty
            // string rather than null.
            return when (c) {
                0 -> "prirelor.gmmp.command.STOP"
                500 -> "prirelor.gmmp.command.PLAY_SHUFFLED"
                3 -> "prirelor.gmmp.command.PLAYPAUSE"
                4 -> "prirelor.gmmp.command.NEXT"
                5 -> "prirelor.gmmp.command.PREV"
                6 -> "prirelor.gmmp.command.FASTFORWARD"
                7 -> "prirelor.gmmp.command.REWIND"
                14 -> "prirelor.gmmp.command.NEXT_ALBUM_BY_ARTIST"
                15 -> "prirelor.gmmp.command.PREV_ALBUM_BY_ARTIST"
                100 -> "prirelor.gmmp.command.STOP_AFTER_CURRENT"
                101 -> "prirelor.gmmp.command.CLEAR_QUEUE"
                200 -> "prirelor.gmmp.command.TOGGLE_SHUFFLE"
                201 -> "prirelor.gmmp.command.TOGGLE_REPEAT"
                301 -> "prirelor.gmmp.command.RATING_UP"
                302 -> "prirelor.gmmp.command.RATING_DOWN"
                9 -> "prirelor.gmmp.command.NEXT_ALBUM"
                10 -> "prirelor.gmmp.command.PREV_ALBUM"
                11 -> "prirelor.gmmp.command.NEXT_FOLDER"
                12 -> "prirelor.gmmp.command.PREV_FOLDER"
                50 -> "prirelor.gmmp.command.RANDOM_ALBUM"
                51 -> "prirelor.gmmp.command.RANDOM_TRACK"
                52 -> "prirelor.gmmp.command.RANDOM_TRACK_FROM_QUEUE"
                203 -> "prirelor.gmmp.command.SHUFFLE_QUEUE"
                204 -> "prirelor.gmmp.command.AUTO_DJ"
                205 -> "prirelor.gmmp.command.SHUFFLE_ALBUMS"
                else -> ""
            }
        }

        @JvmStatic
        fun getCommandIcon(commandId: Int): Int {
            return when (commandId) {
                // Play/pause gets its own drawable. Every other id is looked up by its key, so an
                // unknown id passes -1 to getIconResourceId.
                3 -> R.drawable.ic_play_pause
                else -> ChangeLogUtils.getIconResourceId(getKeyFromCommand(commandId))
            }
        }

        /**
         * Returns the value associated with the given command id, or -1 if there is none
         */
        @JvmStatic
        fun getKeyFromCommand(commandId: Int): Int {
            // getCommandLabel inverts this table, so each key must stay unique among the commands
            // listed here. For example, command 4 gives key 0 and command 5 gives key 1.
            return when (commandId) {
                0 -> 56
                500 -> 51
                3 -> 9
                4 -> 0
                5 -> 1
                6 -> 7
                7 -> 8
                14 -> 46
                15 -> 47
                100 -> 16
                101 -> 39
                200 -> 5
                201 -> 6
                301 -> 34
                302 -> 35
                9 -> 48
                10 -> 49
                11 -> 2
                12 -> 3
                50 -> 18
                51 -> 24
                52 -> 33
                203 -> 25
                204 -> 26
                205 -> 52
                else -> -1
            }
        }

        /**
         * Opens the play store on the page for this app. Tries the shallow way first, which will open in the Play Store app, if it exists, and falls back to a generic browser intent, if not.
         */
        @JvmStatic
        fun openPlayStore(activity: FragmentActivity?) {
            // A null activity makes the call a no-op, so callers can pass an activity that may
            // already be gone.
            if (activity == null) {
                return
            }
            val appPackage = activity.packageName
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage"))
                // NEW_TASK with RESET_TASK_IF_NEEDED opens the store page in its own task instead
                // of on top of this app's back stack.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                activity.startActivity(intent)
            } catch (anfe: ActivityNotFoundException) {
                // Reached only when no activity handles the market scheme; the same details page
                // is then opened over https.
                val intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackage"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                activity.startActivity(intent)
            }
        }

        /**
         * Appends `newItem` to `existing`. If `existing` is null, the method returns the new item.
         * If `existing` is an ArrayList, the item is added to that list.
         * For all other types of `existing`, a new list is created containing `existing` and `newItem`.
         */
        @JvmStatic
        fun appendItem(existing: Any?, newItem: Any?): Any? { // null, a, b, c, ...
            // Builds a value that is either a single item or a list. For example, null and a gives
            // a; a and b gives [a, b]; [a, b] and c adds c to that same list and returns it. Any
            // ArrayList passed as existing is treated as the accumulator and changed in place.
            if (existing == null) return newItem
            if (existing is ArrayList<*>) {
                (existing as ArrayList<Any?>).add(newItem)
                return existing
            }
            // Other values, including Lists that are not ArrayLists, are wrapped as a single
            // element in a fresh list with room for four items.
            val items: MutableList<Any?> = ArrayList(4)
            items.add(existing)
            items.add(newItem)
            return items
        }

        /**
         * If `value` is a [CompletedFailure], returns a failed result holding its cause, or `value` otherwise.
         */
        @JvmStatic
        fun <T> unwrapFailure(value: Any?): Result<T> {
            return if (value is CompletedFailure) {
                Result.failure(value.cause)
            } else {
                // Because of type erasure, the cast to T is not checked here; a wrong type only
                // fails where the caller uses the value.
                Result.success(value as T)
            }
        }

        /**
         * Binary-searches the offsets of [list] for `value + 1` and returns the matching index,
         * or the insertion point if there is no exact match.
         * @param list The data to search in
         * @param value Value to look up
         */
        @JvmStatic
        fun binarySearchIndex(list: SegmentedData, value: Int): Int {
            val key = value + 1

            var lo = 0
            // The upper bound comes from segments.size while the values come from offsets, so
            // offsets needs at least as many entries as segments.
            var hi: Int = list.segments.size - 1
            var index: Int
            while (true) {
                if (lo > hi) {
                    // A miss is stored as -(lo + 1) and decoded by inv() below, which gives lo,
                    // the insertion point. For example, offsets [0, 5, 10] and value 6 give key 7;
                    // the search ends with lo 2, so the result is 2. Value 4 gives key 5, an exact
                    // match, so the result is 1.
                    index = -lo - 1
                    break
                }
                // The unsigned shift halves the sum without turning negative if lo + hi overflows.
                val mid = (lo + hi) ushr 1
                val valueAtMid: Int = list.offsets[mid]
                if (valueAtMid < key) {
                    lo = mid + 1
                } else if (valueAtMid > key) {
                    hi = mid - 1
                } else {
                    index = mid
                    break
                }
            }
            return if (index >= 0) {
                index
            } else index.inv()
        }

        @JvmStatic
        fun murmurMix(k0: Int): Int {
            var k = k0
            // This is the 32-bit MurmurHash3 key mix: multiply by the first constant, rotate left
            // by 15, then multiply by the second. Int overflow wraps silently, as the hash
            // expects.
            k = k * -0x3361d2af
            k = java.lang.Integer.rotateLeft(k, 15)
            k = k * 0x1b873593
            return k
        }

        @JvmStatic
        fun <T> unmodifiableCopy(list: List<T>?): List<T> {
            // A null list gives an empty list. Otherwise the elements are copied first, so later
            // changes to the source list do not show through the returned view.
            return if (list == null) Collections.emptyList() else java.util.Collections.unmodifiableList(ArrayList<T>(list))
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeTextElement(serializer: XmlSerializer, tagName: String?, text: String?) {
            // The tag opens, gets its text and closes in one step, so callers emit a complete
            // element and never leave a tag open. The serializer escapes the text, so it can hold
            // markup characters.
            serializer.startTag("", tagName)
            serializer.text(text)
            serializer.endTag("", tagName)
        }
    }
}
