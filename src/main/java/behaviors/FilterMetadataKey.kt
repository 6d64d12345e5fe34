package behaviors

/** See pd.FilterMetadataKey. */
typealias FilterMetadataKey = pd.FilterMetadataKey
