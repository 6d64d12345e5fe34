package events

import android.content.Intent

/** The result a screen hosted by TalleDexActivity hands back to the activity's caller. */
class ResultEvent @JvmOverloads constructor(@JvmField val resultCode: Int, @JvmField val intent: Intent? = null)
