package details

/** The view of a details screen: its list can be scrolled and shows a loading state. */
interface DetailsView {
    fun scrollToPosition(position: Int)
    fun setLoading(loading: Boolean)
}
