package app.target

import android.widget.ImageView

/** Holds the image view a loaded picture is shown in (the target of a transition). */
interface TargetHolder {
    val view: ImageView
}
