package ui.library

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import ui.pager.PagerHost

/** Restores the pager's saved state and builds its pages from the stored library views. */
fun PagerHost.bindToView(savedInstanceState: Bundle?) =
    PagerHost.PagerHostHelper.restoreEntries(this, savedInstanceState)

/** Rebuilds the pages whenever the stored library views change while [owner] lives. */
fun PagerHost.attachLifecycle(owner: LifecycleOwner, onPagesChanged: () -> Unit) =
    PagerHost.PagerHostHelper.bindEntries(this, owner, onPagesChanged)
