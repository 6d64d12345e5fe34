/*
 * Bridges a MediaSessionCompat to the player in both directions. Transport callbacks from the
 * session, such as play, pause, seek, skip, custom actions and media buttons, become EventBus
 * events. Sticky player events flow back through three latest-value subjects into throttled Rx
 * pipelines that update the session. The lifecycle must run in order: onCreate builds the session
 * and key handlers, then onStart builds the playback state, wires the subscriptions, activates the
 * session and registers on the bus, then onStop and finally onDestroy. Every Rx subscription lives
 * in the disposables container, which onDestroy disposes before it releases the session.
 */
package mediasession;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import app.events.EventSubscriber;
import app.callbacks.EqualizerCallback;
import app.callbacks.PlayerCallback;
import changelog.ChangeLogUtils;
import app.collections.ArrayUtils;
import collections.CollectionUtils;
import app.query.ArtistSearchColumn;
import app.query.TrackColumn;
import app.broadcast.MediaCommandModule;
import app.dispatch3.MediaHelpers;
import app.library.dao.QueueDao;
import app.dispatch.CallbackDispatcher;
import disposables.Lock2;
import io.reactivex.rxjava3.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.event.CountEvent;
import app.event.CurrentTrackEvent;
import app.event.GenericEvent;
import app.event.QueueIndexEvent;
import app.event.SeekPosition;
import app.event.TrackHolder;
import app.event.VoiceSearchQuery;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.player.ActionFunction;
import app.player.MixedActionFunction;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.playback.service.MusicService;
import app.functions.ActionHandler;
import app.rx2.ObjectHashSet;
import app.headset.HeadsetPressHandler;
import app.headset.MediaButtonRouter;
import app.helpers.LogTagged;
import app.helpers.ObservableUtils;
import app.media.Track2;
import org.greenrobot.eventbus.ThreadMode;
import app.playback.LifecycleCallbacks;
import optional.Preference2;
import kotlin.reflect.KProperty;
import query.QueryBuilder;
import query.QueryParams;
import app.actions.ResourceUtils;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.rx.subjects.LatestValueSubject;
import app.executor.MediaCommandTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class MediaSessionCallback extends MediaSessionCompat.Callback implements LifecycleCallbacks, LogTagged, EventSubscriber {

    /**
     * Set by the constructor and cleared in onDestroy; the SeekPosition handler reports position 0
     * once it is null.
     */
    public MusicService service;
    public GMDatabase database;
    /**
     * Created in onCreate; getSession and every later lifecycle step assume onCreate has already
     * run.
     */
    public MediaSessionCompat session;
    public final MediaSessionSettings settings;

    /**
     * Action bitmask that both branches of buildPlaybackState start from before they OR in more
     * flags.
     */
    public final long baseActions = 2367311L;

    /**
     * Owns the Rx subscriptions started in onStart and is disposed once, in onDestroy.
     */
    public final Lock2 disposables;
    /**
     * Latest-value subjects that the bus handlers feed and the onStart pipelines drain:
     * queueEvents carries queue holders, sessionEvents the current track, and modeEvents the
     * player position.
     */
    public final LatestValueSubject<TrackHolder> queueEvents;
    public final LatestValueSubject<Track2> sessionEvents;
    public final LatestValueSubject<Integer> modeEvents;
    /** The same subject as modeEvents, under the name the position callbacks use. */
    public final LatestValueSubject<Integer> positionUpdates;

    /**
     * Replaced on each buildPlaybackState call, so custom actions from an earlier build never pile
     * up.
     */
    public PlaybackStateCompat.Builder stateBuilder;
    /**
     * Runs the media-id command tasks and also serves as the scheduler for the subject pipelines.
     */
    public final ExecutorService executor;
    /**
     * Both key helpers are created in onCreate and are null before it runs.
     */
    public HeadsetPressHandler headset;
    public MediaButtonRouter keyHandler;

    public final MediaSessionCompat getSession() {
        return session;
    }

    /**
     * Writes the state, the given position and the speed into stateBuilder, stamped with the
     * elapsed-realtime clock. It also sets the active queue item when a sticky MusicService is
     * present. The status comes from the sticky SeekPosition: 1 maps to paused, 2 to playing, and
     * any other value or no sticky event maps to stopped.
     */
    public final void updatePlaybackState(int position) {
        SeekPosition seek = EventBus.getDefault().getStickyEvent(SeekPosition.class);
        int playbackState;
        int seekValue = 0;
        if (seek != null) {
            seekValue = seek.position;
        }

        switch (seekValue) {
            case 1:
                playbackState = PlaybackStateCompat.STATE_PAUSED;
                break;
            case 2:
                playbackState = PlaybackStateCompat.STATE_PLAYING;
                break;
            default:
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                break;
        }

        // The stored float speed is used only while the boolean setting is on; with the flag off
        // and 1.5 stored, the speed is still 1.0.
        float speed = settings.getBoolState().getValue().booleanValue() ? ((Number) settings.getFloatState().getValue()).floatValue() : 1.0F;

        PlaybackStateCompat.Builder builder = stateBuilder;
        long now = SystemClock.elapsedRealtime();
        builder.setState(playbackState, position, speed, now);
        MusicService service = EventBus.getDefault().getStickyEvent(MusicService.class);
        if (service != null) {
            PlaybackStateCompat.Builder stateBuilder = this.stateBuilder;
            // The queue id falls back to 0 whenever the service is not running.
            int queuePosition = service.getServiceState().isRunning() ? service.getQueueManager().getPosition() : 0;
            stateBuilder.setActiveQueueItemId((long) queuePosition);
        }
    }

    /**
     * Must run before onStart, because it creates the session, the key router and the press
     * handler that later callbacks dereference.
     */
    @Override
    public final void onCreate(Context context) {
        this.headset = new HeadsetPressHandler();
        this.keyHandler = new MediaButtonRouter(this.settings);
        this.session = new MediaSessionCompat(context, "GMMP Music Session", null, null);
        getSession().setFlags(3);
        // With a null handler, the session delivers callbacks on a handler for the calling
        // thread's looper.
        getSession().setCallback(this, null);
        GMDatabase db = GMDatabase.getInstance(context);
        this.database = db;
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override
    public final void onFastForward() {
        GenericEvent.postAction(6);
    }

    /**
     * Returning false lets the framework's default media-button handling run, while true consumes
     * the event. When the enabled setting is off, the event is consumed and nothing else happens.
     */
    @Override
    public final boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        if (mediaButtonEvent == null) {
            return false;
        }
        MediaSessionSettings mediaSettings = this.settings;
        KProperty<Object>[] properties = MediaSessionSettings.keyProperties;
        if (mediaSettings.mediaButtonEnabled.getValue(properties[2])) {
            KeyEvent keyEvent = (KeyEvent) mediaButtonEvent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            // A hook press with the hook setting on, or any key while bypassKeyRouting is set,
            // goes to the press counter below. All other keys are routed directly.
            boolean headsetHook = "android.intent.action.MEDIA_BUTTON".equals(mediaButtonEvent.getAction())
                    && keyEvent != null
                    && keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                    && mediaSettings.headsetHookEnabled.getValue(properties[0]);

            if (!headsetHook && !mediaSettings.bypassKeyRouting.getValue(properties[1])) {
                // Route the key directly; play/pause keys are left to the default handling.
                KeyEvent downEvent = (KeyEvent) mediaButtonEvent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                // Only key-down events are routed, and the matching key-up returns false.
                if (downEvent != null && downEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    KeyEvent event = (KeyEvent) mediaButtonEvent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                    if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                            || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                            || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                            || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                        return false;
                    }
                    // The router receives just the key code, with no press count.
                    this.keyHandler.dispatchKey(downEvent.getKeyCode());
                    return true;
                }
                return false;
            }

            // Count presses per key code; the first press schedules evaluation after a short delay.
            HeadsetPressHandler pressHandler = this.headset;
            MediaButtonRouter keyHandler = this.keyHandler;
            KeyEvent event = (KeyEvent) mediaButtonEvent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (event == null) {
                return false;
            }
            // Presses are stamped with wall-clock time, and the runnable is given the time of the
            // press that scheduled it.
            long timestamp = System.currentTimeMillis();
            int action = event.getAction();
            HashMap<Integer, HeadsetPressHandler.PressState> presses = pressHandler.pendingPresses;
            if (action == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                HeadsetPressHandler.PressState pressState = presses.get(keyCode);
                if (pressState == null) {
                    pressState = new HeadsetPressHandler.PressState();
                }

                // lastKind counts key-downs in the current sequence. The first down, making the
                // count 1, posts the evaluation runnable after 500 ms. A second down inside that
                // window only raises the count to 2 and falls through to return true.
                ++pressState.lastKind;
                pressState.timestamp = timestamp;
                presses.put(keyCode, pressState);
                if (pressState.lastKind == 1) {
                    pressHandler.handler.postDelayed(pressHandler.new PressRunnable(keyCode, keyHandler, timestamp), 500L);
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = event.getKeyCode();
                HeadsetPressHandler.PressState pressState = presses.get(keyCode);
                // The release of a hold that was already reported (and its state removed) starts
                // no new sequence.
                if (pressState == null) {
                    return true;
                }

                // Releases are counted separately from downs, and the timestamp is refreshed to
                // the latest release.
                ++pressState.pressCount;
                pressState.timestamp = timestamp;
                presses.put(keyCode, pressState);
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        GenericEvent.postAction(2);
    }

    @Override
    public final void onPlay() {
        GenericEvent.postAction(1);
    }

    @Override
    public final void onPlayFromMediaId(String mediaId, Bundle extras) {
        // Runs as a MediaCommandTask on the executor rather than on the callback thread.
        MediaCommandTask task = new MediaCommandTask(4, this, mediaId);
        this.executor.submit(task);
    }

    @Override
    public final void onPlayFromSearch(String query, Bundle extras) {
        EventBus.getDefault().post(new VoiceSearchQuery(query, extras));
    }

    @Override
    public final void onRewind() {
        GenericEvent.postAction(7);
    }

    @Override
    public final void onSeekTo(long seek) {
        // The seek position in milliseconds is posted as an int.
        GenericEvent.postData(13, (int) seek);
    }

    @Override
    public final void onSetRepeatMode(int repeatMode) {
        // Maps the session's repeat constants to the player's index. REPEAT_MODE_ONE (1) becomes
        // 2, REPEAT_MODE_ALL (2) becomes 1, and NONE or GROUP become 0. This matches the icons in
        // buildPlaybackState, where index 1 shows repeat and 2 shows repeat-one.
        int repeat;
        switch (repeatMode) {
            case 1:
                repeat = 2;
                break;
            case 2:
                repeat = 1;
                break;
            default:
                repeat = 0;
                break;
        }
        QueueIndexEvent.postIndex(repeat);
        super.onSetRepeatMode(repeatMode);
    }

    @Override
    public final void onSetShuffleMode(int shuffleMode) {
        // SHUFFLE_MODE_ALL (1) posts count 1, while NONE and GROUP post 0. The session therefore
        // never selects counts 2 or 3, which the icon code also knows about.
        CountEvent.postCount(shuffleMode != 1 ? 0 : 1);
        super.onSetShuffleMode(shuffleMode);
    }

    @Override
    public final void onSkipToNext() {
        GenericEvent.postAction(4);
    }

    @Override
    public final void onSkipToPrevious() {
        GenericEvent.postAction(5);
    }

    @Override
    public final void onSkipToQueueItem(long id) {
        // The id is the 1-based queue item id that QueueItemMapper assigned.
        GenericEvent.postData(501, id);
    }

    @Override
    public final void onStop() {
        // Stop posts the same action as pause.
        GenericEvent.postAction(2);
    }

    @Override
    public final void onCustomAction(String action, Bundle extras) {
        // Null and unknown action strings are ignored; known ones are mapped to a command code
        // through the module's lookup table.
        if (action != null) {
            Map lookup = (Map) MediaCommandModule.MODIFICATION_ACTIONS;
            Number actionCode = (Integer) lookup.get(action);
            if (actionCode != null) {
                GenericEvent.postAction(actionCode.intValue());
            }
        }
    }

    /**
     * Runs on a bus background thread; the subject hands the holder on to the executor pipeline
     * set up in onStart.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(TrackHolder event) {
        queueEvents.onNext(event);
    }

    /**
     * Because the subscription is sticky, registration delivers the last SeekPosition at once.
     * Only the service's current position is forwarded, or 0 after onDestroy has cleared the
     * service.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(SeekPosition event) {
        MusicService servRef = this.service;
        Integer currentPosition = servRef != null ? servRef.getCurrentPosition() : 0;
        modeEvents.onNext(currentPosition);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(QueueIndexEvent event) {
        // The action list is rebuilt because the repeat icon depends on the index. The current
        // track is then re-emitted so the track pipeline runs again with the new state.
        this.buildPlaybackState();
        CurrentTrackEvent indexEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        Track2 track = indexEvent != null ? indexEvent.currentTrack : null;
        if (track != null) {
            sessionEvents.onNext(track);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(CurrentTrackEvent event) {
        sessionEvents.onNext(event.currentTrack);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(CountEvent event) {
        // Same as the repeat handler, but for shuffle changes, since the shuffle icon depends on
        // the count.
        this.buildPlaybackState();
        CurrentTrackEvent indexEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        Track2 track = indexEvent != null ? indexEvent.currentTrack : null;
        if (track != null) {
            sessionEvents.onNext(track);
        }
    }

    /**
     * Builds the initial state before subscribing, then wires each source to its handler.
     * Activation and bus registration come last, so sticky events delivered at registration find
     * the pipelines already subscribed.
     */
    @Override
    public final void onStart(Context context) {
        this.buildPlaybackState();
        // skip(1) ignores the first emission, so only later changes to the speed settings reach
        // the callbacks.
        disposables.add(ObservableUtils.subscribeObserver(settings.getBoolState().asObservable().skip(1L), new CallbackDispatcher(this, 15)));
        disposables.add(ObservableUtils.subscribeObserver(settings.getFloatState().asObservable().skip(1L), new PlayerCallback(this, 18)));
        GMDatabase db = GMDatabase.getInstance(context);
        QueueDao queueDao = db.queueDao();
        // The queue query selects track name, artist and duration, which are the fields
        // QueueItemMapper reads.
        QueryParams params = new QueryParams((java.util.List) ArrayUtils.listOf(new Object[]{TrackColumn.NAME, ArtistSearchColumn.ARTIST, TrackColumn.DURATION}),
                null, null, null, 0, null, 0, 126);
        // Queries run on io, and the 10 ms debounce collapses a burst of table changes into one
        // mapping pass before the list reaches the executor-side handler.
        Flowable queueFlow = queueDao.observeSongs(QueryBuilder.INSTANCE.queueQuery(params))
                .subscribeOn(Schedulers.io())
                .debounce(10L, TimeUnit.MILLISECONDS)
                .map(QueueItemMapper.INSTANCE);
        disposables.add(ObservableUtils.subscribeCached(queueFlow.observeOn(Schedulers.from(executor)),
                new ActionFunction(12, this, context)));

        Observable<Track2> trackFlow = this.sessionEvents;
        // throttleLatest(100 ms) passes the first track at once, then at most the latest track per
        // 100 ms window, dropping the tracks in between.
        disposables.add(ObservableUtils.subscribeObserver(
                trackFlow.subscribeOn(Schedulers.from(executor)).observeOn(Schedulers.from(executor)).throttleLatest(100L, TimeUnit.MILLISECONDS),
                new MixedActionFunction(13, this, context)));

        Observable<Integer> modeFlow = this.modeEvents;
        disposables.add(ObservableUtils.subscribeObserver(
                modeFlow.subscribeOn(Schedulers.from(executor)).observeOn(Schedulers.from(executor)).throttleLatest(100L, TimeUnit.MILLISECONDS),
                new ActionHandler(this, 14)));

        // Queue holders hop onto the executor and then onto the computation scheduler before
        // reaching their handler.
        Observable<TrackHolder> holderUpdates = this.queueEvents.subscribeOn(Schedulers.from(executor)).observeOn(Schedulers.from(executor));
        Scheduler scheduler = Schedulers.computation();
        Objects.requireNonNull(scheduler, "scheduler is null");
        disposables.add(ObservableUtils.subscribeObserver(holderUpdates.observeOn(scheduler),
                new app.ui.actions.ActionHandler(this, 18)));

        MediaSessionSettings actionSettings = this.settings;
        Lock2 composite = this.disposables;
        // Creates one subscription per configured action slot; after the skipped first emission,
        // any slot change reaches SessionActionsCallback on the main thread.
        Iterable iterable = ArrayUtils.listOf(new Preference2[]{
                (Preference2) actionSettings.firstAction.getValue(),
                (Preference2) actionSettings.secondAction.getValue(),
                (Preference2) actionSettings.thirdAction.getValue(),
                (Preference2) actionSettings.fourthAction.getValue()});
        ArrayList subscriptions = new ArrayList<>(CollectionUtils.sizeOrDefault(iterable));
        for (Preference2 preference : (Iterable<Preference2>) iterable) {
            subscriptions.add(ObservableUtils.subscribeObserver(
                    preference.asObservable().subscribeOn(Schedulers.io()).skip(1L).observeOn(AndroidSchedulers.mainThread()),
                    new SessionActionsCallback(this)));
        }

        Disposable[] subscriptionArray = (Disposable[]) subscriptions.toArray(new Disposable[0]);
        Disposable[] toAdd = Arrays.copyOf(subscriptionArray, subscriptionArray.length);
        // Keep the new subscriptions unless the container is already disposed; then dispose them right away.
        addAll:
        {
            // The disposed flag is checked twice. The unlocked read skips the lock when the
            // container is already disposed, and the read inside the lock catches a dispose that
            // raced in. The resource set is created lazily, sized for the batch.
            if (!composite.disposed) {
                synchronized (composite) {
                    if (!composite.disposed) {
                        ObjectHashSet resources = composite.resources;
                        if (resources == null) {
                            resources = new ObjectHashSet(toAdd.length + 1);
                            composite.resources = resources;
                        }
                        for (Disposable subscription : toAdd) {
                            Objects.requireNonNull(subscription, "A Disposable in the disposables array is null");
                            resources.add(subscription);
                        }
                        break addAll;
                    }
                }
            }
            // Reached only when the container is disposed, so the new subscriptions are disposed
            // instead of leaking.
            for (Disposable subscription : toAdd) {
                subscription.dispose();
            }
        }

        this.getSession().setActive(true);
        EventSubscriber.DefaultImpls.register(this);
    }

    @Override
    public final void onStop(Context context) {
        // Only leaves the bus; the Rx subscriptions and the session stay alive until onDestroy.
        EventSubscriber.DefaultImpls.unregister(this);
    }

    @Override
    public final void onDestroy(Context context) {
        // Disposes first so that no pipeline touches the session after it is released.
        disposables.dispose();
        getSession().release();
        service = null;
    }

    /**
     * Starts from a fresh builder with baseActions. On SDK 33 and above, the four action slots
     * decide the buttons. Command 4 or 5 turns on the standard next or previous flag, -1 leaves
     * the slot empty, and any other command becomes a custom action. For example, slots 4, 7, -1,
     * 5 give the next and previous flags plus one custom action for 7. Below SDK 33, only the
     * extra 0x30 flags and a single shuffle toggle are added.
     */
    public final void buildPlaybackState() {
        this.stateBuilder = new PlaybackStateCompat.Builder();
        long actions = this.baseActions;
        if (ResourceUtils.isAtLeastSdk(33)) {
            MediaSessionSettings settings = this.settings;
            Object[] values = new Integer[4];
            values[0] = ((Preference2) settings.firstAction.getValue()).getValue();
            values[1] = ((Preference2) settings.secondAction.getValue()).getValue();
            values[2] = ((Preference2) settings.thirdAction.getValue()).getValue();
            values[3] = ((Preference2) settings.fourthAction.getValue()).getValue();
            Iterable iterable = ArrayUtils.listOf(values);

            // Commands 4 and 5 are exposed as the standard skip actions.
            for (Number number : (Iterable<Number>) iterable) {
                int it = number.intValue();
                if (it == 4) {
                    actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
                } else if (it == 5) {
                    actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
                }
            }
            this.stateBuilder.setActions(actions);

            ArrayList customCommands = new ArrayList<>();
            for (Object element : iterable) {
                int it = ((Number) element).intValue();
                if (it != 4 && it != 5 && it != -1) {
                    customCommands.add(element);
                }
            }

            for (Object element : customCommands) {
                int command = ((Number) element).intValue();
                String action = MediaHelpers.getCommandAction(command);
                int kind = MediaHelpers.getKeyFromCommand(command);
                int iconRes;
                // Kinds 5 and 6 take their icon from the live shuffle count and repeat index,
                // which is why the count and index handlers rebuild the state; other kinds use a
                // fixed icon lookup.
                switch (kind) {
                    case 5:
                        switch (CountEvent.getCount()) {
                            case 1:
                                iconRes = R.drawable.ic_shuffle;
                                break;
                            case 2:
                                iconRes = R.drawable.ic_auto_dj;
                                break;
                            case 3:
                                iconRes = R.drawable.ic_shuffle_albums;
                                break;
                            default:
                                iconRes = R.drawable.ic_shuffle_off;
                        }
                        break;
                    case 6:
                        switch (QueueIndexEvent.getIndex()) {
                            case 1:
                                iconRes = R.drawable.ic_repeat;
                                break;
                            case 2:
                                iconRes = R.drawable.ic_repeat_one;
                                break;
                            default:
                                iconRes = R.drawable.ic_repeat_off;
                        }
                        break;
                    default:
                        iconRes = ChangeLogUtils.getIconResourceId(kind);
                }

                String label = MediaHelpers.getCommandLabel(kind);
                PlaybackStateCompat.Builder progress = this.stateBuilder;
                PlaybackStateCompat.CustomAction customAction = new PlaybackStateCompat.CustomAction.Builder(action, label, iconRes).build();
                progress.addCustomAction(customAction);
            }
            return;
        }

        // On older SDKs the shuffle toggle is always added, with an icon that matches the current
        // count.
        this.stateBuilder.setActions(actions | 0x30L);
        int shuffleIcon;
        switch (CountEvent.getCount()) {
            case 1:
                shuffleIcon = R.drawable.ic_shuffle;
                break;
            case 2:
                shuffleIcon = R.drawable.ic_auto_dj;
                break;
            case 3:
                shuffleIcon = R.drawable.ic_shuffle_albums;
                break;
            default:
                shuffleIcon = R.drawable.ic_shuffle_off;
        }

        PlaybackStateCompat.Builder shuffle = this.stateBuilder;
        String shuffleLabel = ResourceUtils.getString(R.string.toggle_shuffle);
        PlaybackStateCompat.CustomAction shuffleAction = new PlaybackStateCompat.CustomAction.Builder("prirelor.gmmp.command.TOGGLE_SHUFFLE",
                shuffleLabel, shuffleIcon).build();
        shuffle.addCustomAction(shuffleAction);
    }

    /**
     * Only service and executor come from the caller; the session itself is not created until
     * onCreate.
     */
    public MediaSessionCallback(MusicService service, ExecutorService executor) {
        this.service = service;
        this.executor = executor;
        this.settings = new MediaSessionSettings();
        this.stateBuilder = new PlaybackStateCompat.Builder();
        this.disposables = new Lock2();
        this.queueEvents = new LatestValueSubject<>();
        this.sessionEvents = new LatestValueSubject<>();
        this.modeEvents = new LatestValueSubject<>();
        this.positionUpdates = this.modeEvents;
    }
}
