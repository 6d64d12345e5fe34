/*
 * Holds the tag of the fragment a container shows, with equality and hash based only on that tag.
 */
package app.container

class ContainerBehaviorState {

	@JvmField var fragmentTag:String? = null

	override fun equals(other:Any?):Boolean = this === other || other is ContainerBehaviorState && fragmentTag == other.fragmentTag

	override fun hashCode():Int = fragmentTag!!.hashCode()

	override fun toString():String = "ContainerBehaviorState(fragmentTag=$fragmentTag)"
}
