package behaviorkeys

/** See pd.FilterMetadataKey. */
typealias FilterMetadataKey = pd.FilterMetadataKey
