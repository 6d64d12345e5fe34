/*
 * Runs the app's playback service: onCreate builds the player engine, the play queue, the media
 * session and the receivers, and onDestroy tears them down, saving positions before the objects
 * those saves read are released. Most public entry points wrap their work in a task object and
 * hand it to runTask, so queue and player changes run on the ServiceExecutor rather than on the
 * caller's thread. Those tasks call back into package-private helpers such as playNextTrack,
 * skipToIndex and startTrack. These move the PlayQueue position, load the engine, then call
 * onTrackChanged and notifyQueueChanged so the notification, the events and the engine's prepared
 * next track follow. Playback state lives in one PlayerState object (0 stopped, 1 paused, 2
 * playing) that is reposted as a sticky EventBus event, and most settings are read from
 * SharedPreferences at the point of use. The closing section serves older callers through listener
 * lists and overloads that turn tracks and files into MediaTrack objects.
 */
package prirelor.gmmp.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.mediarouter.media.MediaRouteSelector;
import android.view.View;
import android.widget.RemoteViews;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.R;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.audio.Equalizer;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.dsp.DspController;
import prirelor.gmmp.cast.CastManager;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.MediaBrowserTree;
import prirelor.gmmp.data.art.ArtDatabase;
import prirelor.gmmp.data.cleanup.DatabaseCleaner;
import prirelor.gmmp.data.entry.CueEntry;
import prirelor.gmmp.data.entry.FileEntry;
import prirelor.gmmp.data.model.FileTrack;
import prirelor.gmmp.data.model.LibraryTrack;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.playlist.PlaylistFileData;
import prirelor.gmmp.data.playlist.PlaylistFileFactory;
import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.data.provider.MediaStoreProvider;
import prirelor.gmmp.data.provider.query.MediaUris;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.data.scanner.MediaScanner;
import prirelor.gmmp.events.ArtScanEvent;
import prirelor.gmmp.events.ArtScanFinishedEvent;
import prirelor.gmmp.events.AudioFocusEvent;
import prirelor.gmmp.events.LicenseInvalidEvent;
import prirelor.gmmp.events.MediaStoreUpdater;
import prirelor.gmmp.events.ModificationEvent;
import prirelor.gmmp.events.PlaybackCommand;
import prirelor.gmmp.events.PlayerState;
import prirelor.gmmp.events.QueueChangedEvent;
import prirelor.gmmp.events.QueuePositionEvent;
import prirelor.gmmp.events.SongChangeEvent;
import prirelor.gmmp.events.TagUpdateEvent;
import prirelor.gmmp.events.TrackUpdateEvent;
import prirelor.gmmp.events.WifiStateEvent;
import prirelor.gmmp.license.LicenseCallback;
import prirelor.gmmp.license.LicenseChecker;
import prirelor.gmmp.license.LicenseUtils;
import prirelor.gmmp.mediaroute.MediaRouteManager;
import prirelor.gmmp.receivers.BatteryReceiver;
import prirelor.gmmp.receivers.CommandReceiver;
import prirelor.gmmp.receivers.HeadsetReceiver;
import prirelor.gmmp.receivers.LockscreenReceiver;
import prirelor.gmmp.util.AlarmHelper;
import prirelor.gmmp.util.FileFilter;
import prirelor.gmmp.util.FileSorter;
import app.media2.FileUtils;
import prirelor.gmmp.util.ImageFileChecker;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.util.LocalBinder;
import prirelor.gmmp.views.MultiSelectListPreference;

import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

/*
 * Main playback service: owns the player engine, the play queue
 * and the playback notification.
 */
public class MusicService extends MediaBrowserServiceCompat {
    /**
     * The built-in extension list. audioExtensions, SUPPORTED_FILE_TYPES, fileTypes and
     * playableTypes all start out referring to this same array object, so writing into an element
     * through any of them changes what the others see until that field is reassigned.
     */
    public static final String[] SUPPORTED_EXTENSIONS =
            {"mp3", "ogg", "wav", "m4a", "flac", "tta", "ape", "wv", "wma", "mpc",
                    "m4b", "opus", "aac", "oga", "3gp", "mp4"};

    /**
     * Replaced in onCreate by the engine's own supported-extension list; until the service is
     * created, readers see the built-in list.
     */
    public static String[] audioExtensions = MusicService.SUPPORTED_EXTENSIONS;

    // Constants

    private static final String TAG = "MusicService";

    /**
     * LocalBinder returned by onBind when the media browser base class has no binder for the
     * intent.
     */
    private IBinder binder;
    /**
     * Set true as the last step of onCreate and false at the start of onDestroy; isRunning reports
     * it.
     */
    private boolean isRunning = false;

    /**
     * Set by lockPlayback; while it is true, each PlaybackCommand event calls lockPlayback again
     * and returns without running the command.
     */
    boolean isUnlocked = false;

    // Music players
    PlaybackEngine playerEngine;

    /**
     * The single PlayerState object of the service. setPlaybackState mutates it and reposts it as
     * a sticky event, and most decisions below compare its state with 0, 1 or 2.
     */
    PlayerState playbackState;

    // Queue and shuffle history
    PlayQueue playQueue;

    /**
     * One of 0, 1 or 2, logged by applyShuffleMode as off, playlist and collection; read from
     * gen_shuffle_mode at start and set back to 0 by cancelShuffleIfNeeded.
     */
    int shuffleMode;

    /**
     * Raw stack of track ids pushed by playNextTrack in shuffle mode 2 and capped at 100 entries
     * by dropping the oldest; cleared on a shuffle mode change and in onDestroy.
     */
    Stack playHistory;
    /**
     * Shared random source for the random start of a new list in shuffle mode 1 and for
     * randomizePlaylist.
     */
    Random random;

    /**
     * Flipped by toggleTrackChanging and reset to false by onTrackChanged and stopPlayback.
     */
    boolean isTrackChanging;
    /**
     * Restored from the external_played_path preference in onCreate and written back in onDestroy,
     * as an empty string when null.
     */
    File externalPlayedFile;
    /**
     * Wake lock level read from gen_display_wake_mode; refreshWakeLock ORs ON_AFTER_RELEASE into
     * it when it creates the lock.
     */
    int wakeMode;
    boolean keepScreenOn;

    BatteryReceiver batteryReceiver;
    MediaButtonHandler mediaButtonHandler;

    // Other classes/receivers
    SleepTimer crossfadeController;

    private QueueListener queueListener = new ServiceQueueListener(this);

    private TrackListener trackListener = new ServiceTrackListener(this);

    private SessionListener sessionListener = new ServiceSessionListener(this);

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);
    private LicenseChecker licenseChecker;
    LicenseCallback licenseCallback = new ServiceLicenseCallback(this);

    private DatabaseCleaner databaseCleaner;

    CommandReceiver commandReceiver;

    AudioFocusManager audioFocusManager;

    LockscreenReceiver lockscreenReceiver;
    HeadsetReceiver headsetReceiver;
    /**
     * Position in milliseconds kept across a pause. setPlaybackState stores the engine position
     * when pausing and zeroes it otherwise, savePosition persists it, and startTrack resumes from
     * it when starting out of the stopped state.
     */
    int savedPosition;
    /**
     * Pending broadcast for the sleep timer alarm, non-null while a timer is scheduled;
     * cancelSleepTimer, scheduleSleepTimer and the command handler change it under synchronized
     * (this).
     */
    PendingIntent sleepTimerIntent;
    // Media scanner
    MediaScanner mediaScanner;

    CastManager castManager;
    MediaRouteManager mediaRouteManager;
    SessionCallbacks sessionCallbacks;
    MediaSessionManager mediaSessionManager;

    // WakeLock
    PowerManager.WakeLock wakeLock;


    /**
     * Partial CPU wake lock that is not reference counted, so a single release frees it however
     * often it was acquired.
     */
    PowerManager.WakeLock cpuWakeLock;
    
    /**
     * Executor that every runTask call uses; onDestroy shuts it down and nulls it, after which
     * runTask drops its work.
     */
    ServiceExecutor serviceExecutor;
    
    /**
     * Used by setAllowIdleTimeout to post the delayed idle check.
     */
    Handler handler = new MusicHandler(this);

    // The following is the phone state listener
    PhoneStateListener phoneStateListener;

    // Preferences
    boolean useSimpleNotification;


    // State of foreground notification
    boolean isForeground;
    /**
     * The last notification built by buildNotification; refreshNotificationContent and
     * updatePlayPauseState edit its RemoteViews in place, and postNotification reposts it under id
     * 2.
     */
    Notification notification;

    ContentObserver contentObserver;


    /**
     * Builds the collaborators in dependency order: the data provider before the engine, the
     * engine before the route manager and listeners, and playbackState before registerAudioFocus
     * reads it. Preferences for wake mode, headset, shuffle, notification style, lockscreen and
     * audio focus are read once here, while later changes arrive through preferenceListener.
     * StartupTask is queued on the executor, and isRunning turns true only after the notification
     * channel exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Logger.verbose(TAG, "onCreate()");
        binder = new LocalBinder<>(this);

        // An already installed provider is kept, so a provider set before the service starts is
        // not replaced.
        if (DataManager.getInstance().getProvider() == null) {
            DataManager.getInstance().setProvider(new MediaStoreProvider(getApplicationContext()));
        }

        serviceExecutor = new ServiceExecutor();

        playerEngine = new PlaybackEngine(getApplicationContext(), serviceExecutor);
        // From here on the static extension list is whatever the engine reports instead of the
        // built-in array.
        MusicService.audioExtensions = playerEngine.getSupportedExtensions();


        playerEngine.setPlayerListener(playerListener);
        playerEngine.setQueueListener(queueListener);
        playerEngine.setTrackListener(trackListener);
        playerEngine.setSessionListener(sessionListener);

        // Init MediaRouteManager for external route requests
        mediaRouteManager = new MediaRouteManager();
        // The route manager gets the engine so route requests can act on playback.
        mediaRouteManager.attach(this, playerEngine);

        playQueue = new PlayQueue(getApplicationContext());
        // Posted sticky so subscribers that register later still receive this queue instance.
        EventBus.getDefault().postSticky(playQueue);

        // Init session callbacks for MediaSessions
        sessionCallbacks = new SessionCallbacks(this);
        // Hands the MediaSession token to media browser clients, which onGetRoot and
        // onLoadChildren serve.
        this.setSessionToken(sessionCallbacks.getMediaSession().getSessionToken());

        mediaSessionManager = new MediaSessionManager(this, playQueue);
        // Init state to none
        playbackState = new PlayerState(0);
        // The stopped state is posted sticky at once, so anything reading the last PlayerState
        // sees 0 until playback starts.
        EventBus.getDefault().postSticky(playbackState);
        isForeground = false;

        wakeLock = null;

        isTrackChanging = false;

        random = new Random();

        // Receive events here
        EventBus.getDefault().register(this);

        castManager = new CastManager(this);

        phoneStateListener = new PhoneStateListener(this);
        phoneStateListener.register();
        // Grab preferences first
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before refreshWakeLock, which builds the screen wake lock from this value.
        wakeMode = PrefUtil.parseInt(settings, "gen_display_wake_mode", "1");
        refreshWakeLock();

        keepScreenOn = settings.getBoolean("gen_display_on_during_playback", false);

        cpuWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicService");
        // Not reference counted, like wakeLock, so acquireWakeLocks may call acquire repeatedly
        // and one release is enough.
        cpuWakeLock.setReferenceCounted(false);

        // Receiver for headset plug/unplug (pausing/resuming playback)
        String headsetPlugPreference = settings.getString("gen_headset_plug_pauseplay3", "0,1,2");
        // Any non-empty selection, the default list included, enables the receiver; only an empty
        // selection leaves it off.
        if (!"".equals(headsetPlugPreference)) {
            setHeadsetReceiverEnabled(true);
        }

        mediaButtonHandler = new MediaButtonHandler();
        // Media button handling is registered before the queue position and scanner are set up.
        mediaButtonHandler.register(this);

        // Shuffle Tracks
        shuffleMode = PrefUtil.parseInt(settings, "gen_shuffle_mode", "0");

        // Restore the saved playback position
        loadSavedPosition();

        mediaScanner = new MediaScanner(this);

        commandReceiver = new CommandReceiver();
        commandReceiver.register(this);

        batteryReceiver = new BatteryReceiver();
        batteryReceiver.register(this);

        crossfadeController = new SleepTimer();
        crossfadeController.register(this);

        databaseCleaner = new DatabaseCleaner(this);

        // Play history for shuffle
        playHistory = new Stack<>();

        // Lockscreen receiver
        useSimpleNotification = settings.getString("gen_notification_style", "0").equals("0");
        // useSimpleNotification is true only for style "0" and picks the simple layouts in
        // buildNotification.
        setLockscreenReceiverEnabled(settings.getBoolean("gen_lockscreen_player", false));

        // Request audio focus handling
        if (settings.getBoolean("audio_obey_audiofocus_requests", true)) {
            // Skipped when focus requests are not obeyed, which leaves audioFocusManager null so
            // requestAudioFocus and releaseAudioFocus do nothing.
            registerAudioFocus();
        }

        // Set preference listeners
        settings.registerOnSharedPreferenceChangeListener(preferenceListener);

        // Load saved external played file
        String eFilePath = settings.getString("external_played_path", "");
        if (!"".equals(eFilePath)) {
            // Restores the last externally opened file, so getExternalPlayedFile survives a
            // restart of the service.
            externalPlayedFile = new File(eFilePath);
        }

        // The provider is initialised before StartupTask is queued below.
        DataManager.getInstance().getProvider().initialize(getApplicationContext());

        // Announces the service before any start-up work is queued.
        sendAppBroadcast("prirelor.gmmp.service.STARTED");

        runTask(
                new StartupTask(this)
        );

        // The scan is posted only when the library already has tracks, but markCompleted runs
        // either way, so once isCompleted reports the mark, later starts skip this block even if
        // no scan was posted.
        final ArtScanEvent artScanEvent = new ArtScanEvent();
        if (!artScanEvent.isCompleted(this)) {
            if (DataManager.getInstance().getProvider().getTrackCount() > 0L) {
                EventBus.getDefault().post(artScanEvent);
            }

            artScanEvent.markCompleted(this);
        }

        // The channel must exist before startForeground uses the gmmpMusicChannel id on Android O
        // and later; on older versions the call does nothing.
        createNotificationChannel();
        isRunning = true;
    }

    /**
     * Media browser clients get the base class binder; for any other intent the base returns null
     * and the caller gets the LocalBinder, which exposes this service directly.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        final IBinder result = super.onBind(intent);

        if (result == null)
            return binder;

        return result;
    }

    /**
     * Root selection is left to MediaBrowserTree, which decides per calling package and uid.
     */
    @Nullable
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull final String clientPackageName, final int clientUid, @Nullable final Bundle rootHints) {
        return MediaBrowserTree.getRoot(clientPackageName, clientUid, rootHints);
    }

    /**
     * Children of a browse node are filled into the supplied result by MediaBrowserTree.
     */
    @Override
    public void onLoadChildren(@NonNull final String parentId, @NonNull final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        MediaBrowserTree.loadChildren(parentId, result, this);
    }

    /**
     * Replaces the screen wake lock after wakeMode changes. A held old lock is released first, and
     * the new one is acquired only if the old one was held, so the held or free state carries over
     * to the new lock.
     */
    void refreshWakeLock() {
        boolean isHeld = false;
        if (wakeLock != null) {
            isHeld = wakeLock.isHeld();
            if (isHeld)
                wakeLock.release();
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(wakeMode | PowerManager.ON_AFTER_RELEASE, "MusicService");
        wakeLock.setReferenceCounted(false);
        if (isHeld)
            wakeLock.acquire();
    }

    /**
     * Enabling twice keeps a single receiver; disabling unregisters, releases and drops it, so a
     * later enable builds a fresh one.
     */
    void setHeadsetReceiverEnabled(boolean enabled) {
        if (enabled) {
            if (headsetReceiver == null) {
                headsetReceiver = new HeadsetReceiver(getApplicationContext());
                headsetReceiver.register(this);
            }
        } else if (headsetReceiver != null) {
            headsetReceiver.unregister(this);
            headsetReceiver.release();

            headsetReceiver = null;
        }
    }

    /**
     * Restores the pause position that savePosition persisted; 0 when nothing was stored.
     */
    private void loadSavedPosition() {
        savedPosition = PrefUtil.getInt(this, "music_service_saved_position", 0);
    }

    /**
     * Same create-once and drop-on-disable pattern as the headset receiver, using start and stop.
     */
    void setLockscreenReceiverEnabled(boolean enabled) {
        if (enabled) {
            if (lockscreenReceiver == null) {
                lockscreenReceiver = new LockscreenReceiver();
                lockscreenReceiver.start(this);
            }
        } else if (lockscreenReceiver != null) {
            lockscreenReceiver.stop(this);
            lockscreenReceiver = null;
        }
    }

    /**
     * Creates the focus manager once and asks for focus right away only when playing, or when the
     * last focus change saved by onEvent(AudioFocusEvent) was AUDIOFOCUS_GAIN.
     */
    void registerAudioFocus() {
        if (audioFocusManager == null) {
            audioFocusManager = new AudioFocusManager(getApplicationContext());
        }

        if (playbackState.getState() == 2 || PrefUtil.getInt(this, "saved_audio_focus", -1) == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusManager.requestFocus();
        }
    }

    /**
     * Implicit broadcast carrying only an action string, used for the started and stopped
     * announcements.
     */
    private void sendAppBroadcast(final String action) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        sendBroadcast(broadcastIntent);
    }

    // Notify Music Service that queue changed
    void notifyQueueChanged() {
        // Recomputes the engine's prepared next track after a queue edit; passing false lets the
        // repeat preference select the same entry again.
        advanceTrack(false);
    }

    /**
     * Null tasks are ignored, and once onDestroy has nulled the executor every call returns
     * without queuing anything.
     */
    public void runTask(Runnable task) {
        if (serviceExecutor != null && task != null) {
            serviceExecutor.execute(task);
        }
    }

    // Hands the upcoming track to the player engine
    void advanceTrack(final boolean ignoreCrossfading) {
        // Works out which track the engine should have prepared next. With repeat preference 2,
        // unless ignoreCrossfading is set, it is the current entry again; in shuffle mode 2 a
        // random library track; in shuffle mode 1 the next shuffle position; otherwise position +
        // 1, so position 3 prepares entry 4. Nothing is sent while the engine is in a transition.
        final int queuePosition = playQueue.getPosition();
        MediaTrack nextTrack;

        if (playerEngine != null && playerEngine.isTransitioning()) {
            return;
        }

        boolean willPlayTrack = true;

        if (!ignoreCrossfading && PrefUtil.getIntFromString( this, "gen_repeat_mode", "0" ) == 2) {
            nextTrack = playQueue.getTrack( queuePosition );
        } else if (shuffleMode == 2) {
            nextTrack = DataManager.getInstance().getProvider().getRandomTrack( this );
        } else {
            int next_track_index;
            if (shuffleMode == 1) {
                playQueue.prepareNextShuffle();
                next_track_index = playQueue.getNextShufflePosition();
            } else {
                next_track_index = queuePosition + 1;
            }

            nextTrack = playQueue.getTrack( next_track_index );
            // This is the track the engine already has prepared; if the chosen track is the same
            // one, it is not set again.
            final MediaTrack currentTrack = playerEngine.getNextTrack();

            // Counted as the same track when it is the same object, or has the same id and a uri
            // and either an id other than -1 or matches() agrees; tracks built from files in this
            // class all carry id -1, so for them matches() decides.
            if (nextTrack != null && currentTrack != null
                    && (nextTrack == currentTrack
                    || nextTrack.getId() == currentTrack.getId() && nextTrack.getUri() != null
                    && (nextTrack.getId() != -1L || nextTrack.matches(currentTrack)))) {
                willPlayTrack = false;
            }
        }

        if (willPlayTrack) {
            // A positive position saved for that track makes the engine prepare it at that offset,
            // so a track saved at 90000 ms is set to begin 90 seconds in.
            int duration = crossfadeController.getSavedPosition(this, nextTrack);

            if (duration > 0) {
                playerEngine.setNextTrackAt(nextTrack, duration);
            } else {
                playerEngine.setNextTrack(nextTrack);
            }
        }
    }

    // Determines what to do if service killed abruptly
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because START_STICKY is returned below, Android may recreate the service with a null
        // intent after killing it; with no notification built yet, any leftover foreground status
        // is dropped.
        if (intent == null && notification == null) {
            Logger.warn(TAG,
                    "Service was previously killed or stopped incorrectly.  Forcing MusicService to be a background service");
            stopForeground(true);
        }

        // Even a null intent is queued; handleIntent returns early for it on the executor.
        runTask(new HandleIntentTask(this, intent));

        return START_STICKY;
    }
    
    // Upon destruction, release extra resources and destroy player
    @Override
    public void onDestroy() {
        // Teardown order matters: the executor is shut down and nulled first, so runTask calls
        // made during teardown are dropped; positions are saved while playerEngine and
        // crossfadeController still exist; and the engine is paused before the route manager and
        // engine are released.
        super.onDestroy();
        Logger.info(TAG, "Shutting down music service");

        isRunning = false;

        // Stop service thread
        serviceExecutor.shutdown();
        serviceExecutor = null;

        sendAppBroadcast("prirelor.gmmp.service.STOPPED");

        // Save resumable state
        savePlaybackPosition();

        // Writes savedPosition only when it is non-zero, so a pause position survives the restart
        // and a zero leaves the stored value as it was.
        savePosition(false);

        PrefUtil.unregisterListener(this, preferenceListener);

        // Save state
        final String playedPath = externalPlayedFile != null ? externalPlayedFile.getAbsolutePath() : "";
        PrefUtil.putString(this, "external_played_path", playedPath);

        stopForeground(true);
        isForeground = false;

        // Clear play history for shuffle
        playHistory.clear();

        cancelSleepTimer();

        // Unregister lockscreen receiver
        setLockscreenReceiverEnabled(false);

        releaseAudioFocus();

        databaseCleaner.release();

        crossfadeController.release();
        crossfadeController = null;

        batteryReceiver.release();
        batteryReceiver = null;

        commandReceiver.unregister(this);
        commandReceiver = null;

        mediaScanner.release();
        mediaScanner = null;

        mediaButtonHandler.release();
        mediaButtonHandler = null;

        setHeadsetReceiverEnabled(false);

        phoneStateListener.unregister();
        phoneStateListener = null;
        EventBus.getDefault().unregister(this);

        // Shutdown media sessions
        mediaSessionManager.release();
        mediaSessionManager = null;

        sessionCallbacks.release();

        // Release queue
        EventBus.getDefault().removeStickyEvent(playQueue);
        // The sticky queue event was removed just above, so late subscribers are not handed the
        // released queue.
        playQueue.release();
        playQueue = null;

        // Release listeners
        playerListener = null;
        queueListener = null;
        trackListener = null;
        sessionListener = null;

        // Stop players and workers
        if (playerEngine.isPlaying()) {
            playerEngine.pause();
        }

        mediaRouteManager.release();
        mediaRouteManager = null;

        playerEngine.release();
        playerEngine = null;

        castManager.release();
        castManager = null;

        contentObserver = null;

        if (licenseChecker != null) {
            licenseChecker.release(this);
            licenseChecker = null;
        }

        // Release wakelocks
        releaseWakeLocks();
    }

    /**
     * Stores the current track's position in the per-track store of crossfadeController, but only
     * when something is loaded (state not 0), the controller still exists and its shouldSave
     * accepts that track; the engine is read into a local before the checks.
     */
    void savePlaybackPosition() {
        final PlaybackEngine localPlayer = playerEngine;

        if (playbackState.getState() != 0 && crossfadeController != null
                && localPlayer != null) {

            final MediaTrack currentPlayedTrack = localPlayer.getCurrentTrack();

            if (currentPlayedTrack != null && crossfadeController.shouldSave(this,
                    currentPlayedTrack)) {
                int currentPosition = getPosition();

                crossfadeController.savePosition(currentPlayedTrack,
                        currentPosition);
            }
        }
    }

    // Persist the saved position when set, or always when forced
    public void savePosition(boolean stopped) {
        // Without stopped a zero is never written, so ordinary calls cannot overwrite a stored
        // pause position with 0; callers that pass true force the write, which stores 0 after a
        // stop.
        if (savedPosition > 0 || stopped)
            PrefUtil.putInt(this, "music_service_saved_position", savedPosition);
    }

    /**
     * Synchronised with scheduleSleepTimer so cancel and schedule do not interleave on
     * sleepTimerIntent; does nothing when no timer is pending.
     */
    public void cancelSleepTimer() {
        synchronized (this) {
            if (sleepTimerIntent != null) {
                Logger.debug(TAG, "Sleep timer canceled");
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(sleepTimerIntent);

                sleepTimerIntent = null;
            }
        }
    }

    /**
     * Focus is abandoned only when something is loaded, and the manager is dropped either way, so
     * registerAudioFocus must run again to restore focus handling.
     */
    void releaseAudioFocus() {
        if (audioFocusManager != null) {
            if (playbackState.getState() != 0) {
                audioFocusManager.abandonFocus();
            }

            audioFocusManager = null;
        }
    }

    /**
     * Each lock is released only when held, so repeated calls and calls before any acquire change
     * nothing.
     */
    void releaseWakeLocks() {
        // Release wakelocks
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        if (cpuWakeLock != null && cpuWakeLock.isHeld())
            cpuWakeLock.release();
    }

    /**
     * Engine position, or 0 once onDestroy has released the engine.
     */
    public int getPosition() {
        if (playerEngine != null) {
            return playerEngine.getPosition();
        } else {
            return 0;
        }
    }

    /*
     * Handle intents delivered through onStartCommand
     */
    void handleIntent(Intent intent) {
        // Session callbacks see each non-null intent first; only intents they do not consume reach
        // the service actions below.
        if (intent == null) {
            return;
        }

        if (sessionCallbacks.handleIntent(intent)) {
            return;
        }

        final String command = intent.getAction();

        // Handle commands from broadcast receivers
        if (!isForeground && "prirelor.gmmp.service.FOREGROUND".equals(command)) {
            // FOREGROUND takes effect only when the service is not already in the foreground.
            startForegroundService();
        } else if (playbackState.getState() != 2 && isForeground
                && "prirelor.gmmp.service.BACKGROUND".equals(intent.getAction())) {
            // If not playing when background action is notified, stop
            // notification if user has settings set to autohide
            if (!PrefUtil.getBoolean(this, "gen_notification_show_when_paused", false)
                    && PrefUtil.getBoolean(this, "gen_notification_dismissable", true)) {
                // With auto-hide chosen, the service leaves the foreground while not playing.
                showNotificationWhenPaused();
            }
        } else if ("prirelor.gmmp.service.SHUTDOWN".equals(command)) {
            synchronized (this) {
                // Shutdown is refused while ClientCounter still counts clients; the check and the
                // stop happen under the service lock.
                if (ClientCounter.getCount() <= 0) {
                    stopAndNotify();
                    stopSelf();
                }
            }
        } else if (command != null && command.startsWith("prirelor.gmmp.command")) {
            if (!isForeground) {
                // A shuffle or repeat toggle in the background first builds and shows the
                // foreground notification, then leaves the foreground through
                // showNotificationWhenPaused when not playing.
                if (command.equals("prirelor.gmmp.command.TOGGLE_SHUFFLE")
                        || command.equals("prirelor.gmmp.command.TOGGLE_REPEAT")) {
                    startForegroundService();

                    // Show content view under certain conditions
                    if (playbackState.getState() != 2) {
                        showNotificationWhenPaused();
                    }
                }
            }

            if (commandReceiver != null) {
                // Every command action, the toggles included, is carried out by CommandReceiver.
                commandReceiver.onReceive(this, intent);
            }
        }
    }

    /**
     * The notification is built before startForeground shows it under id 2, the id
     * postNotification also uses, and the track details are then filled in without building again.
     */
    void startForegroundService() {
        if (!isForeground) {
            buildNotification();
            startForeground(2, notification);

            isForeground = true;

            refreshNotificationContent(false);
        }
    }

    /**
     * Leaves the foreground; the notification stays on screen only when
     * gen_notification_show_when_paused is on, which it is by default.
     */
    void showNotificationWhenPaused() {
        showNotificationWhenPausedFlag(PrefUtil.getBoolean(this,
                "gen_notification_show_when_paused", true));
    }

    /**
     * Resets the headset receiver and posts a shutdown event
     */
    public void stopAndNotify() {
        if (headsetReceiver != null) {
            headsetReceiver.reset();
        }

        EventBus.getDefault().post(new ShutdownEvent());
    }


    /**
     * Low importance with sound, vibration, lights and badge turned off keeps the playback
     * notification silent, and it is shown in full on the lock screen.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            final String NOTIFICATION_CHANNEL_ID = "gmmpMusicChannel";

            final int importance = NotificationManager.IMPORTANCE_LOW;

            final NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Playback Channel", importance);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setVibrationPattern(null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Creates a new notification and new RemoteViews on each call and replaces the field; track
     * text and art are filled in later by refreshNotificationContent. The layout depends on the
     * simple style and on colour inversion, and the expanded view is attached only when
     * gen_expanded_notifications is on.
     */
    @SuppressLint("NewApi")
    void buildNotification() {

        final boolean invertColors = PrefUtil.getBoolean(this, "gen_notifications_invert_colors", false);

        final RemoteViews contentView;
        if (useSimpleNotification) {
            contentView = new RemoteViews(getPackageName(),
                    invertColors
                            ? R.layout.notification_controls_simple_layout_inverse
                            : R.layout.notification_controls_simple_layout
            );
        } else {
            contentView = new RemoteViews(getPackageName(),
                    invertColors
                            ? R.layout.notification_controls_layout_inverse
                            : R.layout.notification_controls_layout
            );
        }

        // All buttons use request code 0; their PendingIntents stay distinct because each intent
        // has its own action, and FLAG_UPDATE_CURRENT reuses an existing one for the same action.
        contentView.setOnClickPendingIntent(
                R.id.widget_playpause_button,
                PendingIntent.getBroadcast(
                        this,
                        0,
                        new Intent("prirelor.gmmp.command.PLAYPAUSE"),
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        );
        contentView.setOnClickPendingIntent(
                R.id.widget_next_button,
                PendingIntent.getBroadcast(
                        this,
                        0,
                        new Intent("prirelor.gmmp.command.NEXT"),
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        );
        contentView.setOnClickPendingIntent(
                R.id.widget_prev_button,
                PendingIntent.getBroadcast(
                        this,
                        0,
                        new Intent("prirelor.gmmp.command.PREV"),
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        );

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "gmmpMusicChannel");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_status);
        builder.setContent(contentView);

        final Intent openMainActivityIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, openMainActivityIntent, 0));

        // The notification can be swiped away unless the user has turned dismissing off.
        builder.setOngoing(!PrefUtil.getBoolean(this, "gen_notification_dismissable", true));


        notification = builder.build();

        boolean showAlbumArt = PrefUtil.getBoolean(this, "gen_notification_show_album_art", true);

        if (PrefUtil.getBoolean(this, "gen_expanded_notifications", false)) {
            RemoteViews bigContentView;

            if (useSimpleNotification) {
                bigContentView = new RemoteViews(getPackageName(),
                        invertColors ? R.layout.notification_controls_simple_big_layout_inverse
                                : R.layout.notification_controls_simple_big_layout);
            } else {
                bigContentView = new RemoteViews(getPackageName(),
                        invertColors ? R.layout.notification_controls_big_layout_inverse
                                : R.layout.notification_controls_big_layout);
            }

            bigContentView.setOnClickPendingIntent(R.id.widget_playpause_button,
                    PendingIntent.getBroadcast(this, 0,
                            new Intent("prirelor.gmmp.command.PLAYPAUSE"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            bigContentView.setOnClickPendingIntent(R.id.widget_next_button,
                    PendingIntent.getBroadcast(this, 0,
                            new Intent("prirelor.gmmp.command.NEXT"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            bigContentView.setOnClickPendingIntent(R.id.widget_prev_button,
                    PendingIntent.getBroadcast(this, 0,
                            new Intent("prirelor.gmmp.command.PREV"),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // Only the expanded layouts carry the exit button.
            bigContentView.setOnClickPendingIntent(R.id.notif_exit_button,
                    PendingIntent.getBroadcast(this, 0,
                            new Intent("prirelor.gmmp.command.EXIT"),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            if (!showAlbumArt) {
                bigContentView.setViewVisibility(R.id.widget_album_art,
                        View.GONE);
            } else {
                bigContentView.setViewVisibility(R.id.widget_album_art,
                        View.VISIBLE);
            }
            

            // Set on the built Notification because the builder was given only the collapsed view.
            notification.bigContentView = bigContentView;
        }
        
        // The collapsed view's album art slot follows the same show-art preference as the expanded
        // one.
        if (!showAlbumArt) {
            contentView.setViewVisibility(R.id.widget_album_art,
                    View.GONE);
        } else {
            contentView.setViewVisibility(R.id.widget_album_art,
                    View.VISIBLE);
        }
    }

    /**
     * Fills the notification with the current queue track; with reinit the views are built again
     * first, as onTrackChanged asks, otherwise the existing views are edited. Nothing happens
     * without a notification, when it is hidden by preference while not in the foreground, or when
     * the current track has no uri.
     */
    void refreshNotificationContent(boolean reinit) {
        if (reinit) {
            // Initializes RemoteViews objects for notification
            buildNotification();
        }

        if (notification != null && shouldShowNotification()) {
            final MediaTrack track = playQueue.getCurrentTrack();

            if (track != null && track.getUri() != null) {
                // Read the tags of the file
                final Tag tag = new Tag(track.toString());

                String artist;
                String trackTitle;
                String album;
                int year;
                int duration;

                // File tracks have no library record, so their tags are read from the file; any
                // other track is cast to LibraryTrack and its stored metadata is used.
                if (track.getClass() == FileTrack.class) {
                    artist = tag.getArtist();
                    trackTitle = tag.getTrackName();
                    duration = tag.getLength();
                    album = tag.getAlbum();
                    year = tag.getYear();
                } else {
                    final LibraryTrack libraryTrack = (LibraryTrack) track;

                    artist = libraryTrack.getArtist();
                    trackTitle = libraryTrack.getTitle();
                    duration = libraryTrack.getDuration();
                    album = libraryTrack.getAlbum();
                    year = libraryTrack.getYear();
                }

                if ("".equals(trackTitle)) {
                    // An empty title falls back to the file name, so "/music/a/01 intro.flac"
                    // shows as "01 intro.flac".
                    trackTitle = new File(track.toString()).getName();
                }

                final RemoteViews contentView = notification.contentView;
                final RemoteViews bigContentView = notification.bigContentView;

                // Do nothing if a required view is missing
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                // The expanded view is required only when the expanded preference is on; a missing
                // required view aborts the whole update.
                final boolean isExpanded = settings.getBoolean("gen_expanded_notifications", false);

                if (contentView == null || (bigContentView == null && isExpanded)) {
                    Logger.error(TAG, "Notification contentView is null");
                    return;
                }

                // The play or pause icon is set on the same views before the text.
                updatePlayPauseState();
                contentView.setTextViewText(R.id.widget_track_track, trackTitle);
                contentView.setTextViewText(R.id.widget_track_artist, artist);

                if (bigContentView != null) {
                    bigContentView.setTextViewText(R.id.widget_track_track, trackTitle);

                    if (useSimpleNotification) {
                        final String trackAlbum = tag.getAlbum();
                        if (!trackAlbum.equals("")) {
                            // In the simple style the expanded line joins artist and album, e.g.
                            // "Artist - Album"; an empty album leaves the artist alone.
                            artist += " - " + trackAlbum;
                        }
                    }
                    bigContentView.setTextViewText(R.id.widget_track_artist, artist);
                }

                if (!useSimpleNotification) {
                    // Shown counting from 1, so queue position 0 displays "1".
                    final int trackNumber = playQueue.getPosition() + 1;

                    contentView.setTextViewText(R.id.widget_track_trackno,
                            String.valueOf(trackNumber));
                    contentView.setTextViewText(R.id.widget_track_album, album);
                    contentView.setTextViewText(R.id.widget_track_year, Integer.toString(year));
                    contentView.setTextViewText(R.id.widget_track_trackduration,
                            ImageFileChecker.formatDuration(duration));

                    // The track number and its separator dot show only when the queue holds more
                    // than one entry.
                    if (playQueue.size() > 1) {
                        contentView.setViewVisibility(R.id.widget_track_trackno, View.VISIBLE);
                        contentView.setViewVisibility(R.id.widget_track_trackno_dot, View.VISIBLE);
                    } else {
                        contentView.setViewVisibility(R.id.widget_track_trackno, View.GONE);
                        contentView.setViewVisibility(R.id.widget_track_trackno_dot, View.GONE);
                    }

                    if (bigContentView != null) {
                        bigContentView.setTextViewText(R.id.widget_track_trackno,
                                String.valueOf(trackNumber));
                        bigContentView.setTextViewText(R.id.widget_track_album, album);
                        bigContentView.setTextViewText(R.id.widget_track_year, Integer.toString(year));
                        bigContentView.setTextViewText(R.id.widget_track_trackduration,
                                ImageFileChecker.formatDuration(duration));

                        if (playQueue.size() > 1) {
                            bigContentView.setViewVisibility(R.id.widget_track_trackno, View.VISIBLE);
                            bigContentView.setViewVisibility(R.id.widget_track_trackno_dot, View.VISIBLE);
                        } else {
                            bigContentView.setViewVisibility(R.id.widget_track_trackno, View.GONE);
                            bigContentView.setViewVisibility(R.id.widget_track_trackno_dot, View.GONE);
                        }
                    }
                }

                // Art is loaded by NotificationArtTask on the executor with these same views, so
                // the text update below is posted without waiting for the images.
                runTask(new NotificationArtTask(this, track, contentView, bigContentView));

                updateNotification();
            }
        }
    }

    /**
     * Leaves the foreground in both cases: true keeps the notification on screen, false removes
     * it.
     */
    private void showNotificationWhenPausedFlag(boolean showWhenPaused) {
        stopForeground(showWhenPaused == false);
        isForeground = false;
    }

    /**
     * True while in the foreground, or when the show-when-paused preference (default true) keeps
     * the notification visible anyway.
     */
    private boolean shouldShowNotification() {
        return isForeground
                || PrefUtil.getBoolean(this, "gen_notification_show_when_paused", true);
    }


    /**
     * If the notification bar is present, update it with Play/Pause state
     */

    void updatePlayPauseState() {
        // The pause icon is used only in state 2, the play icon otherwise; the collapsed view
        // picks white or black icons by colour inversion, while the expanded view always uses the
        // white pause icon or the white play icon.
        RemoteViews contentView;
        RemoteViews bigContentView;
        if (notification != null) {
            boolean invertColors = PrefUtil.getBoolean(this, "gen_notifications_invert_colors", false);

            contentView = notification.contentView;

            if (contentView != null) {
                int icon = R.drawable.ic_play_arrow_white_48dp;

                if (invertColors) {
                    contentView.setImageViewResource(R.id.widget_playpause_button,
                            playbackState.getState() == 2
                                    ? R.drawable.ic_pause_white_48dp
                                    : R.drawable.ic_play_arrow_white_48dp
                    );
                } else {
                    contentView.setImageViewResource(R.id.widget_playpause_button,
                            playbackState.getState() == 2
                                    ? R.drawable.ic_pause_black_48dp
                                    : R.drawable.ic_play_arrow_black_48dp
                    );
                }

                bigContentView = notification.bigContentView;
                if (bigContentView != null) {
                    bigContentView.setImageViewResource(R.id.widget_playpause_button,
                            playbackState.getState() == 2
                                    ? R.drawable.ic_pause_white_48dp
                                    : icon);
                }
            }

        } else {
            Logger.warn(TAG, "Notification is null, playstate update failed");
        }
    }

    /**
     * Waits on the calling thread for both Glide futures; a failed or missing image leaves its
     * bitmap null. A null collapsed image shows the default cover, and a null large image is
     * cleared and its view hidden.
     */
    void updateAlbumArt(RemoteViews contentView, RemoteViews bigContentView,
                        FutureTarget albumArtFuture, FutureTarget bigAlbumArtFuture) {
        Bitmap albumArt = null;
        Bitmap bigAlbumArt = null;

        try {
            if (albumArtFuture != null)
                albumArt = (Bitmap) albumArtFuture.get();

            // The large image is fetched only when an expanded view exists.
            if (bigContentView != null && bigAlbumArtFuture != null)
                bigAlbumArt = (Bitmap) bigAlbumArtFuture.get();
        } catch (ExecutionException e) {
            Logger.failure(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
        
        if (albumArt != null) {
            contentView.setImageViewBitmap(R.id.widget_album_art,
                    albumArt);
        } else {
            contentView.setImageViewResource(R.id.widget_album_art,
                    R.drawable.ic_np_default_album_cover);
        }

        if (bigContentView != null) {
            int visibility = View.VISIBLE;
            if (bigAlbumArt != null) {
                bigContentView.setImageViewBitmap(R.id.notif_big_album_art,
                        bigAlbumArt);
            } else {
                bigContentView.setImageViewBitmap(R.id.notif_big_album_art, null);

                visibility = View.GONE;
            }

            bigContentView.setViewVisibility(R.id.notif_big_album_art, visibility);

            // The small art slot in the expanded view is filled only when album art is enabled;
            // otherwise it keeps what buildNotification set.
            if (PrefUtil.getBoolean(this, "gen_notification_show_album_art", true)) {
                if (albumArt != null) {
                    bigContentView.setImageViewBitmap(R.id.widget_album_art,
                            albumArt);
                } else {
                    bigContentView.setImageViewResource(R.id.widget_album_art,
                            R.drawable.ic_np_default_album_cover);
                }
            }
        }
    }

    void updateNotification() {
        postNotification(false);
    }

    /**
     * Posts under id 2, the foreground id, so it replaces the shown notification; any error is
     * logged and swallowed, so a notification failure does not reach the playback code that asked
     * for the update.
     */
    private void postNotification(boolean forceNotify) {
        try {
            if (shouldShowNotification()
                    || forceNotify) {
                Notification localNotification = notification;
                if (localNotification != null
                        && localNotification.contentView != null) {
                    NotificationManager nm = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);

                    nm.notify(2, localNotification);
                } else {
                    Logger.warn(TAG, "Notification is null, cannot send notification");
                }
            }
        } catch (Throwable t) {
            Logger.exception(TAG, t);
        }
    }


    /**
     * OTHER PUBLIC METHODS: accessible from other classes
     */

    public int getDuration() {
        // 0 once onDestroy has released the engine.
        if (playerEngine != null) {
            return playerEngine.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Only queues the pause; the state changes later on the executor.
     */
    public void pause() {
        runTask(new PauseTask(this));
    }


    // Toggle playback to either pause or play depending on current state

    public void togglePlayPause() {
        // Only state 2 counts as playing; paused and stopped both lead to play().
        if (playbackState.getState() == 2) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Steps by the forward or rewind preference, each defaulting to audio_seek_time (5 seconds),
     * times 1000 for milliseconds. At 3000 ms a 5 second rewind gives -2000, clamped to 0; forward
     * steps are not clamped here.
     */
    public void seekStep(boolean forward) {
        int position = getPosition();
        final int defaultSeek = PrefUtil.getInt(this, "audio_seek_time", 5);

        int seek;

        if (forward) {
            seek = PrefUtil.getInt(this, "audio_seek_time_ffwd", defaultSeek) * 1000;
        } else {
            seek = PrefUtil.getInt(this, "audio_seek_time_rwd", defaultSeek) * 1000;
        }

        position += (forward ? seek : -seek);

        if (position < 0) {
            position = 0;
        }

        seekTo(position);
    }

    /**
     * The seek itself runs on the executor through SeekTask.
     */
    public void seekTo(final int pos) {
        runTask(new SeekTask(this, pos));

    }


    // Start/resume media player

    public void play() {
        runTask(new PlayTask(this));
    }

    /**
     * Full volume, 1.0, when no engine exists.
     */
    public float getVolume() {
        if (playerEngine != null) {
            return playerEngine.getVolume();
        }

        return 1.0f;
    }

    public boolean isRunning() {
        return isRunning;
    }

    // Set playback state, send messages to Service and other activities

    void setPlaybackState(int state) {
        // Pausing (state 1) copies the engine position into savedPosition, and any other state
        // zeroes it; a changed value is persisted at once, so pausing at 42000 ms stores 42000 and
        // playing again stores 0. The sticky event is reposted on each call, the notification is
        // refreshed unless the state stays 0, and focus is requested only on an actual change.
        boolean sendChangeEvent = (playbackState.getState() != state);
        playbackState.setState(state);

        int oldPosition = savedPosition;

        if (state == 1) {
            savedPosition = playerEngine.getPosition();
        } else {
            savedPosition = 0;
        }

        // Save state on most state changes
        if (oldPosition != savedPosition) {
            savePosition(true);
        }


        // Post playback state
        EventBus.getDefault().postSticky(playbackState);

        if (playbackState.getState() != 0 || sendChangeEvent) {
            updatePlayPauseState();
            updateNotification();
        }

        if (sendChangeEvent) {
            // requestAudioFocus skips the request when the new state is 0.
            requestAudioFocus();
        }

    }

    public void setShuffleMode(final int playMode) {
        runTask(new ShuffleModeTask(this, playMode));
    }

    /**
     * Does nothing when the mode is unchanged; otherwise the queue is reshuffled and the
     * collection-shuffle history emptied. No preference is written here.
     */
    void applyShuffleMode(int playMode) {
        if (shuffleMode != playMode) { // Update shuffle mode
            shuffleMode = playMode;

            String notifySuffix = "";
            switch (shuffleMode) {
                case 0:
                    notifySuffix = "off";
                    break;
                case 1:
                    notifySuffix = "playlist";
                    break;
                case 2:
                    notifySuffix = "collection";
                    break;
            }

            Logger.info(TAG, "Shuffle mode set to: " + notifySuffix);

            playQueue.reshuffle();
            playHistory.clear();
        }
    }

    /**
     * With the empty default, playing cancels no shuffle mode unless the user picked modes in
     * gen_shuffle_cancel_play.
     */
    void cancelShuffleOnPlay() {
        cancelShuffleIfNeeded("gen_shuffle_cancel_play", "");
    }

    /**
     * The default "1,2" cancels both shuffle modes when a track is played next.
     */
    void cancelShuffleOnPlayNext() {
        cancelShuffleIfNeeded("gen_shuffle_cancel_playnext", "1,2");
    }

    public void setRepeatMode(final int playMode) {
        runTask(new RepeatModeTask(this, playMode));
    }

    /**
     * The indices go to RemoveQueueItemsTask as given and are removed on the executor.
     */
    public void removeQueueItems(final int[] playlist) {
        runTask(new RemoveQueueItemsTask(this, playlist));
    }


    public PlayQueue getQueue() {
        return playQueue;
    }

    public void clearQueue() {
        Logger.debug(TAG, "Clearing queue");

        runTask(new ClearQueueTask(this));
    }

    /**
     * Runs after each track switch: it posts the song and position events, the latter also
     * reaching the older track listeners through onEvent(QueuePositionEvent), rebuilds the
     * notification and broadcasts TRACK_CHANGE. Does nothing once the queue is released.
     */
    void onTrackChanged() {
        Logger.debug( TAG, "onTrackChanged()" );

        if (playQueue != null) {
            isTrackChanging = false;

            int queuePosition = playQueue.getPosition();
            MediaTrack currentTrack = playQueue.getTrack( queuePosition );

            SongChangeEvent.post(currentTrack);
            QueuePositionEvent.post(queuePosition);
            refreshNotificationContent(true);

            sendBroadcast(new Intent("prirelor.gmmp.action.TRACK_CHANGE"));
        }
    }

    /**
     * The engine's prepared next track, or null once the engine is released.
     */
    public MediaTrack getNextTrack() {
        if (playerEngine != null) {
            return playerEngine.getNextTrack();
        } else {
            return null;
        }
    }

    public void moveTrack(final int from, final int to) {
        runTask(new MoveTrackTask(this, from, to));
    }

    public void playTrack(final MediaTrack track) {
        runTask(new PlayTrackTask(this, track));
    }

    /**
     * Created with the instance like the other listeners; onCreate hands it to the engine and
     * onDestroy nulls it.
     */
    private PlayerListener playerListener = new ServicePlayerListener(this);

    /**
     * Replaces the queue with one track at position 0 and clears savedPosition. While playing it
     * goes through switchToTrack; otherwise the engine's prepared next track is cleared, the track
     * is started and onTrackChanged runs.
     */
    void playSingleTrack(MediaTrack nextTrack) {
        Logger.info(TAG, "Playing " + nextTrack);

        try {
            savedPosition = 0;

            playQueue.clear();
            playQueue.add(nextTrack);
            playQueue.setPosition(0);

            QueueChangedEvent.post();

            if (playbackState.getState() == 2) {
                switchToTrack(nextTrack);
            } else {
                playerEngine.setNextTrack(null);

                internalPlay(nextTrack);
                onTrackChanged();
            }

        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Only the listed errors are logged and swallowed; other exceptions propagate to the
            // calling task.
            Logger.failure( TAG, "play() failed", e );
        } catch (SQLiteException e) {
            Logger.failure( TAG, "play() database error", e);
        }
    }

    /**
     * Empty lists are logged and dropped before any task is queued.
     */
    public void playList(final ArrayList list) {
        if (list.size() > 0) {
            runTask(new PlayListTask( this, list ));
        } else {
            Logger.error(TAG, "Trying to play an empty list of tracks");
        }
    }

    public void playListFrom(final ArrayList list, final int position) {
        runTask(new PlayListFromTask(this, list, position));
    }

    /**
     * Loads a file or folder into the queue. A single cue sheet or audio file is appended in
     * shuffle mode 1 and played at once otherwise. For a folder, cue sheets come first and the
     * audio files they reference are collected and left out later; then with firstFile the first
     * loadable entry plays and the rest are appended, while without it the whole sorted folder
     * replaces the queue.
     */
    void loadFile(final File file, final boolean firstFile) {
        if (file.isFile()) {
            if (FileUtils.isCueSheet(file)) {
                // cue loading happens here
                final FileEntry cueFile = new CueEntry(this, file);
                if (cueFile.getTracks().size() > 0) {
                    final ArrayList cueTracks = new ArrayList<>();

                    cueTracks.addAll(cueFile.getTracks());

                    if (shuffleMode == 1) {
                        addListToQueue(cueTracks);
                    } else {
                        playNewList(cueTracks);
                    }
                }
            } else {
                // Tracks built from files carry id -1 and a uri whose path is taken as already
                // encoded, so the absolute path is used without escaping.
                final FileTrack newPlayingFile = new FileTrack(-1L, new Uri.Builder().encodedPath(file.getAbsolutePath()).build());

                if (shuffleMode == 1) {
                    addTrackToQueue(newPlayingFile);
                } else {
                    playSingleTrack(newPlayingFile);
                }
            }
        } else {
            // Build file filter for this group
            final HashSet subSkipFiles = new HashSet();

            FileFilter ff = new FileFilter(false, false, false, true);

            final File[] filteredFiles = file.listFiles(ff);

            // Collect the files referenced by cue sheets so they are skipped below
            if (filteredFiles != null && filteredFiles.length > 0) {
                FileEntry entry;

                for (File chkFile : filteredFiles) {
                    // The first valid cue sheet starts playing when the queue is empty; later
                    // sheets are enqueued behind it.
                    if (playQueue.size() == 0) {
                        entry = playCueSheet(chkFile);
                    } else {
                        entry = enqueueCueSheet(chkFile);
                    }

                    if (entry != null) {
                        // Files referenced by the sheet are excluded from the audio listing that
                        // follows.
                        for (File subFile : entry.getFiles()) {
                            if (!subSkipFiles.contains(subFile)) {
                                subSkipFiles.add(subFile);
                            }
                        }
                    }
                }
            }

            if (firstFile) {
                ff = new FileFilter();

                if (subSkipFiles.size() > 0) {
                    ff.setExcludedFiles(subSkipFiles);
                }

                final File[] audioList = file.listFiles(ff);

                if (audioList != null) {
                    Arrays.sort(audioList, FileSorter.getComparator());

                    FileSorter.reset();

                    if (audioList.length > 0) {
                        int x;
                        // Loads entries one at a time, recursing into subfolders, until the queue
                        // is not empty; x stops at the first entry not loaded. For five files
                        // where the first one loads, x ends at 1 and the other four are appended.
                        for (x = 0; x < audioList.length; x++) {
                            // Load entries until the queue has content
                            if (playQueue.size() == 0) {
                                loadFile(audioList[x], true);
                            } else {
                                break;
                            }
                        }

                        // append the rest of audioList to the play queue
                        File[] audioList2 = new File[audioList.length - x];

                        if (audioList2.length > 0) {
                            System.arraycopy(audioList, x, audioList2, 0,
                                    audioList2.length);

                            // Appended as files without starting them; QueueChangedEvent tells
                            // listeners the queue grew.
                            playQueue.addFiles(audioList2);

                            QueueChangedEvent.post();
                        }
                    }
                }
            } else {
                // Play the whole folder
                ff = new FileFilter(true, false, false);

                if (subSkipFiles.size() > 0) {
                    ff.setExcludedFiles(subSkipFiles);
                }

                File[] audioList = file.listFiles(ff);

                if (audioList != null) {
                    // The referenced files are removed again by hand, so they stay out even if the
                    // filter passes them.
                    if (subSkipFiles.size() > 0) {
                        final ArrayList audioFilterList = new ArrayList<>();
                        for (File audioFile : audioList) {
                            if (!subSkipFiles.contains(audioFile)) {
                                audioFilterList.add(audioFile);
                            }
                        }

                        audioList =
                                (File[]) audioFilterList.toArray(new File[audioFilterList.size()]);

                    }

                    // FileSorter is reset after each sort, as in the firstFile branch.
                    Arrays.sort(audioList, FileSorter.getComparator());

                    FileSorter.reset();

                    ArrayList audioPlaylist = new ArrayList<>();
                    for (int x = 0; x < audioList.length; x++) {
                        audioPlaylist.add(new FileTrack(-1L,
                                new Uri.Builder().encodedPath(audioList[x].getAbsolutePath()).build()));

                    }

                    // playNewList starts at a random entry in shuffle mode 1 and at the first
                    // entry otherwise.
                    playNewList(audioPlaylist);
                }
            }
        }
    }

    public void playFile(final File file) {
        runTask(new PlayFileTask(this, file));
    }

    /**
     * Emptying the queue first makes loadFile play, not append, the first cue sheet or entry it
     * finds.
     */
    void clearAndLoadFile(final File file, final boolean firstFile) {
        playQueue.clear();

        loadFile(file, firstFile);
    }

    public void openFile(final File file) {
        runTask(new OpenFileTask(this, file));
    }

    public void enqueueFile(final File file) {
        runTask(new EnqueueFileTask(this, file));
    }

    public void enqueueTrack(final MediaTrack track) {
        runTask(new EnqueueTrackTask(this, track));
    }

    public void enqueueList(final ArrayList list) {
        runTask(new EnqueueListTask(this, list));
    }

    public void insertFileNext(final File file) {
        runTask(new InsertFileNextTask(this, file));
    }

    public void enqueueFolder(final File file) {
        runTask(new EnqueueFolderTask(this, file));
    }

    public void playFolder(final File file) {
        runTask(new PlayFolderTask(this, file));
    }

    public void stop() {
        runTask(new StopTask(this));
    }

    public void playQueuePosition(final int playPosition) {
        runTask(new PlayQueuePositionTask(this, playPosition));
    }

    public void playTrackAt(final MediaTrack track, final int startTime) {
        runTask(new PlayTrackAtTask(this, track, startTime));
    }

    /**
     * The flag flips on the calling thread and the new value is returned at once; the matching
     * work runs later on the executor.
     */
    public boolean toggleTrackChanging() {
        isTrackChanging = !isTrackChanging;

        runTask(new ToggleTrackChangingTask(this, isTrackChanging));

        return isTrackChanging;
    }

    public void playTrackNext(final MediaTrack track) {
        runTask(new PlayTrackNextTask(this, track));
    }

    void cancelShuffleOnEnqueue() {
        cancelShuffleIfNeeded("gen_shuffle_cancel_enqueue", "1,2");
    }

    /**
     * Appends and then recomputes the engine's prepared next track, because the new entry may now
     * be the next one, as when the old last entry is playing.
     */
    void addTrackToQueue(final MediaTrack track) {
        Logger.debug(TAG, "Enqueuing " + track);

        playQueue.add(track);

        notifyQueueChanged();

        QueueChangedEvent.post();
    }

    /**
     * The preference lists the shuffle modes an action cancels. When the current mode is in it,
     * shuffle goes to 0 and 0 is written to gen_shuffle_mode; "1,2" with mode 1 cancels, while ""
     * cancels nothing.
     */
    private void cancelShuffleIfNeeded(final String key, final String defaultValue) {
        if (shuffleMode == 0) {
            return;
        }

        final String playNextPrefStr = PrefUtil.getString(this, key, defaultValue);

        HashSet currentShuffleModeSet = MultiSelectListPreference.parseValues(playNextPrefStr);

        if ((shuffleMode == 2
                && currentShuffleModeSet.contains(2))
                || (shuffleMode == 1
                && currentShuffleModeSet.contains(1))) {
            shuffleMode = 0;

            PrefUtil.putString(this, "gen_shuffle_mode", Integer.valueOf(0).toString());
        }
    }

    public void playListNext(final ArrayList list) {
        runTask(new PlayListNextTask(this, list));
    }

    /**
     * Same as addTrackToQueue for a whole list.
     */
    void addListToQueue(final ArrayList list) {
        Logger.debug(TAG, "Enqueuing list of Uris");

        playQueue.addAll(list);

        notifyQueueChanged();

        QueueChangedEvent.post();
    }

    public void playPlaylistFile(final File file) {
        runTask(new PlayPlaylistFileTask(this, file));
    }

    public void enqueuePlaylistFile(final File file) {
        runTask(new EnqueuePlaylistFileTask(this, file));
    }

    /**
     * Reads a playlist file with the encoding preference (default UTF-8) and closes it; returns
     * null rather than an empty list when no tracks are read.
     */
    ArrayList loadPlaylist(final File playlistFile) {
        final PlaylistFileData data = PlaylistFileFactory.create(this, playlistFile);
        data.setEncoding(
                PrefUtil.getString(
                        this,
                        "playlist_encoding",
                        "UTF-8"
                )
        );

        final ArrayList items = data.readTracks();
        data.close();

        return items.size() > 0 ? items : null;
    }

    public void insertPlaylistFileNext(final File file) {
        runTask(new InsertPlaylistFileNextTask(this, file));
    }

    /**
     * Appends a cue sheet's tracks and returns the entry so loadFile can skip the audio files it
     * references; returns null and adds nothing when the sheet lists no files or no tracks.
     */
    FileEntry enqueueCueSheet(File currentEntry) {
        final FileEntry entry = FileEntry.load(this, currentEntry);
        final ArrayList cueTracks = entry.getFiles();

        if (cueTracks != null) {
            final ArrayList nonGmmpTracks = entry.getTracks();
            final ArrayList nonGmmpTracksAsPlayTracks = new ArrayList<>();
            nonGmmpTracksAsPlayTracks.addAll(nonGmmpTracks);

            if (nonGmmpTracksAsPlayTracks.size() > 0) {
                addListToQueue(nonGmmpTracksAsPlayTracks);
            } else {
                Logger.error(TAG, "Invalid cuesheet: " + currentEntry.getName());
                return null;
            }
        } else {
            Logger.error(TAG, "Invalid cuesheet: " + currentEntry.getName());
            return null;
        }

        return entry;
    }

    /**
     * Inserts at index; when stopped, the inserted track starts playing at once, otherwise only
     * the engine's prepared next track is recomputed.
     */
    void insertTrack(final MediaTrack track, final int index) {
        Logger.debug(TAG, "Enqueuing " + track + " at position " + index);

        playQueue.insert(track, index);
        if (playbackState.getState() == 0) {
            jumpToIndex(index);
        } else {
            notifyQueueChanged();
        }

        QueueChangedEvent.post();
    }

    /**
     * Same stopped or playing split as insertTrack.
     */
    void insertList(final ArrayList list, final int index) {
        Logger.debug(TAG, "Enqueuing list of Uris at position " + index);

        playQueue.insertAll(list, index);
        if (playbackState.getState() == 0) {
            jumpToIndex(index);
        } else {
            notifyQueueChanged();
        }

        QueueChangedEvent.post();
    }

    /**
     * Same stopped or playing split as insertTrack, for a file reference.
     */
    void insertFile(final File fileRef, final int index) {
        Logger.debug(TAG, "Enqueuing file reference at position " + index);

        playQueue.insertFile(fileRef, index);

        if (playbackState.getState() == 0) {
            jumpToIndex(index);
        } else {
            notifyQueueChanged();
        }

        QueueChangedEvent.post();
    }

    // Play the current track again, or the next one when nothing is loaded
    void playOrResume() {
        // With fromSkip set, playNextTrack moves the queue without loading a new track, unless
        // end-of-queue handling takes over; playback is then marked as playing.
        if (playerEngine.getCurrentTrack()
                == null) {
            // No track to play -- play next track
            moveToNext(false);
        } else {
            // Restart player
            moveToNextTrack(false, true);

            notifyQueueChanged();

            mediaSessionManager.notifyPlaying();

            setPlaybackState(2);
        }
    }

    public void next() {
        runTask(new NextTask(this));
    }

    /**
     * A natural advance: not from a skip and not a first hard stop.
     */
    void moveToNext(boolean ignoreOncompletion) {
        moveToNextTrack(ignoreOncompletion, false);
    }

    void moveToNextTrack(boolean ignoreOncompletion, boolean fromSkip) {
        playNextTrack(ignoreOncompletion, fromSkip, false);
    }

    /**
     * Central advance routine, branching on shuffle mode. ignoreOncompletion marks a user move
     * rather than a track end, fromSkip makes the queue follow without starting a new track, and
     * firstHardStop lets continuePlayback use the track the engine already prepared. It ends with
     * optional removal of the played entry and onTrackChanged when a track was chosen.
     */
    void playNextTrack(final boolean ignoreOncompletion, final boolean fromSkip, boolean firstHardStop) {
        if (mediaSessionManager != null) {
            mediaSessionManager.notifySkipping();
        }

        Logger.debug(TAG, "Playing next track");

        if (playQueue == null) {
            Logger.error(TAG, "queue is null");
            return;
        }

        int oldTrackIndex = 0;
        // Check if queue length 0, if so handle end of queue
        if (playQueue.size() == 0) {
            // End of queue
            handleEndOfQueue(ignoreOncompletion);
            return;
        } else {
            oldTrackIndex = playQueue.getPosition();
            // advanceAfter has already moved the queue position and left the old index here; it is
            // used once and reset to -1.
            final int playedTrackIndex = advancedFromIndex >= 0 ? advancedFromIndex : oldTrackIndex;
            advancedFromIndex = -1;

            boolean willPlayTrack = false;

            if (shuffleMode == 2) {
                MediaTrack oldTrack = playQueue.getCurrentTrack();
                if (oldTrack != null) {
                    // Keeps the ids of collection-shuffle tracks; beyond 100 entries the oldest,
                    // at the bottom of the stack, is removed.
                    playHistory.push(oldTrack.getId());

                    if (playHistory.size() > 100) {
                        playHistory.remove(0);
                    }
                }

                if (ignoreOncompletion) {
                    // Prefers the random track the engine already prepared and falls back to a
                    // fresh random pick.
                    MediaTrack newTrack = playerEngine.getNextTrack();
                    if (newTrack == null) {
                        newTrack = DataManager.getInstance().getProvider().getRandomTrack(this);

                    }

                    playQueue.clear();
                    playQueue.add(newTrack);

                    QueueChangedEvent.post();

                    if (playbackState.getState() == 2) {
                        switchToTrack(newTrack);
                    } else {
                        startTrack(newTrack, true);
                        onTrackChanged();
                    }
                    return;
                } else {
                    MediaTrack currentTrack = playerEngine.getCurrentTrack();
                    if (!fromSkip) {
                        MediaTrack newTrack = playerEngine.getNextTrack();
                        if (newTrack == null) {
                            playRandomTrack();
                        } else {
                            playSingleTrack(newTrack);
                            QueueChangedEvent.post();

                            onTrackChanged();
                        }
                    } else {
                        if (currentTrack != null) {
                            playQueue.clear();
                            playQueue.add(currentTrack);

                            onTrackChanged();

                            QueueChangedEvent.post();
                        }
                    }
                }

                return;

            } else if (shuffleMode == 1) {
                // Handle shuffle playback
                int newTrackIndex = playQueue.getNextShufflePosition();
                // A position past the end means the shuffle order is used up, so a queue of 8 with
                // next position 8 is reshuffled and restarts at entry 0.
                if (newTrackIndex >= playQueue
                        .size()) {
                    // Shuffle position and reset
                    playQueue.reshuffle();

                    newTrackIndex = 0;
                }

                playQueue.commitShuffle();
                playQueue
                        .setPosition(newTrackIndex);

                if (ignoreOncompletion) {
                    if (playbackState.getState() == 2) {
                        skipToIndex(playQueue.getPosition(), true);
                    } else {
                        startTrack(playQueue.getCurrentTrack(), true);
                        willPlayTrack = true;
                    }
                } else {
                    if (!fromSkip) {
                        if (playbackState.getState() == 2) {
                            continuePlayback(firstHardStop);
                        } else {
                            startTrack(playQueue.getCurrentTrack(), true);
                        }
                    }
                    willPlayTrack = true;
                }
            } else {
                // Linear play: grab next track or end
                if (playQueue.getLastPosition() == oldTrackIndex) {
                    Logger.info(TAG, "End of queue reached");
                    handleEndOfQueue(ignoreOncompletion);
                    return;
                } else {
                    if (playbackState.getState() == 2 && !fromSkip) {
                        if (ignoreOncompletion) {
                            skipToIndex(playQueue.getPosition(), true);
                        } else {
                            continuePlayback(firstHardStop);
                            willPlayTrack = true;
                        }
                    } else {
                        if (ignoreOncompletion) {
                            startTrack(playQueue.getCurrentTrack(), true);
                        }
                        willPlayTrack = true;
                    }
                }
            }

            // Removes the entry that just finished: after advanceAfter moved from 3 to 4, entry 3
            // goes, while user moves keep it.
            if (!ignoreOncompletion
                    && PrefUtil.getBoolean(this, "playlist_remove_after_play", false) ) {
                playQueue.removeAt( playedTrackIndex );

                QueueChangedEvent.post();
            }

            if (willPlayTrack) {
                onTrackChanged();
            }
        }
    }

    public void previous() {
        runTask(new PreviousTask(this));
    }

    /**
     * On a natural track end with local output, the engine switches to its already prepared track;
     * under a remote route or for other callers the current queue entry is loaded fresh.
     */
    private void continuePlayback(final boolean firstHardStop) {
        if (firstHardStop && !mediaRouteManager.isRemoteActive()) {
            playerEngine.skipToPrepared();
        } else {
            playCurrentIndex();
        }
    }

    /**
     * Changes track while playing. With a saved position for the target, it plays the queue's
     * current entry directly when the engine already has the track loaded or crossfading is off,
     * and otherwise prepares it at that offset first. Without a saved position it crossfades at
     * once. The direct path plays the queue's current index, so callers set the position to this
     * track first; on the crossfade path this method does not call onTrackChanged.
     */
    void switchToTrack(MediaTrack trackToPlay) {
        final int duration = crossfadeController.getSavedPosition(this, trackToPlay);

        if (duration > 0) {
            boolean isCrossfadeEnabled = PrefUtil.getBoolean(this, "audio_crossfade_enabled", false)
                    && PrefUtil.getBoolean(this, "audio_crossfade_manual_enabled", true);

            if (playerEngine.isLoaded(trackToPlay) || !isCrossfadeEnabled) {
                playCurrentIndex();
                onTrackChanged();
                return;
            }

            playerEngine.setNextTrackAt(trackToPlay, duration);
        }

        playerEngine.crossfadeTo(trackToPlay);
    }

    public void skipToTrack(int index) {
        runTask(new SkipToTrackTask(this, index));
    }

    /**
     * A jump that starts the entry directly instead of going through switchToTrack.
     */
    void jumpToIndex(int index) {
        skipToIndex(index, false);
    }

    /**
     * Moves the queue to index and plays it. With dontCrossfade and a track loaded, the outgoing
     * track's position is saved first; if also playing, the switch goes through switchToTrack.
     * Otherwise the entry starts directly with savedPosition cleared, so only a per-track saved
     * position can offset it, and onTrackChanged runs.
     */
    void skipToIndex(int index, boolean dontCrossfade) {
        Logger.debug(TAG, "Skipping to track index: " + index);

        savedPosition = 0;

        if (dontCrossfade && playbackState.getState() != 0) {
            crossfadeController.savePositionFor(this, playerEngine.getCurrentTrack(), playerEngine.getPosition());
        }

        playQueue.setPosition(index);

        if (dontCrossfade && playbackState.getState() == 2) {
            startForegroundService();
            acquireWakeLocks();

            switchToTrack(playQueue.getTrack(index));
        } else {
            // Play next item immediately
            MediaTrack oldTrack = playerEngine.getCurrentTrack();
            int oldPlayStatus = playbackState.getState();

            playCurrentIndex();

            // Repeats startTrack's own test after the start; when it holds, startTrack skipped
            // notifyQueueChanged, so the prepared next track is recomputed here.
            if (oldPlayStatus == 0
                    && oldTrack == null
                    && playerEngine.getNextTrack() != null) {
                notifyQueueChanged();
            }

            onTrackChanged();
        }
    }

    public void replay() {
        runTask(new ReplayTask(this));
    }

    /**
     * Only starts playback: a loaded but idle engine resumes with foreground and wake locks, and
     * the session is told resumed from a pause or playing otherwise; a playing engine is left
     * alone. With nothing loaded, the current queue entry starts.
     */
    void togglePlayback() {
        if (playerEngine == null) {
            return;
        }

        if (playerEngine.getCurrentTrack() != null) {
            if (playerEngine.isPlaying() == false) {
                startForegroundService();
                acquireWakeLocks();

                playerEngine.start();

                if (playbackState.getState() == 1) {
                    mediaSessionManager.notifyResumed();
                } else {
                    mediaSessionManager.notifyPlaying();
                }
                setPlaybackState(2);

            }
        } else {
            // No loaded track: start the current queue entry
            if (playQueue.size() > 0) {
                playCurrentIndex();

                onTrackChanged();
            }
        }
    }

    /**
     * Full stop: the engine stops, state 0 zeroes and persists savedPosition through
     * setPlaybackState, wake locks are released and the service leaves the foreground. Does
     * nothing once the engine is released.
     */
    void stopPlayback() {
        if (playerEngine != null) {
            Logger.info(TAG, "Stopping media player");

            playerEngine.stop();

            mediaSessionManager.notifyStopped();

            setPlaybackState(0);

            releaseWakeLocks();

            showNotificationWhenPaused();

            isTrackChanging = false;
            savePosition(true);
        }

    }

    void internalPlay(final MediaTrack trackToPlay) {
        startTrack(trackToPlay, false);
    }

    /**
     * Loads and prepares trackToPlay. With crossfading false it is a normal start: foreground,
     * wake locks, engine start, session notified and state 2. With true it only prepares. The
     * offset is savedPosition when starting from the stopped state, else the track's own saved
     * position, so savedPosition 42000 in state 0 prepares at 42000. A failed prepare stops
     * playback, and exceptions are logged, not rethrown.
     */
    void startTrack(final MediaTrack trackToPlay, final boolean crossfading) {
        Logger.debug(TAG, "internalPlay(): creating new MediaPlayer for Uri: " + trackToPlay);

        try {
            MediaTrack oldTrack;


            if (!crossfading) {
                startForegroundService();

                acquireWakeLocks();
            }

            oldTrack = playerEngine.getCurrentTrack();

            int oldPlayerState = playbackState.getState();

            int duration;
            if (savedPosition > 0 && oldPlayerState == 0) {
                duration = savedPosition;
            } else {
                duration = crossfadeController.getSavedPosition(this, trackToPlay);
            }

            // When crossfading from a paused or stopped state, the current savedPosition is
            // persisted first.
            if (crossfading && oldPlayerState != 2) {
                savePosition(true);
            }

            playerEngine.load(trackToPlay);
            if (duration > 0)
                playerEngine.prepareAt(duration);
            else
                playerEngine.prepare();

            if (playerEngine.isPrepared() == false) {
                Logger.error(TAG, "Error playing file");
                stopPlayback();
                return;
            }

            Logger.debug(TAG, "internalPlay(): player started");

            if (!crossfading) {
                playerEngine.start();

                if (oldPlayerState == 0 && oldTrack == null
                        && playerEngine.getNextTrack() != null) {
                    // Next track is already set
                } else {
                    notifyQueueChanged();

                }
                mediaSessionManager.notifyPlaying();

                // Set this after notifying the queue
                setPlaybackState(2);

            } else {
                notifyQueueChanged();
            }

            refreshNotificationContent(true);

        } catch (Exception e) {
            Logger.failure(TAG, "Media Player error", e);
        }
    }

    /**
     * Plays whatever the queue's current position holds, so callers move the position first.
     */
    void playCurrentIndex() {
        int track_num = playQueue.getPosition();
        MediaTrack playedFile = playQueue.getTrack(track_num);

        internalPlay(playedFile);
    }

    /**
     * Null or empty lists are ignored. In shuffle mode 1 the start is random in 0 to size - 1, so
     * 0 to 9 for ten tracks; otherwise it is 0.
     */
    void playNewList(ArrayList newTrackList) {
        if (newTrackList == null || newTrackList.size() <= 0) {
            return;
        }

        int playFrom = 0;
        if (shuffleMode == 1) {
            playFrom = random.nextInt(newTrackList.size());
        }

        playNewListFrom(newTrackList, playFrom);
    }

    /**
     * Replaces the queue with the list, starting at playFrom, after saving the outgoing track's
     * position, since the queue is cleared right after. Like playSingleTrack, it goes through
     * switchToTrack while playing, and otherwise clears the engine's prepared next track before
     * starting. playFrom must be a valid index into the list.
     */
    void playNewListFrom(ArrayList newTrackList, int playFrom) {
        if (newTrackList != null && newTrackList.size() > 0) {

            crossfadeController.savePositionFor(this, playerEngine.getCurrentTrack(), playerEngine.getPosition());
            savedPosition = 0;

            playQueue.clear();
            playQueue.addAll(newTrackList);
            playQueue.setPosition(playFrom);
            playQueue.setChanged( true );

            QueueChangedEvent.post();

            MediaTrack fileToPlay = (MediaTrack) newTrackList.get(playFrom);
            if (playbackState.getState() == 2) {
                switchToTrack(fileToPlay);
            } else {
                playerEngine.setNextTrack(null);

                internalPlay(fileToPlay);
                onTrackChanged();
            }
        }
    }

    /**
     * Same validity rules as enqueueCueSheet, but the tracks replace the queue and start playing.
     */
    FileEntry playCueSheet(File currentEntry) {
        final FileEntry entry = FileEntry.load(this, currentEntry);
        final ArrayList cueTracks = entry.getFiles();

        if (cueTracks != null) {
            final ArrayList nonGmmpTracks = entry.getTracks();
            final ArrayList nonGmmpTracksAsPlayTracks = new ArrayList<>();
            nonGmmpTracksAsPlayTracks.addAll(nonGmmpTracks);

            if (nonGmmpTracksAsPlayTracks.size() > 0) {
                playNewList(nonGmmpTracksAsPlayTracks);
            } else {
                Logger.error(TAG, "Invalid cuesheet: " + currentEntry.getName());
                return null;
            }
        } else {
            Logger.error(TAG, "Invalid cuesheet: " + currentEntry.getName());
            return null;
        }

        return entry;
    }

    /*
     * Insert a list of tracks at or after the current queue position
     */
    void insertListAfterCurrent(final ArrayList tracks) {
        // When the queue reports a loaded count of 0 the list goes in at the current position, so
        // it plays first; otherwise right after it, so position 4 inserts at 5.
        if (playQueue.getLoadedCount() == 0) {
            insertList(tracks, playQueue.getPosition());
        } else {
            insertList(tracks, playQueue.getPosition() + 1);
        }
    }

    /**
     * Saves the current track's position and then advances as a user move. With repeat preference
     * 2 it first recomputes the prepared next track with ignoreCrossfading, which bypasses the
     * repeat branch of advanceTrack. Does nothing once onDestroy has cleared crossfadeController.
     */
    void restartCurrentTrack() {
        if (crossfadeController != null) {
            savedPosition = 0;

            if (PrefUtil.getIntFromString( this, "gen_repeat_mode", "0" ) == 2) {
                advanceTrack( true );
            }

            crossfadeController.savePositionFor( this, playerEngine.getCurrentTrack(), playerEngine.getPosition() );

            moveToNextTrack(true, false);
        }
    }

    /**
     * Maps the on-completion preference to an action and returns whether that action reported a
     * start. A queue of at most one entry with the default "0" is switched to "7". "2", "4", "5",
     * "6", "7" and "8" pick random track, random album, rest of album, next folder, next file and
     * next album; any other value returns false.
     */
    private boolean playOnCompletion() {
        String startStr =
                PrefUtil.getString(this, "playlist_oncompletion", "0");

        final int queueSize = playQueue.size();

        int selection;

        if (queueSize <= 1 && startStr.equals("0")) {
            // Use "next file"
            startStr = "7";
        }

        switch (startStr) {
            case "2":
                selection = 0;
                break;
            case "4":
                selection = 1;
                break;
            case "5":
                selection = 2;
                break;
            case "6":
                selection = 3;
                break;
            case "7":
                selection = 4;
                break;
            case "8":
                selection = 5;
                break;
            default:
                selection = -1;
                break;
        }

        switch (selection) {
            case 0:
                Logger.debug(TAG, "Playing random track");
                return playRandomTrack();

            case 1:
                Logger.debug(TAG, "Playing random album");
                return playRandomAlbum();

            case 2:
                Logger.debug(TAG, "Playing rest of album");
                return playRestOfAlbum();

            case 3:
                Logger.debug(TAG, "Playing next folder");
                return playNextFolder();

            case 4:
                Logger.debug(TAG, "Playing next file");
                return playNextFile();

            case 5:
                Logger.debug(TAG, "Playing next album");
                return loadAdjacentAlbum(false);
        }

        return false;
    }

    /**
     * Replaces the queue with one random library track; false when the provider returns none.
     */
    boolean playRandomTrack() {
        MediaTrack newTrack = DataManager.getInstance().getProvider().getRandomTrack(this);
        if (newTrack != null) {
            playSingleTrack(newTrack);
            QueueChangedEvent.post();

            onTrackChanged();
            return true;
        }

        return false;
    }

    private void playRandomTrackAsync() {
        runTask(new RandomTrackTask(this));
    }

    private void playRandomAlbumAsync() {
        runTask(new RandomAlbumTask(this));
    }

    /**
     * The next shuffle position is prepared on the calling thread and the skip itself is queued
     * through skipToTrack.
     */
    private void shuffleToNext() {
        final PlayQueue playQueue = getQueue();

        playQueue.prepareNextShuffle();

        skipToTrack(playQueue.getNextShufflePosition());
    }

    private void queueArtistTracks() {
        runTask(new QueueArtistTask(this));
    }

    private void queueGenreTracks() {
        runTask(new QueueGenreTask(this));
    }

    /**
     * Plays a random album through playNewList, from its first track or from a random one in
     * shuffle mode 1; false when the provider finds none.
     */
    public boolean playRandomAlbum() {
        ArrayList albumTracks = DataManager.getInstance().getProvider().getRandomAlbum(this);
        if (albumTracks != null && albumTracks.size() > 0) {
            playNewList(albumTracks);
            QueueChangedEvent.post();

            onTrackChanged();
            return true;
        }

        Logger.error(TAG, "Failed to find random album");
        return false;
    }

    public void playAdjacentAlbum(final boolean repeat) {
        runTask(new AdjacentAlbumTask(this, repeat));
    }

    /**
     * Looks up the current track's album id through the provider and plays the following album, or
     * the preceding one when repeat is true. albumId stays -1 when the lookup finds no row, and
     * the provider decides what that yields. True only when a non-empty album was started.
     */
    boolean loadAdjacentAlbum(boolean repeat) {
        boolean nextAlbum = false;
        MediaTrack oTrack = playQueue.getCurrentTrack();

        if (oTrack != null) {
            final MediaQuery mediaQueries = DataManager.getInstance().getProvider();

            long albumId = -1;

            final Cursor c = mediaQueries
                    .queryTrack(this, oTrack, new String[]{"album_id"}, false);

            if (c != null) {
                if (c.moveToFirst()) {
                    albumId = c.getLong(
                            c.getColumnIndex(mediaQueries.getColumnName("album_id")));
                }
                c.close();
            }

            ArrayList albumTracks;
            if (repeat == false) {
                albumTracks = mediaQueries
                        .getNextAlbum(this, albumId);
            } else {
                albumTracks = mediaQueries
                        .getPreviousAlbum(this, albumId);
            }

            if (albumTracks != null && albumTracks.size() > 0) {
                nextAlbum = true;

                playNewList(albumTracks);
                QueueChangedEvent.post();

                onTrackChanged();
            }
        }

        return nextAlbum;
    }

    /**
     * Same flow as loadAdjacentAlbum with the provider's next or previous artist tracks; true only
     * when tracks were started.
     */
    boolean loadAdjacentArtist(boolean repeat) {
        boolean nextAlbum = false;
        MediaTrack oTrack = playQueue.getCurrentTrack();

        if (oTrack != null) {
            final MediaQuery mediaQueries = DataManager.getInstance().getProvider();

            long artistId = -1;

            final Cursor c = mediaQueries
                    .queryTrack(this, oTrack, new String[]{"album_id"}, false);

            if (c != null) {
                if (c.moveToFirst()) {
                    artistId = c.getLong(
                            c.getColumnIndex(mediaQueries.getColumnName("album_id")));
                }
                c.close();
            }

            ArrayList albumTracks;
            if (repeat == false) {
                albumTracks = mediaQueries
                        .getNextArtistTracks(this, artistId);
            } else {
                albumTracks = mediaQueries
                        .getPreviousArtistTracks(this, artistId);
            }

            if (albumTracks != null && albumTracks.size() > 0) {
                nextAlbum = true;

                playNewList(albumTracks);
                QueueChangedEvent.post();

                onTrackChanged();
            }
        }

        return nextAlbum;
    }

    /**
     * Queues the remaining tracks of the current track's album right after it and jumps to the
     * first of them. For an album of 10 with the current track at index 3, entries 0 to 3 are
     * removed and the other 6 are inserted at position + 1 and played. Any error, including a
     * missing current track, is logged and gives false.
     */
    boolean playRestOfAlbum() {
        MediaTrack oTrack = playQueue.getCurrentTrack();

        final MediaQuery mediaQueries = DataManager.getInstance().getProvider();

        try {
            ArrayList albumFileList = mediaQueries.getTracks(this,
                    MediaUris.getAlbumTracksUri(this, mediaQueries
                            .queryValue(this, "tracks", "album_id", "song_id", oTrack.getId())));
            int i = 0;
            for (; i < albumFileList.size(); i++) {
                if (oTrack.getId() == ((MediaTrack) albumFileList.get(i)).getId()) {
                    break;
                }
            }

            // Drop the tracks up to and including the current one
            for (int x = 0; x <= i; x++) {
                albumFileList.remove(0);
            }

            if (albumFileList.size() > 0) {
                final int newPosition = playQueue.getPosition() + 1;

                insertListAfterCurrent(albumFileList);

                jumpToIndex(newPosition);

                return true;
            }
        } catch (final Exception e) {
            Logger.exception(TAG, e);
        }

        return false;
    }

    /**
     * Needs refreshWakeLock to have created wakeLock; both locks are acquired without a timeout
     * and held until releaseWakeLocks.
     */
    void acquireWakeLocks() {
        // Grab wakelocks
        if (wakeLock.isHeld() != true) {
            wakeLock.acquire();
        }

        if (cpuWakeLock.isHeld() != true) {
            cpuWakeLock.acquire();
        }
    }

    /**
     * Decides what follows when the queue runs out. A user move past the end with preference "1",
     * or "0" with more than one entry, loops to the start. Without looping and without repeat
     * preference 1, or when remove-after-play leaves at most one entry, the on-completion action
     * runs. Otherwise a non-empty queue restarts at entry 0 unless the engine asks to stop. When
     * nothing started and not playing, the full stopped state is applied and persisted.
     */
    void handleEndOfQueue(final boolean ignoreOncompletion) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        String startStr = settings.getString("playlist_oncompletion", "0");
        boolean stopPlayback;

        if (ignoreOncompletion && (startStr.equals("1")
                || (playQueue.size() > 1 && startStr.equals("0")))) {
            // Loop back to the start of the queue
            startStr = "3";
        }

        if ((!startStr.equals("3")
                && PrefUtil.parseInt(settings, "gen_repeat_mode", "0") != 1)
                || (settings.getBoolean("playlist_remove_after_play", false)
                && playQueue.size() <= 1)) {
            if (!ignoreOncompletion) {
                // Natural ends mark the state stopped before the on-completion action, without the
                // side effects of setPlaybackState.
                playbackState.setState(0);
            }

            stopPlayback = !playOnCompletion();
        } else if (playQueue.size() > 0 && !playerEngine.shouldStop()) {
            jumpToIndex(0);

            stopPlayback = false;
        } else {
            stopPlayback = true;
        }

        if (stopPlayback && playbackState.getState() != 2) {
            // No changes being made, refresh UI
            setPlaybackState(0);

            mediaSessionManager.notifyStopped();

            updatePlayPauseState();

            updateNotification();

            showNotificationWhenPaused();
            releaseWakeLocks();

            savePosition(true);
        }

    }

    /**
     * Mirrors each PlayerState event as a broadcast: PAUSE for 1, PLAY for 2 and STOP for any
     * other value, 0 included.
     */
    public void onEvent(final PlayerState state) {
        String action;

        switch (state.getState()) {
            case 1:
                action = "prirelor.gmmp.action.PAUSE";
                break;

            case 2:
                action = "prirelor.gmmp.action.PLAY";
                break;

            default:
                action = "prirelor.gmmp.action.STOP";
                break;
        }

        if (action != null) {
            sendBroadcast(new Intent(action));
        }
    }

    public void onEvent(final WifiStateEvent e) {
        Logger.info(TAG, "Wifi is " + (e.isConnected() ? "connected" : "disconnected"));
    }

    /**
     * Persisted so registerAudioFocus can ask for focus again at the next start when the last
     * change was a gain.
     */
    public void onEvent(final AudioFocusEvent e) {
        Logger.debug("AudioFocus", String.format("Focus: %d", e.getFocus()));
        PrefUtil.putInt(this, "saved_audio_focus", e.getFocus());
    }

    /**
     * A licence failure stops playback and sets isUnlocked, which makes later commands lock again.
     */
    public void onEvent(final LicenseInvalidEvent e) {
        lockPlayback();
    }

    /**
     * Runs PlaybackCommand events from other components. Data-carrying cases cast getData: 8 a
     * Float volume for both channels, 13 and 501 a Long narrowed to int, 200 and 201 an optional
     * Integer, 999 a Runnable run on the executor, and 1000 a Boolean for HardStopTask. Unknown
     * codes are ignored.
     */
    public void onEvent( PlaybackCommand command ) {
        if (isUnlocked) {
            lockPlayback();
            return;
        }

        switch (command.getCommand()) {
            case 100:
                toggleTrackChanging();
                break;

            case 300:
                pause();

                synchronized (this) {
                    // Pauses and forgets the sleep timer intent, so isSleepTimerActive reports
                    // false and a new timer can be scheduled.
                    sleepTimerIntent = null;
                }
                break;

            case 0:
                stop();
                break;

            case 1:
                // Skips play when PlayerState's global current state already is 2.
                if (PlayerState.getCurrentState() != 2) {
                    play();
                }

                break;

            case 2:
                pause();
                break;

            case 3:
                togglePlayPause();
                break;

            case 4:
                next();
                break;

            case 5:
                previous();
                break;

            case 6:
                seekStep(true);
                break;

            case 7:
                seekStep(false);
                break;

            case 8: {
                float volume = (Float) command.getData();

                if (playerEngine != null) {
                    playerEngine.setVolume(volume, volume);
                }
                break;
            }

            case 9:
                queueArtistTracks();
                break;

            case 10:
                queueGenreTracks();
                break;

            case 11:
                playNextFolder();
                break;

            case 12:
                playPreviousFolder();
                break;

            case 13:
                seekTo(((Long) command.getData()).intValue());
                break;

            case 14:
                playAdjacentAlbum(false);
                break;

            case 15:
                playAdjacentAlbum(true);
                break;

            case 50:
                playRandomAlbumAsync();
                break;

            case 51:
                playRandomTrackAsync();
                break;

            case 52:
                shuffleToNext();
                break;

            case 200:
                if (command.getData() == null) {
                    ServiceActions.startWithDefault(this, 0);
                } else {
                    ServiceActions.start(this, (Integer) command.getData());
                }
                break;

            case 201:
                if (command.getData() == null) {
                    ServiceActions.open(this);
                } else {
                    ServiceActions.openAt(this, ((Integer) command.getData()).intValue());
                }
                break;

            case 500:
                playRandomTrackAsync();

                ServiceActions.start(this, 2);
                break;

            case 501:
                skipToTrack(((Long) command.getData()).intValue());
                break;

            case 999:
                Runnable r = (Runnable) command.getData();
                runTask(r);
                break;

            case 1000: {
                // Only pause if already playing
                if (playbackState.getState() == 2) {
                    pause();
                }

                final Boolean stopActivity = (Boolean) command.getData();

                runTask(new HardStopTask(this, stopActivity));
                break;
            }

            default:
                break;
        }
    }

    /**
     * Persists the modification flag and posts command 0, which onEvent(PlaybackCommand) here
     * turns into stop().
     */
    public void onEvent(final ModificationEvent e) {
        // Set flag that there are changes
        PrefUtil.putBoolean(this, "modification_detected", true);

        PlaybackCommand.post(0);
    }

    public void onEvent(final MediaStoreUpdater e) {
        // Update notification
        refreshNotificationContent(false);
    }

    /**
     * The text is refreshed without building new views, then any tags the event carries are
     * applied on the executor.
     */
    public void onEvent(final TagUpdateEvent e) {
        // Update notification
        refreshNotificationContent(false);

        final Hashtable extras = e.getTags();

        if (extras != null) {
            runTask(new TagUpdateTask(this, extras));
        }
    }

    public void onEvent(final TrackUpdateEvent e) {
        runTask(new TrackUpdateTask(this, e));
    }

    /**
     * EventBus calls this on a background thread, so the art database update does not block the
     * posting thread; ArtScanFinishedEvent follows when it is done.
     */
    public void onEventBackgroundThread(final ArtScanEvent e) {
        final ArtDatabase artDatabase = new ArtDatabase(this);
        artDatabase.update();

        ArtScanFinishedEvent.post();
    }

    public CastManager getCastManager() {
        return castManager;
    }

    public void setPlayerEnabled(boolean enabled) {
        playerEngine.setEnabled(enabled);
    }

    /**
     * False once onDestroy has cleared the controller.
     */
    public boolean hasSavedPosition() {
        boolean isOn = false;

        if (crossfadeController != null) {
            isOn = crossfadeController.hasSavedPosition(playQueue.getCurrentTrack());
        }

        return isOn;
    }

    /**
     * Flips the saved position of the current track and returns the new state: a saved track is
     * cleared and gives false, otherwise the current position is saved and gives true. After
     * onDestroy it returns false.
     */
    public boolean toggleSavedPosition() {
        boolean isOn = true;

        if (crossfadeController != null) {
            final MediaTrack currentTrack = playQueue.getCurrentTrack();

            isOn = crossfadeController.hasSavedPosition(currentTrack);

            if (isOn) {
                crossfadeController.clearSavedPosition(currentTrack);
            } else {
                int currentPosition = getPosition();

                crossfadeController.savePosition(currentTrack, currentPosition);
            }
        }

        return !isOn;
    }

    /**
     * Returns false right after queuing NextFolderTask, whatever that task later does.
     */
    public boolean playNextFolder() {
        final File playingFolder = getPlayingFolder();

        runTask(new NextFolderTask(this, playingFolder));

        return false;
    }

    public void playPreviousFolder() {
        final File playingFolder = getPlayingFolder();

        runTask(new PreviousFolderTask(this, playingFolder));
    }

    /**
     * Parent directory of the current track's path, so "/music/a/song.flac" gives "/music/a"; null
     * without a current track or uri.
     */
    File getPlayingFolder() {
        final MediaTrack playingFile = playQueue.getCurrentTrack();

        File playingFolder = null;

        if (playingFile != null) {
            if (playingFile.getUri() != null) {
                String filePath = playingFile.toString();
                File playingFileObj = new File(filePath);

                playingFolder = playingFileObj.getParentFile();
            }
        }

        return playingFolder;
    }

    /**
     * Asks FileScanService for a quick scan limited to folder.
     */
    void quickScan(final File folder) {
        final Intent scanIntent = new Intent(getApplicationContext(),
                FileScanService.class);
        scanIntent.setAction("prirelor.gmmp.filescanservice.quick_scan");
        scanIntent.putExtra("quick_scan_folder", folder.getAbsolutePath());

        FileScanService.start( this, scanIntent );
    }

    private boolean playNextFile() {
        return playAdjacentFile(false);
    }

    // Used only for local files for play next file function
    void playPreviousFile() {
        playAdjacentFile(true);
    }

    /**
     * Queues AdjacentFileTask with the direction and returns false at once.
     */
    private boolean playAdjacentFile(final boolean goBack) {
        final MediaTrack playingFile = playQueue.getCurrentTrack();

        if (playingFile != null && playingFile.getUri() != null) {
            runTask( new AdjacentFileTask( this, playingFile, goBack ) );
        }

        return false;
    }

    // Sleep timers
    public void startSleepTimer(final int sleepTimerMinutes) {
        // Cancelling first lets scheduleSleepTimer, which schedules only when no timer is pending,
        // replace an existing timer.
        cancelSleepTimer();

        scheduleSleepTimer(sleepTimerMinutes);
    }

    /**
     * Minutes become milliseconds, so 30 gives 1,800,000; the alarm then broadcasts the
     * SLEEP_TIMER command action.
     */
    @SuppressLint("NewApi")
    private void scheduleSleepTimer(int sleepTimerMinutes) {
        synchronized (this) {
            if (sleepTimerIntent == null) {
                Logger.debug(TAG, "Starting sleep timer");

                Intent intent = new Intent();
                intent.setAction("prirelor.gmmp.command.SLEEP_TIMER");

                sleepTimerIntent = PendingIntent.getBroadcast(
                        getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmHelper.schedule(this,
                        sleepTimerMinutes * 60 * 1000,
                        sleepTimerIntent);
            }
        }
    }

    /**
     * A non-null sleepTimerIntent means a timer is pending.
     */
    public boolean isSleepTimerActive() {
        return sleepTimerIntent != null;
    }

    /**
     * Asks for focus only while something is loaded and only when focus handling was enabled in
     * onCreate.
     */
    private void requestAudioFocus() {
        if (audioFocusManager != null) {
            if (playbackState.getState() != 0) {
                audioFocusManager.requestFocus();
            }
        }
    }

    /**
     * Reacts to a file that is changing on disk. If it is the loaded track, playback moves on when
     * a next track is prepared and the service is playing, shuffling or has more entries after the
     * current one; otherwise it stops. If it is only the prepared next track, that preparation is
     * dropped. Null and non-files are ignored.
     */
    public void handleFileChanged(final File newPlayingFile) {
        if (newPlayingFile == null || !newPlayingFile.isFile()) {
            return;
        }

        // Is it currently-playing or next file?
        final Uri newUri = Uri.parse(newPlayingFile.getAbsolutePath());
        final MediaTrack oldTrack = playerEngine.getCurrentTrack();
        final MediaTrack nextTrack = playerEngine.getNextTrack();

        // Matching compares the track uris with a uri parsed from the absolute path.
        if (oldTrack != null && oldTrack.getUri().equals(newUri)) {
            if (nextTrack != null && (playbackState.getState() == 2
                    || shuffleMode != 0
                    || playQueue.getPosition() + 1 < playQueue.size())) {
                moveToNextTrack(false, false);
            } else {
                stop();
            }
        } else if (nextTrack != null && nextTrack.getUri().equals(newUri)) {
            playerEngine.setNextTrack(null);
        }
    }

    public File getExternalPlayedFile() {
        return externalPlayedFile;
    }

    public void setExternalPlayedFile(File newPlayedFile) {
        externalPlayedFile = newPlayedFile;
    }

    /**
     * Only licence type 1 leads to a check here. A signature result of 256 skips verification and
     * reports success to the callback directly; any other result is verified through
     * licenseCallback.
     */
    void checkLicense() {
        // Checks licensing status using callback
        final int licenseType =
                LicenseUtils.getLicenseType(this);

        boolean showLicenseChecker = false;
        if (licenseType == 1) {
            if (!"arm".equals("mobiroo") && !"arm".equals("amazon")) {
                showLicenseChecker = true;
            } else {
                isUnlocked = false;
            }
        }

        if (showLicenseChecker) {
            if (licenseChecker == null) {
                licenseChecker = new LicenseChecker();
            }

            int flags = licenseChecker.getSignature();

            if (flags != 256) {
                licenseChecker.verify( getApplicationContext(), licenseCallback );
            } else {
                Logger.info(TAG, "Skipping license check");
                licenseCallback.onResult(true, flags, 256);

            }
        }
    }

    /**
     * Stops through the executor and sets isUnlocked, after which onEvent(PlaybackCommand) runs no
     * more commands.
     */
    void lockPlayback() {
        Logger.warn(TAG, "A valid licensed unlocker is required to continue using GMMP");

        stop();
        isUnlocked = true;
    }

    public MediaRouteSelector getRouteSelector() {
        return mediaRouteManager.getRouteSelector();
    }

    public boolean isRouteActive() {
        if (mediaRouteManager != null) {
            return mediaRouteManager.isRemoteActive();
        }

        return false;
    }

    public MediaRouteManager getMediaRouteManager() {
        return mediaRouteManager;
    }

    /**
     * Casting is offered only when the last Wi-Fi event reports a connection and a route is
     * available.
     */
    public boolean canCast() {
        boolean isCastExternal = false;

        final WifiStateEvent wifiEvent = WifiStateEvent.getLast();

        if (wifiEvent != null && wifiEvent.isConnected() && mediaRouteManager != null
                && mediaRouteManager.isAvailable()) {
            isCastExternal = true;
        }

        return isCastExternal;
    }

    public void disconnectRoute() {
        mediaRouteManager.disconnect();
    }


    // ------------------------------------------------------------------------------------------
    // The service as the older screens, receivers and helpers use it
    // ------------------------------------------------------------------------------------------

    /** The file types every screen offers for playing (the built-in list). */
    public static final String[] SUPPORTED_FILE_TYPES = SUPPORTED_EXTENSIONS;

    /** The file types the compatibility screen lists. */
    public static final String[] fileTypes = SUPPORTED_EXTENSIONS;

    /** The file types the device can play, once the service has started. */
    public static String[] playableTypes = SUPPORTED_EXTENSIONS;

    /**
     * Told when another track becomes the current one.
     */
    public interface OnTrackChangedListener {
        /**
         * TheTrack is read from the queue at the posted index and is null once the queue is gone.
         */
        void onTrackChanged(int TrackIndex, ITrack TheTrack);
    }

    /**
     * Told when the queue changes.
     */
    public interface OnPlaylistChangedListener {
        void onPlaylistChanged();
    }

    /**
     * Guarded by synchronising on the list itself; callbacks run on copies.
     */
    private final ArrayList<OnTrackChangedListener> trackChangedListeners = new ArrayList<>();
    private final ArrayList<OnPlaylistChangedListener> playlistChangedListeners = new ArrayList<>();
    private DspController dspController;
    /**
     * One-shot: advanceAfter consumes it on the next natural track end.
     */
    private boolean stopAfterCurrent;
    /**
     * Read when the delayed idle check runs, so turning it off before then keeps the service
     * alive.
     */
    private boolean allowIdleTimeout = true;
    /**
     * Queue index that advanceAfter moved from, or -1; read and reset by playNextTrack.
     */
    private int advancedFromIndex = -1;

    /**
     * Duplicate registrations are ignored.
     */
    public void registerTrackChangedListener(OnTrackChangedListener listener) {
        synchronized (trackChangedListeners) {
            if (!trackChangedListeners.contains(listener)) {
                trackChangedListeners.add(listener);
            }
        }
    }

    public void unregisterTrackChangedListener(OnTrackChangedListener listener) {
        synchronized (trackChangedListeners) {
            trackChangedListeners.remove(listener);
        }
    }

    public void registerPlaylistChangedListener(OnPlaylistChangedListener listener) {
        synchronized (playlistChangedListeners) {
            if (!playlistChangedListeners.contains(listener)) {
                playlistChangedListeners.add(listener);
            }
        }
    }

    public void unregisterPlaylistChangedListener(OnPlaylistChangedListener listener) {
        synchronized (playlistChangedListeners) {
            playlistChangedListeners.remove(listener);
        }
    }

    /**
     * The track listeners learn of a new current track from onTrackChanged's position event.
     */
    public void onEvent(final QueuePositionEvent e) {
        // Listeners are copied under the lock and called outside it, so one may unregister itself
        // during its callback.
        ArrayList<OnTrackChangedListener> listeners;
        synchronized (trackChangedListeners) {
            listeners = new ArrayList<>(trackChangedListeners);
        }
        MediaTrack track = playQueue != null ? playQueue.getTrack(e.getPosition()) : null;
        for (OnTrackChangedListener listener : listeners) {
            listener.onTrackChanged(e.getPosition(), track);
        }
    }

    /**
     * Same copy-then-call pattern, run for each QueueChangedEvent.
     */
    public void onEvent(final QueueChangedEvent e) {
        ArrayList<OnPlaylistChangedListener> listeners;
        synchronized (playlistChangedListeners) {
            listeners = new ArrayList<>(playlistChangedListeners);
        }
        for (OnPlaylistChangedListener listener : listeners) {
            listener.onPlaylistChanged();
        }
    }

    /**
     * After a track ended (or on Next with ignoreOncompletion): in order, the queue moves to the
     * next entry, or the end of the queue is handled; the shuffle modes pick their own next entry.
     * With "stop after current" set, playback stops instead, once.
     */
    void advanceAfter(boolean ignoreOncompletion) {
        // In linear mode the position moves here, unless repeat preference 2 is replaying a
        // natural end. A queue of 5 at position 4 goes to end-of-queue handling, while position 2
        // moves to 3 and remembers 2. firstHardStop is true for natural ends, so continuePlayback
        // can use the engine's prepared track.
        if (playQueue == null || playerEngine == null) {
            return;
        }
        if (!ignoreOncompletion && stopAfterCurrent) {
            stopAfterCurrent = false;
            stopPlayback();
            return;
        }
        if (shuffleMode == 0 && (ignoreOncompletion || PrefUtil.getIntFromString(this, "gen_repeat_mode", "0") != 2)) {
            final int position = playQueue.getPosition();
            if (position + 1 >= playQueue.size()) {
                handleEndOfQueue(ignoreOncompletion);
                return;
            }
            advancedFromIndex = position;
            playQueue.setPosition(position + 1);
        }
        playNextTrack(ignoreOncompletion, false, !ignoreOncompletion);
    }

    /**
     * The engine went on to the track it had prepared: the queue follows it.
     */
    void followEngine(MediaTrack track) {
        // Shuffle mode 2 replaces the queue with the engine's track; shuffle mode 1 commits the
        // next shuffle slot, or 0 if past the end; linear mode steps forward, clamped to the last
        // entry, so a queue of 5 at 4 stays at 4. Repeat preference 2 keeps the position. The
        // notification and the next prepared track are then refreshed.
        if (playQueue == null) {
            return;
        }
        if (shuffleMode == 2) {
            playQueue.clear();
            playQueue.add(track);
            QueueChangedEvent.post();
        } else if (shuffleMode == 1) {
            playQueue.prepareNextShuffle();
            int next = playQueue.getNextShufflePosition();
            playQueue.commitShuffle();
            playQueue.setPosition(next < playQueue.size() ? next : 0);
        } else if (PrefUtil.getIntFromString(this, "gen_repeat_mode", "0") != 2) {
            playQueue.setPosition(Math.min(playQueue.getPosition() + 1, playQueue.size() - 1));
        }
        onTrackChanged();
        notifyQueueChanged();
    }

    /**
     * MediaTrack is tested before ITrack so library tracks keep their id; other ITrack values
     * become file tracks from their string form, Files become file tracks with an encoded path,
     * and anything else gives null.
     */
    private static MediaTrack toMediaTrack(Object item) {
        if (item instanceof MediaTrack) {
            return (MediaTrack) item;
        }
        if (item instanceof ITrack) {
            return new FileTrack(-1L, Uri.parse(item.toString()));
        }
        if (item instanceof File) {
            return new FileTrack(-1L, new Uri.Builder().encodedPath(((File) item).getAbsolutePath()).build());
        }
        return null;
    }

    /**
     * Unconvertible items are dropped, so a list where none convert reaches playList empty and is
     * rejected there.
     */
    private static ArrayList<MediaTrack> toMediaTracks(ArrayList list) {
        ArrayList<MediaTrack> tracks = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                MediaTrack track = toMediaTrack(item);
                if (track != null) {
                    tracks.add(track);
                }
            }
        }
        return tracks;
    }

    public void play(ArrayList list) {
        playList(toMediaTracks(list));
    }

    /**
     * The queue as the older screens read it: a copy of its tracks and the playing index.
     */
    public Playlist getPlaylist() {
        // A copy, so callers can hold it while the queue changes; an empty list at position 0 once
        // the queue is gone.
        if (playQueue == null) {
            return new Playlist(new ArrayList<ITrack>(), 0);
        }
        return new Playlist(new ArrayList<ITrack>(playQueue.getTracks()), playQueue.getPosition());
    }

    public void play(ArrayList list, int position) {
        playListFrom(toMediaTracks(list), position);
    }

    public void play(ITrack track) {
        playTrack(toMediaTrack(track));
    }

    public void play(File file) {
        playFile(file);
    }

    public void startPlayback() {
        play();
    }

    public void start() {
        play();
    }

    public void enqueue(ArrayList list) {
        enqueueList(toMediaTracks(list));
    }

    public void enqueue(ITrack track) {
        enqueueTrack(toMediaTrack(track));
    }

    public void enqueue(File file) {
        enqueueFile(file);
    }

    public void enqueueCueFile(File file) {
        enqueueFile(file);
    }

    public void playNext(ArrayList list) {
        playListNext(toMediaTracks(list));
    }

    public void playNext(ITrack track) {
        playTrackNext(toMediaTrack(track));
    }

    public void playNext(File file) {
        insertFileNext(file);
    }

    public void playCueFile(File file) {
        playFile(file);
    }

    public void playCueFileNext(File file) {
        insertFileNext(file);
    }

    public void playPlaylistFileNext(File file) {
        insertPlaylistFileNext(file);
    }

    public void nextTrack() {
        next();
    }

    public void previousTrack() {
        previous();
    }

    public void togglePause() {
        togglePlayPause();
    }

    public void playNextAlbum() {
        playAdjacentAlbum(false);
    }

    public void playPrevAlbum() {
        playAdjacentAlbum(true);
    }

    public void playRandom() {
        playRandomTrackAsync();
    }

    /**
     * 0 stopped, 1 paused, 2 playing.
     */
    public int getState() {
        return playbackState != null ? playbackState.getState() : 0;
    }

    public boolean isPlaying() {
        return getState() == 2;
    }

    public int getCurrentPosition() {
        return getPosition();
    }

    public int getBufferPercentage() {
        return 100;
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    public ITrack getCurrentlyPlayingTrack() {
        return playQueue != null ? playQueue.getCurrentTrack() : null;
    }

    public int getPlaylistIndex() {
        return playQueue != null ? playQueue.getPosition() : 0;
    }

    public void jumpToTrack(int index) {
        skipToTrack(index);
    }

    public void jumpToTrack(int index, boolean startPlaying) {
        skipToTrack(index);
    }

    public void moveInPlaylist(int from, int to) {
        moveTrack(from, to);
    }

    public void removeFromPlaylist(int index) {
        removeQueueItems(new int[]{index});
    }

    public void clearPlaylist() {
        clearQueue();
    }

    /**
     * Shuffles the queue's entries once, keeping the playing one first.
     */
    public void randomizePlaylist() {
        // Needs at least two entries; posts the queue and position events and then recomputes the
        // prepared next track.
        runTask(() -> {
            if (playQueue != null && playQueue.size() > 1) {
                playQueue.shuffleEntries(random);
                QueueChangedEvent.post();
                QueuePositionEvent.post(playQueue.getPosition());
                notifyQueueChanged();
            }
        });
    }

    /**
     * Sets the shuffle mode without keeping it in the settings.
     */
    public void setShuffleModeTemp(final int playMode) {
        // Runs on the executor like setShuffleMode but goes straight to applyShuffleMode.
        runTask(() -> applyShuffleMode(playMode));
    }

    /**
     * A sleep timer of that many minutes; 0 cancels it.
     */
    public void setSleepTimer(int minutes) {
        // Zero and negative values cancel.
        if (minutes <= 0) {
            cancelSleepTimer();
        } else {
            startSleepTimer(minutes);
        }
    }

    /**
     * Stops once the current track ends; the new state.
     */
    public boolean toggleStopAfterCurrent() {
        stopAfterCurrent = !stopAfterCurrent;
        return stopAfterCurrent;
    }

    public boolean toggleBookmark() {
        return toggleSavedPosition();
    }

    public boolean isCurrentTrackBookmarked() {
        return hasSavedPosition();
    }

    /**
     * A file about to be deleted: playback moves on if it is playing, and it is not prepared as
     * the next track.
     */
    public void handleDeleteFile(File file) {
        handleFileChanged(file);
    }

    public void setVolume(float left, float right) {
        if (playerEngine != null) {
            playerEngine.setVolume(left, right);
        }
    }

    public void onPhoneStateChanged(int state) {
        Logger.debug(TAG, "Phone state: " + state);
    }

    /**
     * With the idle timeout allowed (no screen bound) a service that is not playing stops after
     * five minutes.
     */
    public void setAllowIdleTimeout(boolean allow) {
        // Each call with true posts another check after five minutes (300,000 ms); when it runs,
        // it stops the service only if the timeout is still allowed, nothing is playing and no
        // client is counted.
        allowIdleTimeout = allow;
        if (allow) {
            handler.postDelayed(() -> {
                if (allowIdleTimeout && !isPlaying() && ClientCounter.getCount() <= 0) {
                    stopSelf();
                }
            }, 5 * 60 * 1000L);
        }
    }

    /**
     * Created once on first use; synchronized so concurrent first calls share one controller.
     */
    public synchronized DspController getDSPController() {
        if (dspController == null) {
            dspController = new DspController(this);
        }
        return dspController;
    }

    /**
     * A new Equalizer on each call, all backed by the same DSP controller.
     */
    public Equalizer getEqualizer() {
        return new Equalizer(getDSPController());
    }

    /**
     * Ignored once the engine is released.
     */
    public void setDSPEnabled(boolean enabled) {
        if (playerEngine != null) {
            playerEngine.setDSPEnabled(enabled);
        }
    }
}
