package query

// The join provider of each query table, by the names QueryBuilder.resolveTable uses.
typealias TrackJoins = DependencyMapB
typealias AlbumArtistJoins = DependencyMapA
typealias AlbumJoins = DependencyMapC
typealias ArtistJoins = DependencyMapD
typealias BookmarkJoins = DependencyMapE
typealias ComposerJoins = DependencyMapF
typealias GenreJoins = DependencyMapG
