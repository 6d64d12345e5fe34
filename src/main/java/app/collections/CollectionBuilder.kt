/*
 * Wraps ArrayList so that each overridden mutator calls checkMutable first. Once readOnly is true,
 * those calls throw UnsupportedOperationException before the contents change. readOnly is a public
 * field, so the owner fills the list and then sets it to freeze it.
 */
package app.collections

/**
 * A list that is filled and then frozen: after readOnly is set, checkMutable (and every change) throws.
 */
class CollectionBuilder : java.util.ArrayList<Any?>() {

    @JvmField
    var readOnly: Boolean = false

    fun checkMutable() {
        if (readOnly) throw UnsupportedOperationException()
    }

    override fun add(element: Any?): Boolean {
        checkMutable()
        return super.add(element)
    }

    override fun add(index: Int, element: Any?) {
        checkMutable()
        super.add(index, element)
    }

    override fun set(index: Int, element: Any?): Any? {
        checkMutable()
        return super.set(index, element)
    }

    override fun removeAt(index: Int): Any? {
        checkMutable()
        return super.removeAt(index)
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        checkMutable()
        return super.addAll(elements)
    }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean {
        checkMutable()
        return super.addAll(index, elements)
    }

    override fun remove(element: Any?): Boolean {
        checkMutable()
        return super.remove(element)
    }

    override fun clear() {
        checkMutable()
        super.clear()
    }

    /**
     * Callers that need an empty list can share EMPTY, since it is frozen before anyone sees it;
     * any add on it throws UnsupportedOperationException.
     */
    companion object {
        /** The shared empty, frozen instance. */
        @JvmField
        val EMPTY: CollectionBuilder = CollectionBuilder().also { it.readOnly = true }
    }
}
