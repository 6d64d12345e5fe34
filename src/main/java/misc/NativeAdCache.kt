package misc

/** The native ads loaded ahead for the lists, oldest first. */
class NativeAdCache {
    val items: ArrayDeque<NativeAdCacheItem> = ArrayDeque()
}
