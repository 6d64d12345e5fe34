package app.progress

/** A screen that shows a progress bar while its list loads. */
interface ProgressView {
    fun showProgress(indeterminate: Boolean)

    fun hideProgress()
}
