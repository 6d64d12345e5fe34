/*
 * Builds the media-style playback notification and keeps it current as playback events arrive.
 * onCreate stores the context, derives the action buttons from ten settings and creates the
 * channel. onStart subscribes to those settings and to an update relay, then registers with
 * EventBus. Each event handler first makes sure a builder exists through updateNotification. It
 * then pushes a NotifUpdate whose io-thread pipeline applies the track, art and buttons to that
 * shared builder, builds, and on the main thread stores the result and posts it once playback has
 * started.
 */
package app.notification

import app.channel.createPlaybackChannel
import app.channel.disableSound
import app.channel.initChannelApi
import app.channel.options.disableBadge
import app.channel.options.disableLights
import app.channel.options.setPlaybackDescription
import app.channel.visibility.disableVibration
import app.channel.visibility.setLockscreenPublic
import app.media3.MediaActions
import app.dispatch3.MediaHelpers
import app.event.CountEvent
import app.event.CurrentTrackEvent
import app.event.QueueChanged
import app.event.QueueIndexEvent
import app.event.SeekPosition
import app.helpers.LogTagged
import app.helpers.artistSortKey
import app.logging.logErrors
import app.helpers.safeConsumer
import app.helpers.safeRun
import app.util3.DebugLog
import app.media.Playable
import app.media2.AppHelpers
import app.platform.isAtLeastSdk
import app.playback.LifecycleHost
import app.util6.Pair2
import art.AlbumArtModel
import autodispose2.autoDispose
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import prirelor.gmmp.R
import prirelor.gmmp.data.database.GMDatabase
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import mediasession.MediaSessionCallback
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build.VERSION_CODES.M
import android.os.Build.VERSION_CODES.O
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.ExecutionException
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.processors.PublishProcessor

/**
 * A class that controls the music notification.
 */
class MusicNotificationController(val player: MediaSessionCallback?) : LifecycleHost(), LogTagged {
  /**
   * Indices into buttons of the actions shown in compact view; lateinit, so updateButtons (run in
   * onCreate) must come before any MediaStyle is configured.
   */
  private lateinit var buttonIds: IntArray
  /**
   * Action buttons in display order, read by addActions each time the builder's actions are
   * redone.
   */
  private lateinit var buttons: List<NotifButton>
  /**
   * Holds the settings, the shared builder, the notification manager and the channelCreated,
   * needsRebuild and playbackStarted flags used by the paths below.
   */
  private val state = NotificationSettings()
  /**
   * Each update is built off the main thread in onStart; the result is stored as notification and shown.
   */
  private val stateRelay = PublishProcessor.create<NotifUpdate>()
  /**
   * Set in onCreate and cleared in onDestroy; createChannel, bindAlbumArt and addActions skip
   * their work while it is null.
   */
  private var context: Context? = null
  var notification: Notification? = null
    private set

  /**
   * Recomputes buttons and buttonIds from the ten settings and shrinks state.queue to the
   * non-empty action codes.
   */
  fun updateButtons() {
    // Five action-code settings in slot order, where -1 marks an empty slot.
    state.queue = listOf(
        state.lazyActions.value.value,
        state.lazyIcons.value.value,
        state.lazyContent.value.value,
        state.lazyPending.value.value,
        state.lazyChannel.value.value)
    // Compact-view flags, one per queue slot, matched by position.
    val flags = listOf(
        state.lazyStyle.value.value,
        state.lazyToken.value.value,
        state.lazyReceiver.value.value,
        state.lazyTimer.value.value,
        state.lazyProgress.value.value)

    // Example: queue [3, -1, 201, 200, -1] with flags [true, false, true, false, false] gives
    // buttons 3, 201 and 200 at positions 0, 1 and 2, buttonIds [0, 1] and a filtered queue [3,
    // 201, 200].
    val commands = ArrayList<Pair2<Int, NotifButton>>()
    var index = 0
    var btnIndex = 0
    for (action in state.queue) {
      // index counts every slot, which keeps flags and the unfiltered queue aligned. btnIndex
      // counts only the kept actions, so it is each action's position in the notification.
      if (action != -1) {
        val keyCode = state.queue[index]
        val drawable = MediaHelpers.getCommandIcon(keyCode)
        val btnText = MediaHelpers.getCommandName(keyCode)
        val btn = NotifButton(flags[index], btnText, drawable, state.queue[index])
        commands.add(Pair2(btnIndex, btn))
        btnIndex++
      }
      index++
    }
    // Filtering waits until after the loop, which indexes the unfiltered list.
    state.queue = state.queue.filter { action -> action != -1 }

    buttons = commands.map { it.second }

    buttonIds = commands
      .filter { it.second.showWhenCompact }
      .map { it.first }
      .toIntArray()
  }

  /**
   * Runs its body at most once per instance. channelCreated is set even below Android O or when
   * the context or manager is missing, so a later call does not retry.
   */
  private fun createChannel() {
    if (!state.channelCreated) {
      // Create the channel
      if (isAtLeastSdk(O)) {
        val ctx = context
        if (ctx != null) {
          val nmgr = if (isAtLeastSdk(M)) {
            ctx.getSystemService(NotificationManager::class.java)
          } else {
            ctx.getSystemService(MediaActions.systemServiceName(NotificationManager::class.java)) as NotificationManager
          }

          if (nmgr != null) {
            initChannelApi()
            val channel = createPlaybackChannel()
            channel.setPlaybackDescription()
            channel.disableBadge()
            channel.disableSound()
            channel.disableLights()
            channel.disableVibration()
            channel.setLockscreenPublic()
            nmgr.createNotificationChannel(channel)
          }
        }
      }

      state.channelCreated = true
    }
  }

  /**
   * Builds the initial music notification.
   */
  fun buildNotification() {
    // Shares the lock with updateNotification, so event threads and io callbacks never build at
    // the same time.
    synchronized(this) {
      // Builds only when nothing exists yet. The result has no track, so needsRebuild is set and
      // the next updateNotification replaces it with one that does.
      if ((notification == null)) {
        createChannel()

        /*
         * Build the notification.
         */
        val builder = NotificationCompat.Builder(context!!, "gmmpMusicChannel")
        // Stored before the player check, so relay updates have a builder even when player is null
        // and notification stays unset.
        state.builder = builder
        if (player != null) {
          // General
          builder.setSmallIcon(R.drawable.ic_notification)
          builder.setPriority(NotificationCompat.PRIORITY_HIGH)

          // Intent
          val startNotificationIntent = Intent(context, AppHelpers.mainActivityClass)
          builder.setContentIntent(
              if (isAtLeastSdk(M)) {
                PendingIntent.getActivity(context, 0,
                    startNotificationIntent,
                    PendingIntent.FLAG_IMMUTABLE)
              } else {
                PendingIntent.getActivity(context, 0,
                    startNotificationIntent, 0)
              })

          // General 2
          builder.setOnlyAlertOnce(true)
          builder.setShowWhen(false)
          // Needs buttons from updateButtons, as the compact indices below need buttonIds.
          addActions(builder)

          // Media style
          val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
          mediaStyle.setMediaSession(player.session.sessionToken)
          mediaStyle.setShowActionsInCompactView(*buttonIds)
          builder.setStyle(mediaStyle)

          notification = builder.build()
          state.needsRebuild = true
        }
      }
    }
  }

  /**
   * Rebuilds the notification with the current track.
   */
  fun updateNotification() {
    synchronized(this) {
      // Once a build succeeds needsRebuild is false, so later calls return at once and the same
      // builder stays in state. Later changes reach it only through stateRelay.
      if ((notification == null || state.needsRebuild)) {
        val builder = NotificationCompat.Builder(context!!, "gmmpMusicChannel")
        state.builder = builder
        if (player != null) {
          // General
          builder.setSmallIcon(R.drawable.ic_notification)
          builder.setPriority(NotificationCompat.PRIORITY_HIGH)

          // Intent
          val startNotificationIntent = Intent(context, AppHelpers.mainActivityClass)
          builder.setContentIntent(
              if (isAtLeastSdk(M)) {
                PendingIntent.getActivity(context, 0,
                    startNotificationIntent,
                    PendingIntent.FLAG_IMMUTABLE)
              } else {
                PendingIntent.getActivity(context, 0,
                    startNotificationIntent, 0)
              })

          // General 2
          builder.setOnlyAlertOnce(true)
          builder.setShowWhen(false)
          addActions(builder)

          // Media style
          val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
          mediaStyle.setMediaSession(player.session.sessionToken)
          mediaStyle.setShowActionsInCompactView(*buttonIds)
          builder.setStyle(mediaStyle)

          // Get the current playing track.
          val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack

          if (track != null) {
            builder.setContentTitle(track.name)
            builder.setContentText(track.artistSortKey)
            // Cover loading blocks here while the lock is held.
            bindAlbumArt(builder, track)
          }

          notification = builder.build()
          state.needsRebuild = false
        }
      }
    }
  }

  /**
   * Rebuilds the notification and posts an update with the current track.
   */
  fun refreshNotification() {
    // Makes sure a builder exists, then queues an update carrying the current track.
    updateNotification()

    if (state.builder != null) {
      val track = EventBus.getDefault().getStickyEvent(CurrentTrackEvent::class.java)?.currentTrack
      stateRelay safeRun NotifUpdate(state.builder!!, track = track)
    }
  }

  /**
   * Binds album art as the notification's large icon.
   */
  private fun bindAlbumArt(builder: NotificationCompat.Builder, track: Playable) {
    // Album art is bound only when the metadata setting is on. When the setting is off, or no
    // cover URL is cached, the large icon is cleared. With a null context the builder is left as
    // it is.
    if (state.lazyMetadata.value.value) {
      val ctx = context

      if (ctx != null) {
        val release = GMDatabase.getInstance(ctx.applicationContext).getCacheDao().getReleaseById(track.id)

        if (release?.coverUrl != null) {
          var image: Bitmap? = null
          val coverArt = AlbumArtModel(release.coverUrl!!, release.coverUrl!!, false)

          val options = RequestOptions()
              .override(256, 256)

          try {
            // submit().get() blocks the calling thread until Glide finishes; the callers here run
            // on EventBus background threads or RxJava io threads.
            image = Glide.with(ctx).asBitmap().apply(options).load(coverArt).submit().get()
          } catch (e: ExecutionException) {
            // Suppress exception. Ignore cover if couldn't find it.
          }

          // After an ExecutionException image is still null, so the icon is cleared rather than
          // keeping the previous track's cover.
          builder.setLargeIcon(image)
          return
        }

        builder.setLargeIcon(null as Bitmap?)
      }
    } else {
      builder.setLargeIcon(null as Bitmap?)
    }
  }

  /**
   * context is set first because createChannel needs it.
   */
  override fun onCreate(context: Context) {
    this.context = context
    val nm = NotificationManagerCompat.from(context)
    state.notificationManager = nm
    this.updateButtons()
    this.createChannel()
  }

  /**
   * Position 2 counts as playing, the same value addActions maps to the pause icon. Nothing here
   * resets playbackStarted, and the relay posts the notification only once it is set.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  fun onEvent(buffer: SeekPosition) {
    val playState = buffer.position

    if (playState == 2) {
      state.playbackStarted = true
    }

    updateNotification()
    if (state.builder != null) stateRelay safeRun NotifUpdate(state.builder!!, playState = buffer.position)
  }

  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  fun onEvent(event: QueueChanged) {
    updateNotification()
    if (state.builder != null) stateRelay safeRun NotifUpdate(state.builder!!)
  }

  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  fun onEvent(event: QueueIndexEvent) {
    updateNotification()
    // The index is sent as repeatMode, while addActions reads QueueIndexEvent.getIndex() itself to
    // pick the repeat icon.
    if (state.builder != null) stateRelay safeRun NotifUpdate(state.builder!!, repeatMode = event.index)
  }

  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  fun onEvent(event: CurrentTrackEvent) {
    updateNotification()
    if (state.builder != null) stateRelay safeRun NotifUpdate(state.builder!!, track = event.currentTrack)
  }

  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  fun onEvent(event: CountEvent) {
    updateNotification()
    if (state.builder != null) stateRelay safeRun NotifUpdate(state.builder!!, shuffleMode = event.count)
  }

  override fun onStart(context: Context) {
    // take(1) limits this to a single refresh, on the first value the queue setting emits.
    state.lazyQueue.value.asObservable()
      .subscribeOn(Schedulers.io())
      .take(1)
      .observeOn(Schedulers.io())
      .autoDispose(this)
      .subscribe(safeConsumer { refreshNotification() }, logErrors())

    // Update notification
    this.stateRelay
      .subscribeOn(Schedulers.io())
      .onBackpressureBuffer()
      .observeOn(Schedulers.io())
      .map {
        // Updates are handled one at a time on io, buffered without bound; a PublishProcessor
        // drops anything pushed before this subscription exists.
        val builder = it.builder

        // A failure while applying the update is logged and the builder is still built, so a
        // failed cover load or button step still yields a notification.
        try {
          val track = it.track
          if (track != null) {
            builder.setContentTitle(track.name)
            builder.setContentText(track.artistSortKey)
            bindAlbumArt(builder, track)
          }

          // A settings change recomputes buttons and replaces the style so that its compact
          // indices match. Other updates only redo the actions, which refreshes the play, repeat
          // and shuffle icons.
          if (it.updateButtons) {
            updateButtons()
            addActions(builder)

            if (player != null) {
              // Media style
              val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
              mediaStyle.setMediaSession(player.session.sessionToken)
              mediaStyle.setShowActionsInCompactView(*buttonIds)
              builder.setStyle(mediaStyle)
            }
          } else {
            addActions(builder)
          }
        } catch (e: Throwable) {
          DebugLog.log("safeRun", e.message, e)
        }

        builder.build()
      }
      .observeOn(AndroidSchedulers.mainThread())
      .autoDispose(this)
      // The built notification replaces the shown one (id 2, the service's foreground notification)
      // once playback has started.
      .subscribe(safeConsumer { n -> notification = n; if (state.playbackStarted) state.notificationManager?.notify(2, n) }, logErrors())

    // Each of these ten button settings requests a button rebuild on each emission: its current value, then every change.
    state.run {
      listOf(lazyActions.value, lazyIcons.value, lazyContent.value, lazyPending.value, lazyChannel.value,
             lazyStyle.value, lazyToken.value, lazyReceiver.value, lazyTimer.value, lazyProgress.value)
    }

      .map { it.asObservable() }
      .forEach {
        it.subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .autoDispose(this)
          .subscribe(safeConsumer {
            // A button setting changed: rebuild the buttons with the next update.
            if (state.builder != null) stateRelay safeRun NotifUpdate(state.builder!!, updateButtons = true)
          }, logErrors())
      }

    // As with the queue setting, there is one refresh on the first metadata-setting value.
    state.lazyMetadata.value.asObservable()
      .subscribeOn(Schedulers.io())
      .take(1)
      .observeOn(Schedulers.io())
      .autoDispose(this)
      .subscribe(safeConsumer { refreshNotification() }, logErrors())

    // Subscribe to event bus.
    EventBus.getDefault().register(this)
  }

  /**
   * Undoes the register from onStart. EventBus rejects registering a subscriber twice, so onStart
   * and onStop must alternate.
   */
  override fun onStop(context: Context) {
    EventBus.getDefault().unregister(this)
  }

  /**
   * Drops the manager, the builder and the context.
   */
  override fun onDestroy(context: Context) {
    super.onDestroy(context)
    state.notificationManager = null
    state.builder = null
    this.context = null
  }

  /**
   * Clears the builder's actions and re-adds every button. Play/pause (3), repeat (201) and
   * shuffle (200) take their icons from the current static event state; other buttons are used
   * unchanged.
   */
  private fun addActions(builder: NotificationCompat.Builder) {
    if (context != null) {
      builder.clearActions()

      for (button in buttons) {
        val action2 = button.action
        val flag = button.showWhenCompact
        val txt = button.text
        val btn = when (action2) {
          3 -> {
            val icon = if (SeekPosition.getPosition() == 2) {
              R.drawable.ic_pause
            } else {
              R.drawable.ic_play
            }

            NotifButton(flag, txt, icon, action2)
          }
          201 -> {
            // Example: a repeat index of 2 shows repeat-one, and 0 or any other unlisted value
            // shows repeat off.
            val drawable = when (QueueIndexEvent.getIndex()) {
              1 -> R.drawable.ic_repeat
              2 -> R.drawable.ic_repeat_one
              else -> R.drawable.ic_repeat_off
            }

            NotifButton(flag, txt, drawable, action2)
          }
          200 -> {
            // A count of 2 picks the auto-DJ icon and 3 picks album shuffle.
            val drawable = when (CountEvent.getCount()) {
              1 -> R.drawable.ic_shuffle
              2 -> R.drawable.ic_auto_dj
              3 -> R.drawable.ic_shuffle_albums
              else -> R.drawable.ic_shuffle_off
            }

            NotifButton(flag, txt, drawable, action2)
          }
          else -> button
        }

        // Every action uses request code 0 but has its own intent action string, so each one gets
        // a distinct PendingIntent; FLAG_UPDATE_CURRENT refreshes one that already exists.
        val intent = PendingIntent.getBroadcast(context, 0,
            Intent(MediaHelpers.getCommandAction(btn.action)),
            if (isAtLeastSdk(M)) {
              PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
              PendingIntent.FLAG_UPDATE_CURRENT
            })

        builder.addAction(btn.drawable, btn.text, intent)
      }
    }
  }
}
