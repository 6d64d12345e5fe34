package app.tabletgenredetails

import android.content.Context
import android.os.Bundle
import app.genredetails.GenreDetailsFragment

/** The genre details presenter of the tablet layout, where the header never uses the list layout. */
class TabletGenreDetailsPresenter(context: Context, args: Bundle) : GenreDetailsFragment(context, args) {
    override fun usesListLayout() = false
}
