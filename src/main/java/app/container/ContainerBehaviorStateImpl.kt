package app.container

internal class ContainerBehaviorStateImpl {

	var fragmentTag:String? = null

	override fun equals(other:Any?):Boolean = this === other || other is ContainerBehaviorStateImpl && fragmentTag == other.fragmentTag

	/**
	 * fragmentTag must be set before hashing; null throws NullPointerException.
	 */
	override fun hashCode():Int = fragmentTag!!.hashCode()

	override fun toString():String = "ContainerBehaviorStateImpl(fragmentTag=$fragmentTag)"
}
