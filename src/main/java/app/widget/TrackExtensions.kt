package app.widget

import app.media.Track2

/** The file a widget reads the track's art from (its audio file), or null when it has none. */
val Track2.artPath: String?
    get() = filePath.ifEmpty { null }

/** The text of the letter avatar a widget draws when the track has no art: its title. */
val Track2.displayName: String
    get() = name
