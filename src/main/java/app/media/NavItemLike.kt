package app.media

/**
 * An entry shown with two lines of text (a library tab in the bottom navigation, a native ad
 * row): the main text and the text under it.
 */
interface NavItemLike {
    val text: String

    val secondaryText: String

    fun getTitle(): String = text

    fun getSubtitle(): String = secondaryText
}
