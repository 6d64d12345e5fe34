package options

import optional.Preference2

/** Settings of the library tabs screen. */
object LibraryOptions {
    /** Whether "shuffle all" shows as a toolbar button (otherwise it stays in the overflow menu). */
    @JvmStatic
    val shuffleAllButton: Preference2<Boolean> by lazy { Preference2("libraryState_shuffleAllButton", false) }
}
