/*
 * Describes a screen that creates its own fragment; equality and hashing use only key, which
 * defaults to the class name, so two instances of one subclass match unless it overrides key.
 */
package app.nav.screens

import android.os.Bundle
import android.os.Parcelable
import app.ui.base.BaseFragment

abstract class NavigationEntry : Parcelable {

    @JvmField var arguments: Bundle = Bundle()
    val singleInstance: Boolean

    @JvmOverloads
    constructor(singleInstance: Boolean = false) {
        this.singleInstance = singleInstance
    }

    abstract fun createFragment(): BaseFragment<*>

    open fun isReusable(): Boolean
        = false

    open fun getArguments(): Bundle
        = arguments

    open val key: String
        get() = javaClass.name

    open val entryKey: String
        get() = key

    final override fun equals(other: Any?): Boolean {
        if (other !is NavigationEntry) return false
        return key == other.key
    }

    final override fun hashCode(): Int
        = key.hashCode()

    fun toFragment(): BaseFragment<*> {
        val frag = createFragment()
        // The entry stores itself under "KEY" in the same bundle it then gives the fragment.
        getArguments().putParcelable("KEY", this)
        frag.arguments = getArguments()
        return frag
    }
}
