package app.viewtags

/** Kept on a view under R.id.view_tag_key: the listeners told when the view is detached for good. */
class ViewTag {
    @JvmField
    val listeners: ArrayList<Listener> = ArrayList()

    fun interface Listener {
        fun onViewDetached()
    }
}
