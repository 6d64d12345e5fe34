package app.emoji

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat

/**
 * Fetches the emoji font a [FontRequest] names from its font provider; TaskRunnable kind 4 turns
 * the fetched font into emoji metadata and reports it to [callback] under [lock].
 */
class FontMetadataLoader(@JvmField val context: Context, private val request: FontRequest) {
    @JvmField
    val lock = Any()

    @JvmField
    var callback: EmojiCompat.MetadataRepoLoaderCallback? = null

    /** The first font of the provider's answer; a failed or empty answer throws. */
    fun retrieveFontInfo(): FontsContractCompat.FontInfo {
        val result = FontsContractCompat.fetchFonts(context, null, request)
        if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw RuntimeException("fetchFonts failed (" + result.statusCode + ")")
        }
        val fonts = result.fonts
        if (fonts == null || fonts.isEmpty()) {
            throw RuntimeException("fetchFonts failed (empty result)")
        }
        return fonts[0]
    }

    /** Drops the callback once loading has ended, so it is told at most once. */
    fun cleanUp() {
        synchronized(lock) {
            callback = null
        }
    }
}
