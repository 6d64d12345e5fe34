package f9

/** The cached content of the toolbar screens changed; with true, a shown screen refreshes. */
class UpdateCacheEvent(@JvmField val bool: Any?)
