/*
 * A menu action with a static helper for rating updates. execute takes the current track from the
 * sticky event and checks its file with MediaMapper.isFileSafe. It then reads the track's URI and
 * rating columns from the library database on the io scheduler and passes the rows on the main
 * thread to a ConfigureDialogFunction built with this action. updateRating separately enqueues a
 * one-track RatingUpdateWorker request with the rating halved. isSingle only chooses between two
 * title resources.
 */
package app.action;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import app.actions.MediaMapper;
import app.functions.ConfigureDialogFunction;
import app.coroutine.MediaUtils;
import app.event.CurrentTrackEvent;
import app.events.EventSubscriber;
import app.helpers.LogTagged;
import app.helpers.ObservableUtils;
import app.library.dao.TrackRepository;
import app.media.Playable;
import app.media.Track2;
import app.menu2.SelectionSource;
import app.query.TrackColumn;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.work.rating.RatingUpdateWorker;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import query.QueryParams;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;

public final class TrackActionItem implements MediaAction, SelectionSource, LogTagged, EventSubscriber {
    /**
     * Used for the file check on the calling thread and, from the io thread, to reach the
     * application context for the database.
     */
    public final Context context;

    public final boolean isSingle;

    public final int titleRes;

    public TrackActionItem(Context context, boolean isSingle) {
        this.context = context;
        this.isSingle = isSingle;
        this.titleRes = isSingle ? R.string.single_song : R.string.endless;
    }

    /**
     * Static, so callers need no instance; it reads none of the fields.
     */
    public static void updateRating(Track2 track, float rating) {
        LinkedHashMap map = new LinkedHashMap<>();
        map.put("trackIds", Data.convertPrimitiveLongArray(new long[]{track.id}));
        // The stored rating is half the argument: 8.0 becomes 4.0 and 10.0 becomes 5.0.
        // RatingUpdateTask, by contrast, stores its rating unscaled.
        map.put("rating", rating / 2.0F);
        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder(RatingUpdateWorker.class);
        Data data = new Data(map);
        // Validates the serialized size of the input data
        Data.toByteArrayInternal(data);
        OneTimeWorkRequest request = builder.setInputData(data).build();
        // If WorkManagerImpl has no instance, nothing is enqueued and IllegalStateException
        // propagates to the caller of updateRating.
        WorkManager workManager = WorkManagerImpl.getInstance();
        if (workManager != null) {
            workManager.enqueue(request);
            return;
        }
        throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
    }

    @Override
    public final void execute() {
        CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        Track2 track;
        if (currentTrackEvent != null) {
            track = currentTrackEvent.currentTrack;
        } else {
            track = null;
        }
        // With no sticky event or no current track, execute ends without doing anything.
        if (track == null) {
            return;
        }
        // A null filePath makes this constructor throw NullPointerException before the safety
        // check runs.
        File file = new File(track.filePath);
        // A file that fails the check gets no query and no dialog.
        if (MediaMapper.isFileSafe(context, file)) {
            Single source = Single.just(track).subscribeOn(Schedulers.io());
            // Loads the track's URI and rating from the library database
            Function loadTrack = new Function() {
                @Override
                public final Object apply(Object obj) {
                    Playable playable = (Playable) obj;
                    Context ctx = TrackActionItem.this.context;
                    // The application context is obtained inside the io-thread step, so the
                    // database lookup and the blocking query stay off the main thread.
                    GMDatabase gMDatabase = GMDatabase.getInstance(ctx.getApplicationContext());
                    TrackRepository trackRepository = gMDatabase.getLyricsDao();
                    List list = CollectionsKt.listOf(new TrackColumn[]{TrackColumn.URI, TrackColumn.RATING});
                    // Only the URI and RATING columns are requested, filtered to rows whose ID
                    // equals the track's id.
                    QueryParams dbQuery = new QueryParams(list, MediaUtils.where(MediaUtils.equalTo(TrackColumn.ID, playable.getId())), null, null, 0, null, 0, 124);
                    // blockingFirst waits for the repository's first emission; an error there
                    // surfaces as a failure of the Single.
                    return (List) trackRepository.observeTracks(dbQuery).blockingFirst();
                }
            };
            // Results switch to the main thread before they reach ConfigureDialogFunction, which
            // receives this action.
            ObservableUtils.subscribeSink(source.map(loadTrack).observeOn(AndroidSchedulers.mainThread()), new ConfigureDialogFunction(this, 12));
        }
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override
    public final int getSelectedIndex() {
        return titleRes;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
