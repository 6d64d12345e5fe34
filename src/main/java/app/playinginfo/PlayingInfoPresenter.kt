/*
 * Drives a now-playing info view from EventBus track events, updating the view on the main thread.
 * Art flows from artUpdates through a filter into setAlbumArt, then into artUpdateRelay, where
 * ArtUpdateMapper turns it into an image source and style. Metadata flows from emitMetadata
 * through metadataUpdates, where the metadata lines are bound and copied into a list. The art path
 * reads and clears artLoaded and currentTrack in stateHolder.info. onAttach registers for events,
 * onStart subscribes the streams until ON_STOP, and onDestroy unregisters.
 */
package app.playinginfo

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.viewmodel.BaseAdViewModel
import app.backstack.BackstackStore
import app.callback3.SharedElementPair
import app.event.CurrentTrackEvent
import app.event.TrackHolder
import app.functions.Aesthetic as ThemeEngine
import app.helpers.LiveDataFlows
import app.helpers.ObservableUtils
import app.helpers.TaskHelpers
import art.Artwork as ImageSource
import app.info.view.TrackMetadata
import app.lifecycle.lifecycleOn
import app.media.Playable
import settings.AppPreferences
import io.reactivex.rxjava3.functions.Function as Mapper
import app.rx.subjects.SimpleSubject as EventProcessor
import io.reactivex.rxjava3.schedulers.Schedulers as AppSchedulers
import app.rx.subjects.LatestValueSubject
import app.rx.subjects.SimpleSubject
import text.StringUtils
import app.ui.base.BasePresenter
import app.widgets.ListItem
import prirelor.gmmp.data.database.GMDatabase
import prirelor.gmmp.playback.service.MusicService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * host supplies the foreground check and the handler lookup used for shared-element entries.
 */
class PlayingInfoPresenter
(
  private val context: Context,
  private val host: BasePresenter<*>,
  view: PlayingInfoView,
  stateHolder: PlayingInfoProvider
) : BaseAdViewModel()
{
  val stateHolder: PlayingInfoProvider = stateHolder
  val view: PlayingInfoView = view

  // Lets the first position value after subscribing pass without rebuilding metadata. It is only
  // ever incremented once and is not reset here, so later onStart calls re-emit on every value.
  @JvmField
  var counter = 0

  /**
   * The time display keeps refreshing only while the host screen is in the foreground and this
   * view's screen is started (not one the host had before it was built again).
   */
  fun isTracking(): Boolean = host.isInForeground() && isStarted()

  // Each instance gets a random uuid that takes part in equals and hashCode, so two updates for
  // the same art, track and style are still not equal.
  class ArtUpdate(val artUrl: String?, val trackFilename: String, val artStyle: PlayingInfoArtStyle)
  {
    val uuid: UUID = UUID.randomUUID()

    override fun equals(other: Any?): Boolean
    {
      if (this === other) return true

      if (other !is ArtUpdate) return false

      if (artUrl != other.artUrl) return false
      if (trackFilename != other.trackFilename) return false
      if (artStyle != other.artStyle) return false
      if (uuid != other.uuid) return false

      return true
    }

    override fun hashCode(): Int
    {
      var result = artUrl?.hashCode() ?: 0
      result = 31 * result + trackFilename.hashCode()
      result = 31 * result + artStyle.hashCode()
      result = 31 * result + uuid.hashCode()
      return result
    }

    override fun toString(): String
    {
      return "ArtUpdate(artUrl=$artUrl, trackFilename=$trackFilename, artStyle=$artStyle, uuid=$uuid)"
    }
  }

  // Carries raw track changes from CurrentTrackEvent; onStart filters them and turns them into
  // setAlbumArt calls.
  private val artUpdates = EventProcessor<Playable>()

  // Equality includes forceUpdate, the timestamp from emitMetadata, so distinctUntilChanged drops
  // repeats with the same metadata and colors unless a forced emit has moved the timestamp.
  class MetadataUpdate(val metadata: TrackMetadata, val colors: Map<Int, Int>, val forceUpdate: Long)
  {
    override fun equals(other: Any?): Boolean
    {
      if (this === other) return true

      if (other !is MetadataUpdate) return false

      if (metadata != other.metadata) return false
      if (colors != other.colors) return false
      if (forceUpdate != other.forceUpdate) return false

      return true
    }

    override fun hashCode(): Int
    {
      var result = metadata.hashCode()
      result = 31 * result + colors.hashCode()
      result = 31 * result + forceUpdate.hashCode()
      return result
    }

    override fun toString(): String
    {
      return "MetadataUpdate(metadata=$metadata, colors=$colors, forceUpdate=$forceUpdate)"
    }
  }

  private val metadataUpdates = SimpleSubject<MetadataUpdate>()
  // Receives the art updates built by setAlbumArt; ArtUpdateMapper consumes them in onStart.
  private val artUpdateRelay = LatestValueSubject<ArtUpdate>()
  // Supplies track and queue positions for metadata, plus a value stream that triggers
  // re-emission; onStart seeds its pending count.
  private val positionTracker = PositionPairHolder()

  /**
   * Returns the length of the playing track in seconds.
   */
  fun getTrackLengthSeconds(): Int
  {
    // The service's player is used whenever a service exists; the sticky event is only a fallback.
    val musicService = BasePresenter.musicService
    if (musicService != null)
    {
      // The player's length is divided by 1000 to get seconds, for example 65432 becomes 65. It is
      // 0 while nothing is prepared.
      val length = if (musicService.getPlayer().isPrepared()) musicService.getPlayer().getDuration() else 0
      return (length / 1000)
    }
    else
    {
      val event = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
      val info = event?.currentTrack
      // Without a service this returns the current track's duration (in ms in the library), or 0
      // when there is no sticky event.
      return (info?.duration ?: 0) / 1000
    }
  }

  fun refreshAlbumArt()
  {
    // With a sticky track event, the track is stored and its albumArtist string is passed as the
    // art; with none, an empty string clears the art.
    val event = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
    val info = event?.currentTrack
    if (info != null)
    {
      stateHolder.info.currentTrack = info
      setAlbumArt(info.albumArtist ?: "")
    }
    else
    {
      setAlbumArt("")
    }
  }

  fun setAlbumArt(albumArt: String?)
  {
    val info = stateHolder.info
    // Skips all work when the same art is already loaded; onStop and the preferEmbedded branch
    // clear artLoaded to force a repeat.
    if ((albumArt == info.albumArt) && info.artLoaded)
    {
      return
    }

    info.albumArt = albumArt
    info.artLoaded = true

    // The root view takes the art string as its transition name and is registered with the host's
    // backstack store as a shared-element pair.
    view.rootView.let {
      it.transitionName = albumArt
      host.findHandler(BaseAdViewModel::class, BackstackStore::class)
              ?.putEntry(SharedElementPair(it, albumArt), true)
    }

    // When StringUtils.isEmpty reports the art as empty, the update carries no URL and no file
    // name, and the mapper turns it into a null image source.
    if (StringUtils.isEmpty(albumArt))
    {
      artUpdateRelay.onNext(ArtUpdate(null, "", info.artStyle))
    }
    else
    {
      // Otherwise the file name is the current track's path, or empty when no track is stored.
      artUpdateRelay.onNext(ArtUpdate(albumArt, info.currentTrack?.path ?: "", info.artStyle))
    }
  }

  fun emitMetadata(forceUpdate: Boolean)
  {
    // A forced call stamps the current time, which changes MetadataUpdate equality and gets
    // unchanged metadata past distinctUntilChanged.
    if (forceUpdate)
    {
      lastUpdateTime = Date().time
    }

    val event = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)
    // Nothing is emitted without a current track. A missing TrackHolder is replaced by a Track2
    // with id -1.
    event?.currentTrack?.let { trackInfo ->
      val (track, queue) = positionTracker.positionPair
      metadataUpdates.onNext(MetadataUpdate(
        TrackMetadata(trackInfo, EventBus.getDefault().getStickyEvent(TrackHolder::class.java)?.track ?: app.media.Track2(-1L), track.toInt(), queue.toInt()),
        view.getSpanMap(),
        lastUpdateTime
      ))
    }
  }

  override fun releaseMetadata()
  {
    // Applies the stored metadata lines to the view's theme only when they exist.
    stateHolder.info.playingInfoMetadataLines?.let { view.setTheme(it) }
  }

  override fun onRefresh(owner: LifecycleOwner)
  {
    // Reloads the art, then the duration only while the host is in the foreground, then restarts
    // the time display at zero and emits metadata without forcing.
    refreshAlbumArt()
    if (host.isInForeground())
    {
      view.setDuration(getTrackLengthSeconds())
    }
    TimeDisplayUpdater(0, 0, this).run()
    emitMetadata(false)
  }

  // Starts at construction time and moves only on forced emits.
  private var lastUpdateTime: Long = Date().time

  override fun onDestroy(owner: LifecycleOwner)
  {
    EventBus.getDefault().unregister(this)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(spiTrackHolder: TrackHolder)
  {
    // Metadata is rebuilt only while the host is in the foreground.
    if (host.isInForeground())
    {
      emitMetadata(false)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: CurrentTrackEvent)
  {
    if (host.isInForeground())
    {
      // Clearing artLoaded lets the artUpdates filter pass the same track again, so its art is
      // set again.
      if (event.refreshOnly || AppPreferences.getPrefs().getBoolean("albumArt_preferEmbedded", false))
      {
        stateHolder.info.artLoaded = false
      }
      artUpdates.onNext(event.currentTrack)
      // A refresh-only event forces its metadata through.
      emitMetadata(event.refreshOnly)

      if (host.isInForeground())
      {
        view.setDuration(getTrackLengthSeconds())
      }

      TimeDisplayUpdater(0, 0, this).run()
    }
  }

  override fun onStart(owner: LifecycleOwner)
  {
    // Every stream here works on the io scheduler, delivers on the main thread and is disposed at
    // ON_STOP, so each onStart builds a fresh set.
    val scheduler = Schedulers.io()
    // The uuid in the triple is not used. A null image source still sets the art style, so the old
    // art is replaced.
    ObservableUtils.subscribeWith(artUpdateRelay.subscribeOn(scheduler)
            .observeOn(scheduler)
            .map(ArtUpdateMapper)
      .observeOn(AndroidSchedulers.mainThread())
      .lifecycleOn(owner, Lifecycle.Event.ON_STOP),
      { (imageSource, style, uuid): Triple<ImageSource?, PlayingInfoArtStyle, UUID> ->
        imageSource?.let{ view.setArtStyle(it, style) }
        ?: view.setArtStyle(null, style)
      })
    // The filter passes a track when no art is loaded or when it differs from the stored track;
    // map then replaces the stored track on the io thread.
    ObservableUtils.subscribeWith(artUpdates.subscribeOn(scheduler)
            .observeOn(scheduler)
      .filter { info -> (!stateHolder.info.artLoaded || (info != stateHolder.info.currentTrack)) }
      .map { info ->
        stateHolder.info.currentTrack = info
        // The new track's art (a track's getLyrics reads its album_art); none gives an empty string.
        info.lyrics ?: ""
      }
      .observeOn(AndroidSchedulers.mainThread())
      .lifecycleOn(owner, Lifecycle.Event.ON_STOP),
      { info ->
        setAlbumArt(info as String)
      })

    // The map binds the metadata lines on the io thread and copies each item into a new list; with
    // no lines, the view gets an empty list.
    ObservableUtils.subscribeWith(metadataUpdates
      .subscribeOn(scheduler)
      .observeOn(scheduler)
      .distinctUntilChanged()
      .map { metadataUpdate ->
        val spannedMetadataList = mutableListOf<ListItem>()
        (stateHolder.info.playingInfoMetadataLines)?.let { lines ->
          lines.bind(metadataUpdate.metadata, metadataUpdate.colors)
          (0 until lines.count()).forEach { index -> spannedMetadataList.add(lines.getItem(index)) }
        }
        spannedMetadataList
      }
      .observeOn(AndroidSchedulers.mainThread())
      .lifecycleOn(owner, Lifecycle.Event.ON_STOP),
      { view.setPlayingInfoMetadata(it as List<ListItem>) })

    // The accent color stream may be null, in which case no color subscription is made.
    val colorsSubject = ThemeEngine.get()
    .resolveColorFlow("!playingColorAccent", null)
    colorsSubject?.let {
      ObservableUtils.subscribeWith(it.distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .lifecycleOn(owner, Lifecycle.Event.ON_STOP),
        { color -> view.setColor(color as Int) })
    }

    // Without a sticky MusicService event, pending keeps its previous value.
    EventBus.getDefault().getStickyEvent(MusicService::class.java)
      ?.let {
        positionTracker.pending = it.getQueueCount()
      }

    // Shared database instance, built on first use
    val database = GMDatabase.getInstance(context.applicationContext)

    // The first bookmark list goes out at once; after that, at most one list per five seconds
    // reaches the view, and only the newest is kept.
    ObservableUtils.subscribeWith(database.bookmarkDao()
      .observeAll()
      .subscribeOn(scheduler)
      .observeOn(scheduler)
      .distinctUntilChanged()
      .throttleLatest(5, TimeUnit.SECONDS, false)
      .observeOn(AndroidSchedulers.mainThread())
      .lifecycleOn(owner, Lifecycle.Event.ON_STOP),
      { bookmarksWithData -> view.setBookmarkData(bookmarksWithData as List<data.model.Checkpoint>) })

    // The first position value only bumps counter; each later value re-emits metadata.
    ObservableUtils.subscribeWith(LiveDataFlows.bind(positionTracker.lazyValue,
        AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_STOP)))
      {
        if(0 == counter)
        {
          counter += 1
        }
        else
        {
          emitMetadata(false)
        }
      }
    // Runs after every subscription exists, so the art update reaches the new ones.
    refreshAlbumArt()
  }

  override fun onAttach(owner: LifecycleOwner)
  {
    EventBus.getDefault().register(this)
  }

  override fun onStop(owner: LifecycleOwner)
  {
    // Clearing artLoaded makes setAlbumArt and the artUpdates filter run again after a restart,
    // even for unchanged art.
    stateHolder.info.artLoaded = false
  }

  // Builds an image source from the art URL and track file name, or null when there is no URL, and
  // passes the style and uuid through unchanged.
  object ArtUpdateMapper : Mapper<ArtUpdate, Triple<ImageSource?, PlayingInfoArtStyle, UUID>>
  {
    override fun apply(x: ArtUpdate): Triple<ImageSource?, PlayingInfoArtStyle, UUID>
    {
      val art = x.artUrl
      if(null != art)
      {
        return Triple(ImageSource(art, x.trackFilename), x.artStyle, x.uuid)
      }
      else
      {
        return Triple(null, x.artStyle, x.uuid)
      }
    }
  }
}
