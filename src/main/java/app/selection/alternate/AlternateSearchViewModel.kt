package app.selection.alternate

import android.content.Context
import app.selection.adapter.SearchViewModel

/**
 * The search screen's presenter when the alternate search setting is on
 * (app.util5.AppUtils.useAlternateSearch). It searches and shows results as SearchViewModel does.
 */
class AlternateSearchViewModel(context: Context) : SearchViewModel(context)
