package app.genredetails

/** The genre details screen as its presenter names it: the view contract of PresetListener. */
typealias GenreDetailsView = PresetListener
