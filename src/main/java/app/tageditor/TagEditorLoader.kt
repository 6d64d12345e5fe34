/*
 * Presenter for the tag editor, configured by an editor mode read from the arguments. On
 * construction it reads the sticky TagEditorSelectedFiles event, builds TagEditState from it,
 * removes the event and picks a layout per mode. On pause it fills the view's fields, either from
 * preset items or by mapping the first track on the io scheduler, and applies a matching sticky
 * album-art selection. The companion and buildWorkRequests turn track ids into WorkManager chains:
 * database update workers, then tag edit workers, then cleanup.
 */
package app.tageditor

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.albumart2.AlbumArtSelectorResponse
import app.backstack.BackstackStore
import autodispose2.autoDispose as autoDisposable
import app.event.ProgressBarEvent
import org.greenrobot.eventbus.EventBus
import app.events.EventSubscriber
import app.helpers.ObservableUtils
import app.logging.logDebug
import app.logging.logError
import app.logging.logVerbose
import app.menu2.MenuHost
import io.reactivex.rxjava3.core.Single as ListCollectorAlt
import app.playlist.MultiActionFunction
import app.query.TrackColumn
import a9.eq
import app.rx.CallbackConsumerObserver
import app.ui.base.BasePresenter
import app.ui.base.PresenterViewModel
import app.ui.menu.HelpMenuProvider
import prirelor.gmmp.R
import tasks.TaskDispatcher as LyricDetailsTask
import app.viewmodel.BaseAdViewModel
import prirelor.gmmp.data.database.GMDatabase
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
import java.security.InvalidParameterException
import java.util.regex.Pattern
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

class TagEditorLoader(context: Context, args: Bundle) : BasePresenter<TagEditView>(context) {

  class TagEditorLoaderFactory : PresenterViewModel<TagEditorLoader>()

  @JvmField
  val state: TagEditState
  override val layoutResId: Int

  init {
    // Editor modes: 0 = album, 1 = artist, 2 = album artist, 3 = genre, 4 = track, 5 = folder, 6 = composer
    val mode = args.getInt("tagEditorMode", 4)
    // Without the sticky event both lists are empty and no editor items are copied into the state.
    val event = EventBus.getDefault().getStickyEvent(TagEditorSelectedFiles::class.java)

    val selectedFiles = event?.selectedFiles ?: emptyList()
    val selectedPlayableIds = event?.selectedPlayableIds ?: emptyList()
    state = TagEditState(selectedFiles, selectedPlayableIds, mode)

    if (event != null) {
      state.fields = event.tagEditorItems
    }

    // The event is removed once read, so a later loader sees no selection unless a new event is
    // posted.
    EventSubscriber.removeStickyEvent(TagEditorSelectedFiles::class.java)

    // For example, album mode with no preset items gives true, artist mode gives false.
    state.visible = (mode == 4)
      || (mode == 0 && state.fields.isEmpty())

    // Any mode outside 0 to 6 throws here, so the loader cannot be constructed.
    layoutResId = when (mode) {
      0 -> R.layout.tag_editor_fields_0
      1 -> R.layout.tag_editor_fields_1
      2 -> R.layout.tag_editor_fields_2
      3 -> R.layout.tag_editor_fields_3
      4 -> R.layout.tag_editor_fields_4
      5 -> R.layout.tag_editor_fields_5
      6 -> R.layout.tag_editor_fields_6
      else -> throw InvalidParameterException("$mode is not a valid TagEditorMode")
    }
  }

  override fun initialize() {
    super.initialize()
    if (view != null) {
      // The first action shows the progress bar and runs the task on the io scheduler. The second
      // blanks every field id held in the state.
      registerItem(MenuHost::class, OptionsMenuHandler({
        EventSubscriber.post(ProgressBarEvent(true))
        Schedulers.io().scheduleDirect(LyricDetailsTask(this, 6))
      }, {
        // Skips clearing if the view has gone since the menu was registered.
        val y = view ?: return@OptionsMenuHandler
        state.fields.forEach { y.setFieldValue(it.id, "") }
      }))
      registerItem(MenuHost::class, HelpMenuProvider(context, "https://docs.example/p/help-tag-editor.html", false))
      registerItem(BaseAdViewModel::class, BackstackStore(state))
    }
  }

  override fun pauseObservers() {
    super.pauseObservers()
    val y = view
    if (y != null) {
      // The first argument is true only in track mode.
      y.setControlsEnabled((state.type == 4), state.visible)
      // With no preset items, values come from the first track: mapping runs on io, the result
      // reaches MultiActionFunction on the main thread, and the subscription is disposed on
      // ON_PAUSE. Nothing loads without a lifecycle owner or a track.
      if (state.fields.isEmpty()) {
        val t = lifecycleOwner
        if (t != null) {
          val track = state.tracks.firstOrNull()
          if (track != null) {
            ListCollectorAlt.just(track).subscribeOn(Schedulers.io())
              .map { TagFieldMapper<Any, Any>(state, this).apply(it) }
              .observeOn(AndroidSchedulers.mainThread())
              .autoDisposable(AndroidLifecycleScopeProvider.from(t, Lifecycle.Event.ON_PAUSE))
              .subscribe(CallbackConsumerObserver(ObservableUtils.toConsumer(MultiActionFunction(7, state, this)), ObservableUtils.defaultConsumer()))
          }
        }
      } else {
        state.fields.forEach { y.setFieldValue(it.id, it.value) }
      }
    }

    // The response is used only when its id equals this album's id.
    if (state.albumId != null) {
      EventBus.getDefault().getStickyEvent(AlbumArtSelectorResponse::class.java)
          ?.takeIf { it.id == state.albumId }
          ?.let {
            // The pipe is quoted because it is a regex alternation operator. Trailing empty parts
            // are dropped, so "EMB|/a.mp3" gives ["EMB", "/a.mp3"], "x|" gives ["x"], and "" gives
            // an empty array.
            val nextUrl = Pattern.quote("|").toRegex()
              .split(it.url)
              .dropLastWhile(String::isEmpty)
              .toTypedArray()

            // In track mode an "EMB|" response sets the subtitle only when its path differs from
            // the first track's path. In every other case the first segment becomes the subtitle.
            when {
              (state.type == 4 && it.url.startsWith("EMB|")) -> {
                if (nextUrl.size > 1) {
                  // The art comes from an embedded track. Check to see if it's a different track.
                  val track = state.tracks.firstOrNull()
                  if (track?.path != nextUrl[1]) {
                    state.subtitle = "EMB|" + nextUrl[1]
                  } else {
                    logVerbose("Selected art is already embedded in the track.  Ignoring")
                  }
                } else {
                  logVerbose("Selected art is already embedded in the track.  Ignoring")
                }
              }
              nextUrl.isEmpty() -> logError("Invalid response")
              else -> state.subtitle = nextUrl[0]
            }
            // This logs even when the selection was ignored and the subtitle kept its old value.
            logDebug("New embedded art = ${state.subtitle}")
        }
      // The response is removed whenever the state has an album id, even if the ids did not match.
      EventSubscriber.removeStickyEvent(AlbumArtSelectorResponse::class.java)
    }
  }

  companion object {
    /**
     * If only the sort key is present, the builder is flagged sortOnly and the value key gets the
     * label. If only the value key is present, the sort key gets the label, or the value itself
     * when the label is blank. For example, {"artist": "A"} with a blank sort label gains
     * "artistSort" = "A". With both keys or neither, nothing changes.
     */
    fun fillSortFields(
      builder: Data.Builder,
      y: TagEditView,
      map: LinkedHashMap<String, String?>,
      key: String,
      sortKey: String,
      valResId: Int,
      sortValResId: Int
    ) {
      val hasVal = map.containsKey(key)
      val hasSort = map.containsKey(sortKey)

      when {
        (hasSort && !hasVal) -> {
          builder.putBoolean("sortOnly", true)
          map[key] = y.fieldLabel(valResId)
        }
        (hasVal && !hasSort) -> {
          map[sortKey] = y.fieldLabel(sortValResId).takeIf { it.isNotBlank() } ?: map[key]
        }
      }
    }

    @JvmStatic
    fun enqueueDbCleanup(
      loader: TagEditorLoader,
      trackIds: List<Long>,
      builder: Data.Builder
    ) {
      // The chain runs all database update requests, then all edit requests, then one cleanup
      // worker.
      val (task, wrap) = loader.buildWorkRequests(trackIds, builder)
      val cleanup = OneTimeWorkRequest.Builder(TagDbCleanupWorker::class.java).build()
      WorkManager.getInstance(loader.context)
          .beginWith(task)
          .then(wrap)
          .then(cleanup)
          .enqueue()
    }

    @JvmStatic
    fun enqueueArtWorkUpdate(
      loader: TagEditorLoader,
      trackIds: List<Long>,
      builder: Data.Builder,
      artPath: String?
    ) {
      val (task, wrap) = loader.buildWorkRequests(trackIds, builder)
      // Art data carries only the first track id. Order: database updates, art edit, art database
      // update, per-chunk edits, cleanup.
      if (trackIds.isNotEmpty()) {
        val artdata = mapOf(
          "trackIds" to listOf(trackIds.first()).toLongArray(),
          "albumArt" to artPath
        )
        val artWorker = OneTimeWorkRequest.Builder(TagAlbumArtDbUpdateWorker::class.java)
            .setInputData(Data.Builder().putAll(artdata).build()).build()
        val editWorker = OneTimeWorkRequest.Builder(TagEditWorker::class.java)
            .setInputData(Data.Builder().putAll(artdata).build()).build()
        val cleanup = OneTimeWorkRequest.Builder(TagDbCleanupWorker::class.java).build()
        WorkManager.getInstance(loader.context)
            .beginWith(task)
            .then(editWorker)
            .then(artWorker)
            .then(wrap)
            .then(cleanup)
            .enqueue()
      } else {
        // With no ids nothing is enqueued, and the error is only logged.
        loader.logError("enqueueWorkWithAlbumArt called with an empty list of ids")
      }
    }
  }

  fun buildWorkRequests(
    trackIds: List<Long>,
    builder: Data.Builder
  ): Pair<List<OneTimeWorkRequest>, List<OneTimeWorkRequest>> {
    // For example, 1200 ids give chunks of 500, 500 and 200, so three request pairs.
    val chunked = trackIds.chunked(500)

    val workRequests = ArrayList<Pair<OneTimeWorkRequest, OneTimeWorkRequest>>(chunked.size)
    chunked.forEach {
      // The builder is shared and its track ids are overwritten per chunk. Each build() call
      // captures the current chunk's ids.
      builder.putLongArray("trackIds", it.toLongArray())

      val dbUpdateWorker = when (state.type) {
        0 -> OneTimeWorkRequest.Builder(TagAlbumDbUpdateWorker::class.java)
        1 -> OneTimeWorkRequest.Builder(TagArtistDbUpdateWorker::class.java)
        2 -> OneTimeWorkRequest.Builder(TagAlbumArtistDbUpdateWorker::class.java)
        3 -> OneTimeWorkRequest.Builder(TagGenreDbUpdateWorker::class.java)
        4 -> OneTimeWorkRequest.Builder(TagTrackDbUpdateWorker::class.java)
        5 -> OneTimeWorkRequest.Builder(TagFolderDbUpdateWorker::class.java)
        6 -> OneTimeWorkRequest.Builder(TagComposerDbUpdateWorker::class.java)
        else -> return Pair(emptyList(), emptyList())
      }
      workRequests += Pair(
          dbUpdateWorker.setInputData(builder.build()).build(),
          OneTimeWorkRequest.Builder(TagEditWorker::class.java).setInputData(builder.build()).build())
    }
    // Unzipping gives database update requests first and edit requests second, both in chunk
    // order.
    return workRequests.unzip()
  }

  /**
   * Uses the first track's absolute file path. Otherwise it looks up the first track id in the
   * database and returns its uri, or null if neither exists.
   */
  fun resolveArtPath(): String? =
    state.tracks.firstOrNull()?.file?.absolutePath
      ?: state.trackIds.firstOrNull()?.let { id ->
          val db = GMDatabase.getInstance(context.applicationContext)
          db.trackDao().findTrack(TrackColumn.ID eq id)?.uri
      }
}
