package app.dispatch2

import com.google.android.material.floatingactionbutton.FloatingActionButton

/** A screen's floating action button, when its layout has one. */
interface FabSource {
    val floatingActionButton: FloatingActionButton?
}
