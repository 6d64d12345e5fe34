/*
 * Maps view selection preference keys to default view lists and to the view type ids offered for
 * them. viewsFor picks the defaults for a key, and viewSelectStateFor pairs those defaults with an
 * offered id list in a new ViewSelectState. Three stores are built when the object initialises,
 * each seeded with its key's defaults, and the matching properties read or replace the stored list
 * through them. Keep allViews declared above the stores: object properties initialise in
 * declaration order, and norroLixState reads allViews.
 */
package app.norrolix

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Default library views and offered view type ids for each view selection preference key.
 */
object LibraryViewRegistry {
    // Views used for any preference key without its own list.
    val allViews: List<LibraryView> = listOf(
        ResourceEncoder.createHolder(0),
        ResourceEncoder.createHolder(1),
        ResourceEncoder.createHolder(2),
        ResourceEncoder.createHolder(3),
        ResourceEncoder.createHolder(4)
    )

    // View type ids offered for keys without their own list.
    val defaultIds: List<Int> = listOf(2, 0, 1, 14, 6, 5, 16, 3, 7, 8, 11, 10, 15, 9, 4, 12)

    // Same as defaultIds with 17 added; used for the library tab views.
    val splitIds: List<Int> = listOf(2, 0, 1, 14, 6, 5, 16, 3, 7, 8, 17, 11, 10, 15, 9, 4, 12)

    // View type ids offered for the bottom navigation.
    val bottomNavIds: List<Int> = listOf(2, 0, 1, 14, 6, 5, 16, 3, 11, 10, 9, 4, 12)

    // Gson type of a list of LibraryView.
    val listViewType: Type = object : TypeToken<List<LibraryView>>() {}.type

    /**
     * Seeded with allViews, which is also what viewsFor returns for this key, since the key falls
     * to its else branch.
     */
    val norroLixState = StoredListStore("viewSelectState_norroLix", allViews)

    /**
     * Seeded with the twelve tab views from viewsFor, which start with id 17, the id only splitIds
     * offers.
     */
    val libraryTabViewsState =
        StoredListStore("viewSelectState_libraryTabViews", viewsFor("viewSelectState_libraryTabViews"))

    /**
     * Seeded with the thirteen bottom navigation views from viewsFor.
     */
    val libraryBottomNavViewsState =
        StoredListStore("viewSelectState_libraryBottomNavViews", viewsFor("viewSelectState_libraryBottomNavViews"))

    /** The stored views of each navigation mode (drawer, tabs, bottom navigation), read and written through the stores above. */
    @Suppress("UNCHECKED_CAST")
    var norroLix: List<LibraryView>
        get() = norroLixState.loadList(null) as List<LibraryView>
        set(value) = norroLixState.saveList(null, ArrayList(value))

    /**
     * The setter copies the given list into a new ArrayList before saving, and the getter casts
     * whatever loadList returns, so a stored list of another element type only fails where its
     * items are used.
     */
    @Suppress("UNCHECKED_CAST")
    var libraryTabViews: List<LibraryView>
        get() = libraryTabViewsState.loadList(null) as List<LibraryView>
        set(value) = libraryTabViewsState.saveList(null, ArrayList(value))

    @Suppress("UNCHECKED_CAST")
    var libraryBottomNavViews: List<LibraryView>
        get() = libraryBottomNavViewsState.loadList(null) as List<LibraryView>
        set(value) = libraryBottomNavViewsState.saveList(null, ArrayList(value))

    /**
     * Builds a new ViewSelectState on each call; the defaults and the offered ids come from two
     * separate when blocks, so a key added to one block also needs an entry in the other.
     */
    fun viewSelectStateFor(preferenceName: String): ViewSelectState {
        val views = viewsFor(preferenceName)
        // Keys are matched exactly and case-sensitively. For example,
        // "viewSelectState_libraryTabSplitViews" gets splitIds without 17, which are the same 16
        // ids in the same order as defaultIds. Genre and year keys are offered 0, 1, 2, 5 and 4,
        // although their defaults hold only 0, 1, 2 and 4. The effect key and any unknown key get
        // defaultIds.
        val viewTypeIds = when (preferenceName) {
            "viewSelectState_libraryBottomNavViews" -> bottomNavIds
            "viewSelectState_artistNorroLix",
            "viewSelectState_albumArtistNorroLix",
            "viewSelectState_composerNorroLix" -> listOf(2, 4)
            "viewSelectState_genreNorroLix",
            "viewSelectState_yearNorroLix" -> listOf(0, 1, 2, 5, 4)
            "viewSelectState_libraryTabSplitViews" -> splitIds.filter { it != 17 }
            "viewSelectState_libraryTabViews" -> splitIds
            else -> defaultIds
        }
        return ViewSelectState(preferenceName, views, viewTypeIds)
    }

    /**
     * Returns a freshly built list for each listed key. The effect key defaults to ids 8 and 7,
     * and every other key gets the shared allViews list.
     */
    fun viewsFor(preferenceName: String): List<LibraryView> = when (preferenceName) {
        "viewSelectState_libraryTabViews" -> listOf(
            ResourceEncoder.createHolder(17),
            ResourceEncoder.createHolder(15),
            ResourceEncoder.createHolder(0),
            ResourceEncoder.createHolder(1),
            ResourceEncoder.createHolder(2),
            ResourceEncoder.createHolder(3),
            ResourceEncoder.createHolder(4),
            ResourceEncoder.createHolder(16),
            ResourceEncoder.createHolder(10),
            ResourceEncoder.createHolder(9),
            ResourceEncoder.createHolder(8),
            ResourceEncoder.createHolder(7)
        )

        "viewSelectState_libraryTabSplitViews" -> listOf(
            ResourceEncoder.createHolder(15),
            ResourceEncoder.createHolder(0),
            ResourceEncoder.createHolder(1),
            ResourceEncoder.createHolder(2),
            ResourceEncoder.createHolder(3),
            ResourceEncoder.createHolder(4),
            ResourceEncoder.createHolder(16),
            ResourceEncoder.createHolder(10),
            ResourceEncoder.createHolder(9),
            ResourceEncoder.createHolder(8),
            ResourceEncoder.createHolder(7)
        )

        "viewSelectState_libraryBottomNavViews" -> listOf(
            ResourceEncoder.createHolder(0),
            ResourceEncoder.createHolder(1),
            ResourceEncoder.createHolder(2),
            ResourceEncoder.createHolder(3),
            ResourceEncoder.createHolder(4),
            ResourceEncoder.createHolder(10),
            ResourceEncoder.createHolder(9),
            ResourceEncoder.createHolder(16),
            ResourceEncoder.createHolder(5),
            ResourceEncoder.createHolder(12),
            ResourceEncoder.createHolder(6),
            ResourceEncoder.createHolder(14),
            ResourceEncoder.createHolder(11)
        )

        "viewSelectState_genreNorroLix",
        "viewSelectState_yearNorroLix" -> listOf(
            ResourceEncoder.createHolder(0),
            ResourceEncoder.createHolder(1),
            ResourceEncoder.createHolder(2),
            ResourceEncoder.createHolder(4)
        )

        "viewSelectState_composerNorroLix",
        "viewSelectState_artistNorroLix",
        "viewSelectState_albumArtistNorroLix" -> listOf(
            ResourceEncoder.createHolder(2),
            ResourceEncoder.createHolder(4)
        )

        "viewSelectState_effectNorroLix" -> listOf(
            ResourceEncoder.createHolder(8),
            ResourceEncoder.createHolder(7)
        )

        else -> allViews
    }
}
