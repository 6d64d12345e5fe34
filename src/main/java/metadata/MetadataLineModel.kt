package metadata

/** A parsed metadata line template (the row model of app.widgets.ListItem: ListItem(0).parse(line, false)). */
typealias MetadataLineModel = app.widgets.ListItem
