package app.cast2

import optional.Preference2

/**
 * The preference a player settings state holds: the states of CastPlayer2 and PlayerStateHolder
 * are lazily built Preference2 objects.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : Any> Lazy<*>.pref(): Preference2<T> = value as Preference2<T>
