package app.fentebex

import app.coroutine.MediaUtils.Companion.lessOrEqualCondition
import core.AppContext
import app.player.PreferenceSupplier
import app.query.ArtistSearchColumn
import app.query.RandomAggregateField
import app.query.TrackColumn
import app.smartplaylist.ConfigElement
import app.smartplaylist.FieldRule
import app.smartplaylist.SmartPlaylist
import app.widget.Widget4x1Settings
import prirelor.gmmp.R
import optional.Preference2
import preferences.IntPreference
import preferences.StringPreference
import query.EmptyProjection
import query.Projection
import query.QueryGroupBy
import query.QueryOrderBy
import query.QueryParams
import query.QueryWhereGroup
import java.util.Calendar

class FenteBexConfig {
  private val volume by lazy { PreferenceSupplier(6).invoke() as Preference2<Float> }
  private val mode by lazy { Widget4x1Settings(6).invoke() as Preference2<Int> }
  var initialized = false
  var enabled = true

  private var playlistFilename by StringPreference("fenteBex_playlistFilename", "")
  private var initialSize by IntPreference("fenteBex_initialSize", 10)
  val upcomingTrackCount: Int by IntPreference("fenteBex_upcomingTracks", 5)

  fun createPlaylist(recentFilter: Boolean): QueryParams {
    val mode = mode.value
    // When recentFilter is set, only tracks whose LAST_PLAYED is at or before two weeks ago are
    // kept. Otherwise EmptyProjection adds no condition.
    val recentExpr: Projection =
      if (recentFilter) {
        QueryWhereGroup(
          listOf(
            lessOrEqualCondition(
              TrackColumn.LAST_PLAYED,
              Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, -2) }.timeInMillis
            )
          ),
          "AND"
        )
      } else {
        EmptyProjection()
      }

    // Only modes 1, 2 and 3 get their own query. Every other value, including 0, falls through to
    // PlaylistPresetLarge.DEFAULT.
    return when {
      mode == 3 -> {
        // tracks in random order, grouped by artist
        QueryParams(
          listOf(ArtistSearchColumn.ARTIST),
          recentExpr,
          orderBy = listOf(QueryOrderBy(RandomAggregateField(), false))
        )
          .let {
            // The outer query groups the randomly ordered inner result by artist and caps it at
            // 5000 rows.
            QueryParams(
              listOf(ArtistSearchColumn.ARTIST),
              groupBy =
                QueryGroupBy(
                  listOf(ArtistSearchColumn.ARTIST),
                ),
              limit = 5000,
              nestedFromQuery = it
            )
          }
      }
      mode == 1 -> {
        val volume = volume.value

        SmartPlaylist(
            AppContext.resources?.getString(R.string.preset_large_name) ?: "",
            limit = 5000,
            rules =
              arrayListOf<ConfigElement>(
                FieldRule(8, 3, volume.toString())
              )
          )
          .buildQuery(
            extGroupByPj = recentExpr
          )
      }
      mode == 2 -> {
        PlaylistPresetAlternate.DEFAULT.buildQuery(
          extGroupByPj = recentExpr
        )
      }
      else -> {
        PlaylistPresetLarge.DEFAULT.buildQuery(
          extGroupByPj = recentExpr
        )
      }
    }
  }

  /** Set when the shuffle mode switches to Auto DJ: the track pool is built again before the next top-up. */
  var pendingReset = false

  /** The playlist file the AUTO_DJ command was given (kept in fenteBex_playlistFilename). */
  var seed: String
    get() = playlistFilename
    set(value) {
      playlistFilename = value
    }

  /** The number of tracks an Auto DJ queue starts with. */
  val initialTrackCount: Int
    get() = initialSize

  /** The track pool is filled again when it holds fewer tracks than one start and one top-up need. */
  val trackLimit: Int
    get() = initialSize + upcomingTrackCount
}
