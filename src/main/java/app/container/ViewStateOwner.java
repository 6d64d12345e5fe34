/*
 * Exposes the ContainerBehaviorState that a container currently holds for its view.
 */
package app.container;

public interface ViewStateOwner {

    ContainerBehaviorState getViewState();
}
