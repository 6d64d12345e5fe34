package app.registry

/** Hands out the components a factory needs, by type. */
interface DependencyContainer {
    fun <T> get(type: Class<T>): T?
}
