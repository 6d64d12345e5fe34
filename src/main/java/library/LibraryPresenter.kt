package library

/** A library screen: reloads its content and rebuilds its options menu. */
interface LibraryPresenter {
    fun reload()
    fun refreshMenu()
}
