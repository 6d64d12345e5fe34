package app.grid

import androidx.recyclerview.widget.RecyclerView

/**
 * A screen that shows its items in one RecyclerView (list screens declare it as the
 * recyclerView property; Java reads it with getRecyclerView()).
 */
interface RecyclerHost {
    val recyclerView: RecyclerView
}
