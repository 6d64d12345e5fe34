package presenter

import android.os.Bundle
import prirelor.gmmp.ui.base.BasePresenter

/**
 * A fragment that holds a middle-generation presenter; a container passes its arguments on to
 * the presenter of its current child.
 */
interface PresenterFragment<P : BasePresenter<*>> {
    val presenter: P?

    fun setArguments(args: Bundle?)
}
