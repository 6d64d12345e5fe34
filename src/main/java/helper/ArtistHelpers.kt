package helper

/** The same helpers as a9.ArtistHelpers (the presenters name them under both packages). */
typealias ArtistHelpers = a9.ArtistHelpers
