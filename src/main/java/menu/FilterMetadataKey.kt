package menu

/** See pd.FilterMetadataKey. */
typealias FilterMetadataKey = pd.FilterMetadataKey
