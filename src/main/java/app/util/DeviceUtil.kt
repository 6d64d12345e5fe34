/*
 * Gathers app-wide helpers: resource cache and enum factories, package and store-listing checks,
 * string and reflection helpers, construction of the podcast smart playlist from preferences, and
 * a filter that rethrows fatal JVM errors. The functions share no state beyond the preferences and
 * resources they read.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import core.AppContext
import prirelor.gmmp.R
import settings.AppPreferences
import app.enums.EnumEntries
import app.helpers.DimensionResolver
import app.helpers.NonNullResourceResolver
import app.helpers.ResourceCache
import app.helpers.ResourceResolver
import app.util3.DebugLog
import app.smartplaylist.ConfigElement
import app.smartplaylist.FieldRule
import app.smartplaylist.GroupRule
import app.smartplaylist.SmartPlaylist
import java.lang.reflect.Field
import java.util.Locale
import kotlin.reflect.KClass

/**
 * Both cache factories wrap a resolver in NonNullResourceResolver with the given layoutId, and
 * they differ only in that resolver: ResourceResolver(0) here and DimensionResolver below.
 */
fun <T> createFirstCache(layoutId: Int): ResourceCache<T> = ResourceCache(
    NonNullResourceResolver(
        ResourceResolver(0),
        layoutId
    )
)
fun <T> createSecondCache(layoutId: Int): ResourceCache<T> = ResourceCache(
    NonNullResourceResolver(
        DimensionResolver(),
        layoutId
    )
)

fun <T : Enum<T>> createEnumEntries(entries: Array<T>) = EnumEntries(entries)

/**
 * The context is ignored, and the result is always 3.
 */
fun getStoreType(context: Context): Int = 3

fun Context.isPackageInstalled(packageName: String): Boolean {
    return packageManager.getInstalledPackages(0).any { packageName == it.packageName }
}

fun Context.openStoreListing(packageName: String) {
    try {
        // Because getStoreType returns 3, the else branch runs and opens the web listing; 1 would
        // open a market: URI instead.
        when (getStoreType(this)) {
            2 -> this.startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName)
                )
            )

            1 -> this.startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + packageName)
                )
            )

            else -> this.startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
                )
            )
        }
    } catch (anfe: ActivityNotFoundException) {
        // Thrown when no installed app handles the VIEW intent; it is logged and swallowed.
        DebugLog.logException(
            "DeviceUtil", anfe
        )
    }
}

/**
 * Returns only the first character, uppercased with the default locale, and drops the rest: "abc"
 * gives "A", and null or empty input gives an empty string.
 */
fun String?.capitalizeFirst(): String = (this?.firstOrNull()?.toString()?.uppercase(Locale.getDefault()) ?: "")

/**
 * Tries the names in order and returns the first declared field it finds, made accessible. It
 * searches only fields declared on the class itself, not inherited ones, and throws
 * IllegalArgumentException when none match.
 */
fun findDeclaredField(type: KClass<*>, vararg names: String): Field {
    val clazz = type.java
    for(name in names) {
        try {
            val field = clazz.getDeclaredField(name)
            field.isAccessible = true
            return field
        }
        catch (_: NoSuchFieldException) {
        }
    }
    throw IllegalArgumentException("Unable to find any of fields ${names.toList()} in ${clazz.name}")
}

/**
 * Builds the podcast smart playlist from the configured podcast paths,
 * falling back to the default podcast rules when none are configured.
 */
fun getPodcastFolderItems(): SmartPlaylist {
    val prefs = AppPreferences.preferences
    val paths: Set<String>? = prefs.getStringSet("podcast_paths", emptySet())

    // A null or empty path set falls back to a single group of two fixed podcast rules.
    if(paths.isNullOrEmpty()) {
        val elements = mutableListOf<ConfigElement>(FieldRule(5, 2, "podcast"), FieldRule(4, 4, "podcast"))
        return SmartPlaylist(
            AppContext.resources?.getString(R.string.podcasts) ?: "",
            rules = arrayListOf<ConfigElement>(GroupRule(elements, false))
        )
    }

    // Each configured path becomes its own FieldRule inside one group.
    return SmartPlaylist(
        AppContext.resources?.getString(R.string.podcasts) ?: "",
        rules = arrayListOf<ConfigElement>(GroupRule(
            paths.map { FieldRule(5, 4, it) }
                .toMutableList(), false))
    )
}

/**
 * Rethrows VirtualMachineError, ThreadDeath and LinkageError, while any other throwable returns
 * normally so the caller can handle it.
 */
fun rethrowFatal(e: Throwable) {
    when (e) {
        is VirtualMachineError -> throw e
        is ThreadDeath -> throw e
        is LinkageError -> throw e
    }
}
