/*
 * Backs a tag editing screen. It picks an edit mode from the arguments, takes tracks and any
 * preset tags from a sticky event, and otherwise reads the first track's file tags to build the
 * field list and choose the layout. When behaviors pause, the fields are written into the view,
 * and a matching sticky art pick becomes the new album art. Saving reads each field's text back
 * from the view and queues WorkManager chains: per-batch database updates, then per-batch file
 * writes, then a cleanup worker, with album art steps between them when art was chosen. The mode
 * number drives the field list, the layout, editability and the choice of database worker.
 */
package prirelor.gmmp.ui.tag

import android.content.Context
import android.os.Bundle

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import a9.albumArtistOf
import a9.eq
import app.logging.logDebug
import app.logging.logInfo
import app.logging.logWarning

import ab.ArtInput

import app.ui.base.PresenterViewModel as PresenterFactoryBase

import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.ui.base.BasePresenter
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.transition.TransitionBehavior
import prirelor.gmmp.work.tag.TagAlbumArtDbUpdateWorker
import prirelor.gmmp.work.tag.TagAlbumArtistDbUpdateWorker
import prirelor.gmmp.work.tag.TagAlbumDbUpdateWorker
import prirelor.gmmp.work.tag.TagArtistDbUpdateWorker
import prirelor.gmmp.work.tag.TagComposerDbUpdateWorker
import prirelor.gmmp.work.tag.TagDbCleanupWorker
import prirelor.gmmp.work.tag.TagEditWorker
import prirelor.gmmp.work.tag.TagFolderDbUpdateWorker
import prirelor.gmmp.work.tag.TagGenreDbUpdateWorker
import prirelor.gmmp.work.tag.TagTrackDbUpdateWorker

import i9.AudioFileReader as TagReader

import ig.BackgroundScheduler

import java.security.InvalidParameterException
import java.util.regex.Pattern

import k9.EventBusSubscriber

import pd.MenuBehavior

import app.query.TrackColumn as MetadataColumn

import ud.HelpBehavior

import ve.ActionBehavior
import ve.TagEditorData
import ve.TagEditorInput
import ve.TagField
import ve.TagEditorView

import app.event.ProgressBarEvent

import org.greenrobot.eventbus.EventBus

/**
 * Created with a context and an argument bundle. The state being edited lives in data, which the
 * view wiring, the art handling and the save path all share.
 */
class TagEditorPresenter(context: Context, args: Bundle) : BasePresenter<TagEditorView>(context) {

    companion object {
        /**
         * Fills in whichever of a sort field and its text field is missing from fieldValues.
         * Example: fieldValues holds artist but not artistSort, with sortField artistSort. Then
         * sortOnly is set true in the work data and artistSort takes the view's text at
         * sortSource. If only the sort field is present, the text field takes the view's text at
         * textSource, or the sort value when that text is blank. If both or neither are present,
         * nothing changes.
         */
        @JvmStatic
        fun copyMissingField(
            workBuilder: Data.Builder,
            view: TagEditorView,
            fieldValues: LinkedHashMap<String, String?>,
            sortField: String,
            textField: String,
            sortSource: Int,
            textSource: Int
        ) {
            val hasSort = fieldValues.containsKey(sortField)
            val hasText = fieldValues.containsKey(textField)

            if (hasText && !hasSort) {
                workBuilder.putBoolean("sortOnly", true)
                fieldValues[sortField] = view.resolveText(sortSource)
            } else if (hasSort && !hasText) {
                fieldValues[textField] = view.resolveText(textSource).takeUnless { it.isBlank() }
                        ?: fieldValues[sortField]!!
            }
        }

        @JvmStatic
        fun enqueueCleanup(
            presenter: TagEditorPresenter,
            trackIds: List<Long>,
            workBuilder: Data.Builder
        ) {
            // Both lists come back in batch order. They are empty when the mode has no database
            // worker.
            val (dbWorks, fileWorks) = presenter.buildWorkRequests(trackIds, workBuilder)

            val dbCleanupWork =
                OneTimeWorkRequest.Builder(TagDbCleanupWorker::class.java)
                    .build()
            // All database requests run first. Once they have all finished, the file requests run,
            // and then the single cleanup request; each then waits for the whole previous stage.
            WorkManager.getInstance(presenter.context)
                .beginWith(dbWorks)
                .then(fileWorks)
                .then(dbCleanupWork)
                .enqueue()
        }

        /**
         * Writes the album art of the first track to its file and the database before the other tag work runs.
         */
        @JvmStatic
        fun enqueueWorkWithAlbumArt(
            presenter: TagEditorPresenter,
            trackIds: List<Long>,
            workBuilder: Data.Builder,
            albumArtResult: String
        ) {
            // The batch requests are built before the empty check, so an empty id list reaches the
            // warning with nothing queued.
            val (dbWorks, fileWorks) = presenter.buildWorkRequests(trackIds, workBuilder)
            if (trackIds.isNotEmpty()) {
                // The art steps carry only the first track's id and the art string, not the edited
                // field values.
                val inputData =
                    Data.Builder()
                        .putLongArray("trackIds", listOf(trackIds.first()).toLongArray())
                        .putString("albumArt", albumArtResult)

                val albumArtWork =
                    OneTimeWorkRequest.Builder(TagAlbumArtDbUpdateWorker::class.java)
                        .setInputData(inputData.build())
                        .build()

                val fileWorksWithArt =
                    OneTimeWorkRequest.Builder(TagEditWorker::class.java)
                        .setInputData(inputData.build())
                        .build()

                val dbCleanupWork =
                    OneTimeWorkRequest.Builder(TagDbCleanupWorker::class.java)
                        .build()

                // Order: batch database updates, then the art file write, then the art database
                // update, then the batch file writes, then cleanup. The art reaches the file after
                // the database batches but before the other field values are written.
                WorkManager.getInstance(presenter.context)
                    .beginWith(dbWorks)
                    .then(fileWorksWithArt)
                    .then(albumArtWork)
                    .then(fileWorks)
                    .then(dbCleanupWork)
                    .enqueue()
            } else {
                presenter.logWarning("enqueueWorkWithAlbumArt called with an empty list of ids")
            }
        }
    }

    /**
     * Chosen from the mode at the end of init. An unknown mode throws there, so construction fails
     * rather than leaving the presenter without a layout.
     */
    override val layoutId: Int
    /**
     * Shared editing state: mode, tracks, ids, tag fields, lyrics, editability, batch size and the
     * chosen album art.
     */
    val data: TagEditorData

    init {
        // Modes: 0 album, 1 artist, 2 album artist, 3 genre, 4 track, 5 folder, 6 composer
        val mode = args.getInt("tagEditorMode", 4)
        // The request is read once and then removed as sticky, so a later screen does not pick up
        // the same tracks. With no request, tracks and ids are empty lists.
        val request = EventBus.getDefault().getStickyEvent(TagEditorInput::class.java)
        val tracks = request?.tracks ?: emptyList()
        val trackIds = request?.trackIds ?: emptyList()
        data = TagEditorData(tracks, trackIds, mode)
        // Preset tags from the request replace the defaults. When they are not empty, the file is
        // not read below.
        request?.run { data.tags = this.tags }

        EventBus.getDefault().removeStickyEvent(TagEditorInput::class.java)

        // Evaluated before any tags are read from the file. Album mode is therefore editable only
        // when the request brought no tags, while track mode always is.
        data.editable = mode == 4 ||
            mode == 0 && data.tags.isEmpty()

        // Only the first track's file is read, and its values seed the fields for every track in
        // the edit. With no preset tags and no tracks, tags keep whatever TagEditorData started
        // with.
        if (data.tags.isEmpty()) {
            tracks.firstOrNull()?.let { mp ->

                val tag = TagReader.read(mp.path)
                with(data) {
                    if (mode == 4) {
                        lyrics = tag.lyrics
                    }

                    // Each field pairs a work-data key, a view id and the current text. Example:
                    // artist mode (1) shows artist, artistSort and genre, and saving puts those
                    // three keys into the work data. Numbers become strings, and a missing disc
                    // number becomes an empty string.
                    tags = when (mode) {
                        4 -> listOf(
                            TagField("trackname", R.id.tagTrackname, tag.trackName),
                            TagField("album", R.id.tagAlbum, tag.album),
                            TagField("artist", R.id.tagArtist, tag.artist),
                            TagField("albumArtist", R.id.tagAlbumArtist, tag.albumArtistOf()),
                            TagField("genre", R.id.tagGenre, tag.genre),
                            TagField("year", R.id.tagYear, tag.year.toString()),
                            TagField("trackNo", R.id.tagTrackNumber, tag.trackNo.toString()),
                            TagField("discNo", R.id.tagDiscNumber, tag.discNumber?.toString() ?: ""),
                            TagField("comment", R.id.tagComment, tag.comment),
                            TagField("composer", R.id.tagComposer, tag.composer)
                        )
                        5 -> listOf(
                            TagField("artist", R.id.tagArtist, tag.artist),
                            TagField("albumArtist", R.id.tagAlbumArtist, tag.albumArtistOf()),
                            TagField("album", R.id.tagAlbum, tag.album),
                            TagField("genre", R.id.tagGenre, tag.genre),
                            TagField("year", R.id.tagYear, tag.year.toString()),
                            TagField("discNo", R.id.tagDiscNumber, tag.discNumber?.toString() ?: "")
                        )
                        0 -> listOf(
                            TagField("artist", R.id.tagArtist, tag.artist),
                            TagField("albumArtist", R.id.tagAlbumArtist, tag.albumArtistOf()),
                            TagField("album", R.id.tagAlbum, tag.album),
                            TagField("albumSort", R.id.tagAlbumSort, tag.albumSort),
                            TagField("genre", R.id.tagGenre, tag.genre),
                            TagField("year", R.id.tagYear, tag.year.toString())
                        )
                        1 -> listOf(
                            TagField("artist", R.id.tagArtist, tag.artist),
                            TagField("artistSort", R.id.tagArtistSort, tag.artistSort),
                            TagField("genre", R.id.tagGenre, tag.genre)
                        )
                        2 -> listOf(
                            TagField("albumArtist", R.id.tagAlbumArtist, tag.albumArtistOf()),
                            TagField("albumArtistSort", R.id.tagAlbumArtistSort, tag.albumArtistSort),
                            TagField("genre", R.id.tagGenre, tag.genre)
                        )
                        6 -> listOf(
                            TagField("composer", R.id.tagComposer, tag.composer),
                            TagField("composerSort", R.id.tagComposerSort, tag.composerSort),
                            TagField("genre", R.id.tagGenre, tag.genre)
                        )
                        3 -> listOf(
                            TagField("genre", R.id.tagGenre, tag.genre)
                        )
                        else -> emptyList()
                    }
                }
            }
        }

        // An unknown mode gets no fields above and fails here, after the sticky request has
        // already been removed.
        layoutId = when (mode) {
            4 -> R.layout.frag_tag_editor_track
            5 -> R.layout.frag_tag_editor_folder
            0 -> R.layout.frag_tag_editor_album
            1 -> R.layout.frag_tag_editor_artist
            2 -> R.layout.frag_tag_editor_albumartist
            6 -> R.layout.frag_tag_editor_composer
            3 -> R.layout.frag_tag_editor_genre
            else -> throw InvalidParameterException("$mode is not a valid TagEditorMode")
        }
    }

    override fun pauseBehaviors() {
        super.pauseBehaviors()

        // Pushes track mode, editability and every field value into the attached view. Nothing is
        // pushed when no view is attached.
        view?.let { view ->
            view.setTrackMode(data.mode == 4, data.editable)

            data.tags.forEach { (_, id, value) ->
                view.setFieldValue(id, value)
            }
        }

        // An ArtInput is consumed only while an art pick is pending (albumArtId set). The sticky
        // event is then removed even if its id did not match, so that pick is not applied on a
        // later pause.
        if (data.albumArtId != null) {
            EventBus.getDefault().getStickyEvent(ArtInput::class.java)?.let {
                val artId = data.albumArtId
                if (artId != null && it.id == artId) {
                    // Pattern.quote makes the bar a literal separator, and trailing empty parts
                    // are dropped. Example: the text EMB|/music/a.mp3 splits into EMB and
                    // /music/a.mp3.
                    val resultParts = it.text.split(Pattern.quote("|").toRegex())
                        .dropLastWhile { part -> part.isEmpty() }
                        .toTypedArray()
                    // In track mode, an EMB pick names a file whose embedded art is used. Picking
                    // the track's own file is ignored, so its art is not rewritten. In every other
                    // case the first part becomes the art value.
                    if (data.mode == 4 && it.text.startsWith("EMB|")) {
                        if (data.tracks.firstOrNull()?.path != resultParts[1]) {
                            data.albumArt = "EMB|" + resultParts[1]
                        } else {
                            logDebug("Selected art is already embedded in the track.  Ignoring")
                        }
                    } else {
                        data.albumArt = resultParts[0]
                    }

                    logInfo("New embedded art = ${data.albumArt}")
                }
            }

            EventBus.getDefault().removeStickyEvent(ArtInput::class.java)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        if (view != null) {
            val helpUrl = "https://app-help.example/p/help-tag-editor.html"

            // Save and clear reach this presenter through the menu's action behavior. The
            // transition behavior gets the same data object.
            addBehavior(MenuBehavior::class, ActionBehavior(::onSave, ::onClear))
            addBehavior(MenuBehavior::class, HelpBehavior(context, helpUrl, false))
            addBehavior(LifecycleBehavior::class, TransitionBehavior(data))
        }
    }

    private fun onSave() {
        // The progress bar is requested before the background task starts. Reading the views and
        // enqueueing work both run on the io executor.
        EventBusSubscriber.post(ProgressBarEvent(true))
        BackgroundScheduler.io.execute {
            val workBuilder = Data.Builder()
            // Each tag's key gets the text currently in its view field, so edits made after
            // pauseBehaviors are captured. With no view, the work data carries no field values.
            view?.let { view ->
                data.tags.forEach { (key, id, _) ->
                    workBuilder.putString(key, view.resolveText(id))
                }
            }
            // A chosen art value selects the longer chain with the art steps. Otherwise only the
            // batches and cleanup are queued.
            val albumArt = data.albumArt
            if (albumArt != null) {
                enqueueWorkWithAlbumArt(this, data.trackIds, workBuilder, albumArt)
            } else {
                enqueueCleanup(this, data.trackIds, workBuilder)
            }
        }
    }

    private fun onClear() {
        view?.apply {
            // Blanks every field in the view only. data.tags keeps its values, and saving reads
            // from the view.
            data.tags.forEach { (_, id, _) ->
                setFieldValue(id, "")
            }
        }
    }

    /**
     * Splits the ids into batches of data.batchSize and makes one database request and one file
     * request per batch. Example: 250 ids with a batch size of 100 give batches of 100, 100 and
     * 50, so three of each. The shared builder receives each batch's ids just before that batch's
     * two requests are built.
     */
    fun buildWorkRequests(
        trackIds: List<Long>,
        workBuilder: Data.Builder
    ): Pair<List<OneTimeWorkRequest>, List<OneTimeWorkRequest>> {
        val works =
            trackIds.chunked(data.batchSize).map { list ->

                workBuilder.putLongArray("trackIds", list.toLongArray())

                // For an unknown mode this returns an empty pair from the whole function, not just
                // from the lambda.
                val dbBuilder =
                    when (data.mode) {
                        0 -> OneTimeWorkRequest.Builder(TagAlbumDbUpdateWorker::class.java)
                        1 -> OneTimeWorkRequest.Builder(TagArtistDbUpdateWorker::class.java)
                        2 -> OneTimeWorkRequest.Builder(TagAlbumArtistDbUpdateWorker::class.java)
                        3 -> OneTimeWorkRequest.Builder(TagGenreDbUpdateWorker::class.java)
                        4 -> OneTimeWorkRequest.Builder(TagTrackDbUpdateWorker::class.java)
                        5 -> OneTimeWorkRequest.Builder(TagFolderDbUpdateWorker::class.java)
                        6 -> OneTimeWorkRequest.Builder(TagComposerDbUpdateWorker::class.java)
                        else -> return Pair(emptyList(), emptyList())
                    }.setInputData(workBuilder.build()).build()

                val fileBuilder = OneTimeWorkRequest.Builder(TagEditWorker::class.java)
                    .setInputData(workBuilder.build())
                    .build()

                dbBuilder to fileBuilder
            }

        // Index i in both lists covers the same batch of ids.
        val dbWorks = works.map { it.first }
        val fileWorks = works.map { it.second }

        return dbWorks to fileWorks
    }

    /**
     * Prefers the first loaded track's file path. With no tracks, it looks up the first id in the
     * database and returns that track's uri, or null if neither lookup gives a value.
     */
    fun resolveArtPath(): String? {
        return data.tracks.firstOrNull()?.file?.absolutePath
            ?: data.trackIds.firstOrNull()?.let { id ->
                  GMDatabase.getInstance(context).trackDao().findTrack(MetadataColumn.ID eq id)?.uri
              }
    }

    /**
     * Declares no members of its own and exists so this presenter type can be created through the
     * base factory.
     */
    class Factory : PresenterFactoryBase<TagEditorPresenter>()

}
