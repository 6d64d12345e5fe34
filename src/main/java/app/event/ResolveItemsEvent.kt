package app.event

/**
 * Like PlayItemsEvent, with the extra the queue action needs (for action 4 the start index) and
 * items that are looked up in the database in one batch.
 */
class ResolveItemsEvent(@JvmField val action: Int, @JvmField val items: List<*>, @JvmField val extra: Any?)
