package common

import android.view.View
import android.view.ViewGroup
import app.helpers.ViewHelper

/** Inflates [layoutId] in [parent]'s context, attached to it or not. */
fun inflateLayout(parent: ViewGroup, layoutId: Int, attachToRoot: Boolean): View =
    ViewHelper.inflateLayout(parent, layoutId, attachToRoot)
