package app.settings

/** A stored setting read and written through [value]. */
interface Setting<T> {
    var value: T
}
