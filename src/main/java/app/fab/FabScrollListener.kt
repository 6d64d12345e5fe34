package app.fab

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** Hides the floating action button while the list scrolls down and shows it again when it scrolls up. */
class FabScrollListener(private val fab: FloatingActionButton) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) {
            fab.hide()
        } else if (dy < 0) {
            fab.show()
        }
    }
}
