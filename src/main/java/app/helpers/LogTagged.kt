package app.helpers

/**
 * Something that writes to the log under its own tag. The tag defaults to the simple name of the
 * class (of the enclosing class for an anonymous one); a class may give another.
 *
 * Java implementors return LogTagged.DefaultImpls.getLogTag(this), or one of the helpers of
 * [LogTagDefaults], from their getLogTag().
 */
interface LogTagged {
    val logTag: String
        get() = LogTagDefaults.tagFor(this)

    /** The default tags, for Java callers. */
    object LogTagDefaults {
        @JvmStatic
        fun tagFor(owner: Any): String {
            var type: Class<*>? = owner.javaClass
            while (type != null) {
                val name = type.simpleName
                if (name.isNotEmpty()) return name
                type = type.enclosingClass
            }
            return owner.javaClass.name
        }

        @JvmStatic
        fun getLogTag(owner: LogTagged): String = tagFor(owner)

        @JvmStatic
        fun defaultLogTag(owner: LogTagged): String = tagFor(owner)

        @JvmStatic
        fun getDefaultLogTag(owner: LogTagged): String = tagFor(owner)

        @JvmStatic
        fun defaultTag(owner: LogTagged): String = tagFor(owner)
    }
}
