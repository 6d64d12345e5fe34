/*
 * Works like a Callback with one branch per instance: caseId picks the branch in invoke, and
 * target, secondary and the argument are cast to the objects that branch needs, so a mismatched
 * combination throws ClassCastException. Branches publish equalizer clicks, refresh folder and
 * playlist views, count lyrics rows under ignored folders, update artist descriptions, set limiter
 * parameters, reload lists and upsert composers. Every branch returns Unit.
 */
package app.ui.updates

import app.functions.Callback
import androidx.sqlite.SQLiteConnection
import app.artist.ArtistDetailsFragment
import app.artist.ArtistLibraryFragment
import data.model.ComposerEntity
import app.folderbrowser.FolderFragment
import app.library.dao.ComposerDao
import app.media.Episode
import app.playlistlist.PlaylistListState
import app.playlistlist.PlaylistListViewModel
import app.scanner.ScannerJobData
import app.scanner2.ScanSettings
import app.ui.presenter.ListPresenter
import androidx.lifecycle.LifecycleOwner
import dsp.LimiterHolder
import dsp.LimiterProvider
import sections.SectionIndexer
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.equalizer.view.EqualizerBandListView
import prirelor.gmmp.ui.equalizer.view.EqualizerBandView

/**
 * Takes caseId first, unlike ActionHandler, which takes target first. Any caseId other than 0 to 6
 * runs the composer upsert.
 */
class EventHandler(private val caseId: Int, private val target: Any, private val secondary: Any) :
    Callback {

    override fun invoke(p1: Any?): Any {
        when (caseId) {
            0 -> {
                val unit = p1 as Unit

                val view = target as EqualizerBandListView
                val bandView = secondary as EqualizerBandView

                // Captures the band's index and current gain at click time into one event.
                view.gainClickPublisher.onNext(EqualizerGainClick(bandView.bandIndex, bandView.gain))

                return Unit
            }
            1 -> {
                val formats = p1 as String
                val fragment = target as FolderFragment
                val viewLifecycleOwner = secondary as LifecycleOwner
                // The list is refreshed and the observers rebound to the given lifecycle owner
                // only when updateMetadataFormats reports a change.
                if (fragment.updateMetadataFormats()) {
                    fragment.refreshCurrentList()

                    fragment.bindFolderObservers(viewLifecycleOwner)
                }

                return Unit
            }
            2 -> {
                val database = p1 as GMDatabase
                val settings = target as ScanSettings
                val data = secondary as ScannerJobData

                for (folder in settings.ignoreFolders) {
                    // Each ignored folder's count, queried with the folder plus a trailing %, is
                    // added to cleanCount; an empty ignore list leaves cleanCount unchanged.
                    val deleted = database.lyricsDao.countByPrefix("$folder%")
                    data.cleanCount += deleted
                }

                return Unit
            }
            3 -> {
                val indexer = p1 as SectionIndexer
                val presenter = target as PlaylistListState
                val fragment = secondary as PlaylistListViewModel

                // The state keeps the indexer even when the view model has no view to update.
                presenter.filter = indexer

                fragment.view?.setFilterState(indexer)

                return Unit
            }
            4 -> {
                val episodes = p1 as List<*>
                // Only the first episode's description is used; an empty list changes nothing.
                val subtitle = (episodes as List<Episode>).firstOrNull()

                if (subtitle != null) {
                    val description = subtitle.description
                    val fragment = target as ArtistDetailsFragment

                    // Artwork is reapplied only when the description changed. With no filter
                    // presenter the check passes, but the safe call does nothing.
                    if (description != fragment.requireLibraryState().description) {
                        fragment.requireLibraryState().description = subtitle.description

                        val libraryFragment = secondary as ArtistLibraryFragment
                        if (libraryFragment.filterPresenter?.shouldShowCover() != false) {
                            libraryFragment.filterPresenter
                                    ?.applyArtwork(fragment.requireLibraryState(), true)
                        }
                    }
                }

                return Unit
            }
            5 -> {
                val attackTime = p1 as Int
                val holder = target as LimiterHolder
                val provider = secondary as LimiterProvider

                // The release time comes from the provider's preference, converted to Int, and is
                // set together with the new attack time.
                holder.dspManager.setLimiterParams(attackTime, provider.releaseTimePreference.value.value.toInt())

                return Unit
            }
            6 -> {
                val shuffleOn = p1 as Boolean
                val presenter = target as ListPresenter<*, *>
                val viewLifecycleOwner = secondary as LifecycleOwner

                // Reloads the list tied to the given lifecycle owner.
                presenter.reloadList(viewLifecycleOwner)

                return Unit
            }
            else -> {
                val database = p1 as SQLiteConnection
                val composers = secondary as Array<ComposerEntity>
                val daoImpl = target as ComposerDao

                // Upserts the whole composer array through the DAO's upsert adapter on the
                // connection passed in.
                daoImpl.__upsertAdapterOfComposerEntity.handleMultiple(database, composers)
                return Unit
            }
        }
    }
}
