package prirelor.gmmp.work.delete;

import deletetasks.PlaylistDeleteTask;

import app.info.view.FileOrTaskSupplier;

import query.QueryBuilder;

import query.QueryWhereClause;

import conditions.Conditions;

import app.query.PlaylistFileColumn;

import db.EntityInsertAdapter;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import data.model.Setting;
import androidx.room.RoomDatabase;

/**
 * Deletes the playlist files whose ids are given in "playlistIds", then runs the playlist delete
 * task.
 */
public final class DeletePlaylistFileWorker extends DeleteFileWorker {

    public DeletePlaylistFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final List<File> listFiles() {
        long[] entryIds = getInputData().getLongArray("playlistIds");

        // Without "playlistIds", no query is made.
        if (entryIds == null) {
            return EmptyList.INSTANCE;
        } else {
            ArrayList list = new ArrayList(entryIds.length);
            int i = 0;

            for(int index = entryIds.length; i < index; ++i) {
                long id = entryIds[i];
                // Makes one single-row query on playlist_file_table per id. Each row is read as a
                // Setting whose key is used as the file path.
                EntityInsertAdapter queueTable = database.getQueueDao();
                QueryWhereClause[] whereClauseArray = new QueryWhereClause[]{Conditions.eq(PlaylistFileColumn.ID, id)};
                QueryWhereClause where =
                        Conditions.and(Arrays.copyOf(whereClauseArray, 1));
                QueryBuilder builder = QueryBuilder.INSTANCE;
                String table = "playlist_file_table";
                Object item = queueTable.querySingle(builder.select(
                        table, where, null));
                list.add((Setting) item);
            }

            list = new ArrayList(CollectionsKt.filterNotNull(list));
            ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));

            for (Object setting : list) {
                files.add(new File(((Setting) setting).key));
            }

            return (List) files;
        }
    }

    @Override
    public final void prepareDelete() {
        // Runs in one transaction, after the base class has already read the paths.
        PlaylistDeleteTask task = new PlaylistDeleteTask(this, 0);
        RoomDatabase database = this.database;
        database.runInTransaction(new FileOrTaskSupplier(task, 1));
    }
}
