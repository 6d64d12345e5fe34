package behavior

/** See pd.FilterMetadataKey. */
typealias FilterMetadataKey = pd.FilterMetadataKey
