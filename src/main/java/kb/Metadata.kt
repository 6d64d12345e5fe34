package kb

/** See simple.MetadataState. */
typealias MetadataState = simple.MetadataState

/** See simple.MetadataView. */
typealias MetadataView<T> = simple.MetadataView<T>
