/*
 * Holds the Discogs search results list, which defaults to empty.
 */
package prirelor.gmmp.search.art.artist.discogs

data class DiscogsArtistArtResponse(val results: List<DiscogsArtistArt> = emptyList())
