package metadata

import app.widgets.ListItem

/** A named group of metadata line models the user may pick from. */
class MetadataCategory(val name: String, val defaultMetadataKeys: List<ListItem>)
