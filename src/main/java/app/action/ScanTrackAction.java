/*
 * A menu action that offers a rating dialog for a track. It first checks the track's file with
 * MediaMapper.isFileSafe against the host context. It then runs a database query in a mapping step
 * on the io scheduler, blocking until the repository emits its first result, and passes the rows
 * on the main thread to a RatingDialogRequest. cachedTrack is public and mutable, so a caller can
 * set it before execute to target a specific track instead of the playing one.
 */
package app.action;

import android.content.Context;

import app.actions.MediaMapper;
import app.coroutine.MediaUtils;
import app.event.CurrentTrackEvent;
import app.events.EventSubscriber;
import app.helpers.LogTagged;
import app.helpers.ObservableUtils;
import app.library.dao.TrackRepository;
import app.media.Playable;
import app.menu2.SelectionSource;
import app.player3.ContextProvider;
import app.query.TrackColumn;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.List;

import query.QueryParams;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;

/**
 * Loads the URI and rating of a track and hands the rows to RatingDialogRequest. The track is
 * cachedTrack if set, else the current track.
 */
public final class ScanTrackAction implements MediaAction, SelectionSource, LogTagged, EventSubscriber {
    /**
     * The context is requested from the host at each execute call, not captured at construction.
     */
    public final ContextProvider host;

    /**
     * When this is null, execute falls back to the sticky current-track event.
     */
    public Playable cachedTrack;

    public ScanTrackAction(ContextProvider contextProvider) {
        host = contextProvider;
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override
    public final void execute() {
        final Context context = host.getHostContext();
        Playable track2 = cachedTrack;
        if (track2 == null) {
            CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
            if (currentTrackEvent != null) {
                track2 = currentTrackEvent.currentTrack;
            } else {
                track2 = null;
            }
            if (track2 == null) {
                return;
            }
        }
        // A track whose file fails isFileSafe gets no query and no dialog. A null path makes the
        // File constructor throw NullPointerException before the check.
        if (MediaMapper.isFileSafe(context, new File(track2.getPath()))) {
            Single source = Single.just(track2).subscribeOn(Schedulers.io());
            // Loads the track's URI and rating from the library database
            Function loadTrack = new Function() {
                @Override
                public final Object apply(Object obj) {
                    Playable playable = (Playable) obj;
                    // The database is fetched inside the io-thread step, so both its lookup and
                    // the blocking query stay off the main thread.
                    GMDatabase gMDatabase = GMDatabase.getInstance(context.getApplicationContext());
                    TrackRepository trackRepository = gMDatabase.getLyricsDao();
                    List list = CollectionsKt.listOf(new TrackColumn[]{TrackColumn.URI, TrackColumn.RATING});
                    // Only the URI and RATING columns are requested, filtered to rows whose ID
                    // equals this playable's id.
                    QueryParams dbQuery = new QueryParams(list, MediaUtils.where(MediaUtils.equalTo(TrackColumn.ID, playable.getId())), null, null, 0, null, 0, 124);
                    // blockingFirst waits for the first emission and rethrows any error, which
                    // then fails the Single and reaches the sink as an error.
                    return (List) trackRepository.observeTracks(dbQuery).blockingFirst();
                }
            };
            // RatingDialogRequest receives this action itself, so it can reach host and
            // cachedTrack.
            ObservableUtils.subscribeSink(source.map(loadTrack).observeOn(AndroidSchedulers.mainThread()), new RatingDialogRequest(this));
        }
    }

    @Override
    public final int getSelectedIndex() {
        return R.string.rate_track;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
