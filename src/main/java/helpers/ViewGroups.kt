package helpers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates [layoutId] with this group as the parent, attached or not. */
fun ViewGroup.inflateLayout(layoutId: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
