package menus

/** See pd.FilterMetadataKey. */
typealias FilterMetadataKey = pd.FilterMetadataKey
