package tags

import android.content.Context
import app.rows.RowData

/**
 * A kind of changelog row: the XML tag name it is written under (<new>, <bugfix>, <info>) and
 * how its text is shown.
 */
interface ChangeLogTag : RowData {
    fun getName(): String

    /** The row's text as shown in the changelog list. */
    fun formatRow(context: Context, text: String?): CharSequence
}
