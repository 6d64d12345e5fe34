package app.handlers

import android.content.Context
import androidx.core.text.HtmlCompat
import prirelor.gmmp.R
import tags.ChangeLogTag

/** The changelog row kinds the changelog parser knows (the set SongFilter(0) holds). */
private fun tagged(context: Context, labelRes: Int, text: String?): CharSequence =
    HtmlCompat.fromHtml("<b>" + context.getString(labelRes) + "</b> " + (text ?: ""), HtmlCompat.FROM_HTML_MODE_LEGACY)

/** <new>: a new feature. */
class PrimaryHandler : ChangeLogTag {
    override fun getName(): String = "new"

    override fun formatRow(context: Context, text: String?): CharSequence = tagged(context, R.string.changelog_new, text)
}

/** <bugfix>: a fixed fault. */
class SecondaryHandler : ChangeLogTag {
    override fun getName(): String = "bugfix"

    override fun formatRow(context: Context, text: String?): CharSequence = tagged(context, R.string.changelog_bugfix, text)
}

/** <info>: any other note. */
class FallbackHandler : ChangeLogTag {
    override fun getName(): String = "info"

    override fun formatRow(context: Context, text: String?): CharSequence = tagged(context, R.string.changelog_info, text)
}
