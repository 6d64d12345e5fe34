package progress

/** A view with a progress bar. */
interface ProgressBarView {
    fun showProgress(animate: Boolean)
    fun hideProgress()
}
