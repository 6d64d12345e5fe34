package app.util4

/** Makes a new instance on each call. */
interface InstanceFactory {
    fun create(): Any
}
