package app.registry

/** Creates a component from the components of a container. */
interface ContainerFactory {
    fun create(container: DependencyContainer): Any?
}
