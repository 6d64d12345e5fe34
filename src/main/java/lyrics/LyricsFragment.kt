package lyrics

/** The lyrics screen; its presenter is null while none is bound. */
interface LyricsFragment {
    val presenter: LyricsPresenter?
}

interface LyricsPresenter {
    val state: LyricsState
    /** The path of the track shown, null when none. */
    fun trackPath(): String?
    fun setLyrics(lyrics: String)
}

class LyricsState {
    var lyrics: String? = null
}
