package appbar

import android.view.MenuInflater
import androidx.appcompat.widget.Toolbar
import prirelor.gmmp.ui.base.BasePresenter

/** A screen with a toolbar that its presenter's menu and title go to. */
interface ToolbarHost {
    fun toolbar(): Toolbar
    fun getMenuInflater(): MenuInflater

    /** Shows the presenter's title (and subtitle) and routes the toolbar's items to it. */
    fun setup(presenter: BasePresenter<*>, showTitle: Boolean, showSubtitle: Boolean)
}
