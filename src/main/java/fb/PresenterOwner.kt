package fb

/**
 * The view of a middle-generation presenter (prirelor.gmmp.ui.base.BasePresenter): a fragment or
 * view that the presenter drives. onViewReady is called when its content may be filled.
 */
interface PresenterOwner {
    fun onViewReady() {}
}
