/*
 * Finds artist images on fanart.tv for an episode in two steps. First a MusicBrainz search turns
 * the episode into an artist id, then the Retrofit service fetches the art for that id. Thumbnails
 * and backgrounds are merged into one list of ArtistArt. A missing id, a null body or a thrown
 * exception each give an empty list.
 */
package prirelor.gmmp.search.art.artist.fanarttv

import android.content.Context
import app.artistsearch.ArtistArtSearch
import app.helpers.LogTagged
import app.helpers.NetworkHelper
import app.media.ArtistArt
import app.media.Episode
import prirelor.gmmp.search.ArtServices
import app.util.AppUtils
import prirelor.gmmp.search.musicbrainz.MusicBrainzSearch

class FanArtTvArtistArtSearch(private val context: Context, private val personalKey: String = "") : ArtistArtSearch(), LogTagged {

	/**
	 * Built once per instance from the shared ArtServices factory for the fanart.tv endpoint.
	 */
	private val service: FanArtTvArtistArtService = ArtServices.create(ArtServices.FANART_TV, FanArtTvArtistArtService::class.java)

	/****************** {@link LogTagged} implementation *****************/

	override val logTag: String get() = super<LogTagged>.logTag

	/****************** {@link ArtistArtSearch} implementation **************/

	override fun isAvailable(): Boolean = NetworkHelper.isAvailable(context)

	/**
	 * Both lookups run on the calling thread, because the network call uses the synchronous
	 * execute().
	 */
	override fun searchArtist(episode: Episode): List<ArtistArt> {
		return try {
			MusicBrainzSearch(context = context).searchArtistId(episode)?.let {
				// A blank personalKey becomes null, so Retrofit leaves client_key out of the
				// request. Thumbs come before backgrounds in the result: 2 thumbs and 3
				// backgrounds give 5 items, the thumbs first.
				service.search(artistId = it, apiKey = ArtServices.credential("fanartTvApiKey"), clientKey = personalKey.takeIf { it.isNotBlank() }).execute()
						?.body()
						?.let { response ->
							response
									.let { listOf(it.artistthumb, it.artistbackground) }
									.map { res ->
										res.map { ArtistArt(it.url, "fanart.tv", "https://fanart.tv") }
									}
									.let { res ->
										res.fold(mutableListOf<ArtistArt>(), { l, i ->
											l.addAll(i);l
										})
									}
						}
			} ?: emptyList<ArtistArt>()
		} catch (ex: Exception) {
			// Any exception from either lookup is logged here, and the caller gets an empty list
			// instead.
			AppUtils.logError(this, ex.message, ex)
			emptyList()
		}
	}
}
