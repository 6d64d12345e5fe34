package fab

import com.google.android.material.floatingactionbutton.FloatingActionButton

/** A screen with a floating action button (null while it has none). */
interface FabProvider {
    fun fab(): FloatingActionButton?
}
