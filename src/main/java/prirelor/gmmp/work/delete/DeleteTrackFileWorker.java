/*
 * Deletes track files chosen by the "trackIds" input and takes the tracks out of the playback
 * queue. listFiles resolves each id to its library row's uri. prepareDelete checks whether the
 * current or the next queued track is among the ids, then drops the ids from the queue, posts
 * events and moves the queue position. Only then does it remove the track rows, and the base class
 * deletes the files after that.
 */
package prirelor.gmmp.work.delete;



import query.QueryBuilder;

import query.QueryWhereClause;

import app.coroutine.MediaUtils;

import app.query.TrackColumn;


import app.event.SeekPosition;
import app.event.Singleton;
import app.event.GenericEvent;

import android.content.Context;

import androidx.work.WorkerParameters;

import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.library.dao.QueueDao;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import data.model.Track2;

import app.queue4.QueueManager;

import app.media.Track;

import query.Projection;

import data.model.QueueItem;

import app.query.QueueColumn;

public final class DeleteTrackFileWorker extends DeleteFileWorker {

    public DeleteTrackFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final void prepareDelete() {
        // Without ids nothing is cleaned, and listFiles also returns no files.
        long[] ids = getInputData().getLongArray("trackIds");

        if (ids != null) {
            List trackIds = ArraysKt.toList(ids);
            Context context = this.getApplicationContext();

            QueueManager queue = new QueueManager(context);
            GMDatabase db = GMDatabase.getInstance(context);
            QueueDao queueDao = db.getBookmarkDao();
            int position = queue.getPosition();
            // The current and next tracks are read before the queue changes, because renumbering
            // afterwards moves the positions they sit at.
            Track currentTrack = queue.loadTrack(position, null);
            boolean deleteActiveTrack = false;
            if (currentTrack != null) {
                deleteActiveTrack = trackIds.contains(currentTrack.id);
            }
            Track nextTrack = queue.loadNext();
            boolean deleteNextTrack = false;
            if (nextTrack != null) {
                deleteNextTrack = trackIds.contains(nextTrack.id);
            }

            // The position state is captured before any event is posted; a value of 2 decides
            // below whether action 1 is posted.
            int state = SeekPosition.getPosition();

            // Action 2 is posted before the queue is touched, and only when the current track is
            // among those deleted.
            if (deleteActiveTrack) GenericEvent.postAction(2);

            // The tracks leave the queue, and the positions left are numbered again without gaps.
            db.runInTransaction(() -> {
                queueDao.enqueueIds(trackIds);
                queueDao.renumberQueue();
            });
            // Posted after the transaction commits, so listeners see the renumbered queue.
            EventBus.getDefault().post(Singleton.INSTANCE);

            // Actions 402 and 401 follow the queue change: 402 when the current track was deleted,
            // 401 when the next one was.
            if (deleteActiveTrack) GenericEvent.postAction(402);
            if (deleteNextTrack) GenericEvent.postAction(401);

            if (!deleteActiveTrack) {
                if (currentTrack != null) {
                    // The current track's fileOffset is used as the queue row id, to find where
                    // that track sits after renumbering.
                    long fileOffset = currentTrack.fileOffset;
                    QueryWhereClause[] whereClauseArray = new QueryWhereClause[]{MediaUtils.equalsCondition(QueueColumn.ID, fileOffset)};
                    Projection where =
                            MediaUtils.andOf(whereClauseArray);
                    QueryBuilder builder = QueryBuilder.INSTANCE;
                    String table = "queue_table";

                    QueueDao queueTable = queue.getQueueDao();
                    QueueItem item = (QueueItem) queueTable.getItem(builder.buildSimpleQuery(
                                    table, where, null));

                    // The shuffle position wins when set, and -1 means unset, so the plain
                    // position is used then. For example, shufflePosition -1 with position 4 gives
                    // 4, and shufflePosition 7 gives 7.
                    Integer position2 = -1;
                    if (item != null) {
                        int shufflePosition = item.shufflePosition;
                        if (shufflePosition == -1)
                            shufflePosition = item.position;
                        position2 = shufflePosition;
                    }
                    // A missing row, or one with both positions at -1, leaves the queue position
                    // as it was.
                    if (position2 == -1)
                        position2 = null;
                    if (position2 != null) {
                        queue.setPosition((position2).intValue());
                    }
                }
            } else {
                // With a count of 0 or less, the position becomes 1 and action 0 is posted. With a
                // count of 5 and position 8, the position is pulled back to 5. Otherwise action 1
                // is posted only if the captured state was 2.
                int value = db.getBookmarkDao().getShuffleCount();
                if (value <= 0) {
                    queue.setPosition(1);
                    GenericEvent.postAction(0);
                } else if (queue.getPosition() > value) {
                    queue.setPosition(value);
                } else if (state == 2) {
                    GenericEvent.postAction(1);
                }
            }

            // Runs last, after the queue position has been settled.
            // The track rows go, and with them their links, queue entries and bookmarks.
            this.database.runInTransaction(() -> {
                // The list holds boxed Long values from ArraysKt.toList, hence the cast.
                for (Object id : trackIds) {
                    this.database.getLyricsDao().removeTrack((Long) id);
                }
            });
        }
    }

    @Override
    public final List<File> listFiles() {
        long[] ids = getInputData().getLongArray("trackIds");

        if (ids == null) {
            return EmptyList.INSTANCE;
        } else {
            ArrayList list = new ArrayList(ids.length);
            int i = 0;

            for (int count = ids.length; i < count; ++i) {
                long id = ids[i];
                // One lookup per id; an id without a track row gives null, which is filtered out
                // below.
                QueryWhereClause where = MediaUtils.equalsCondition(TrackColumn.ID, Long.valueOf(id));
                Object item = this.database.getLyricsDao().findTrack(where);
                list.add((Track2) item);
            }

            list = new ArrayList(CollectionsKt.filterNotNull(list));
            ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));

            for (Object track : list) {
                // The track's uri is used directly as the file path.
                files.add(new File(((Track2) track).uri));
            }

            return files;
        }
    }
}
