/*
 * Holds one creator row: its id, its display text and the metadata line saved from it.
 */
package app.metadata2

import provider.IdProvider

data class MetadataCreatorModel(@JvmField val id: Long,
                                @JvmField val display: String,
                                @JvmField val metadataLine: String) : IdProvider { override fun getId() = id }
