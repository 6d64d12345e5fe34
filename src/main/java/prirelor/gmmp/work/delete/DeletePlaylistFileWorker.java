/*
 * Deletes playlist files chosen by the row ids in the "playlistIds" input. listFiles looks up each
 * row in the playlist file table and takes its key as the file path. prepareDelete then removes
 * those rows inside one transaction. The base class deletes the files only after that.
 */
package prirelor.gmmp.work.delete;


import query.QueryBuilder;

import query.QueryWhereClause;

import app.coroutine.MediaUtils;

import app.query.PlaylistFileColumn;

import app.library.dao.PlaylistFileDao;
import query.Projection;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import data.model.Setting;

public final class DeletePlaylistFileWorker extends DeleteFileWorker {

    public DeletePlaylistFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final List<File> listFiles() {
        // A missing id array means nothing to delete, so an empty list is returned.
        long[] entryIds = getInputData().getLongArray("playlistIds");

        if (entryIds == null) {
            return EmptyList.INSTANCE;
        } else {
            ArrayList list = new ArrayList(entryIds.length);
            int i = 0;

            for(int index = entryIds.length; i < index; ++i) {
                long id = entryIds[i];
                PlaylistFileDao queueTable = database.getQueueDao();
                QueryWhereClause[] whereClauseArray = new QueryWhereClause[]{MediaUtils.equalsCondition(PlaylistFileColumn.ID, id)};
                Projection where =
                        MediaUtils.andOf(Arrays.copyOf(whereClauseArray, 1));
                QueryBuilder builder = QueryBuilder.INSTANCE;
                String table = "playlist_file_table";
                // One query per id, matching the ID column exactly; an id with no row gives null.
                Object item = queueTable.querySingle(builder.buildSimpleQuery(
                        table, where, null));
                list.add((Setting) item);
            }

            // Nulls from unknown ids are dropped, so for ids {3, 9} where only row 3 exists, one
            // path is returned.
            list = new ArrayList(CollectionsKt.filterNotNull(list));
            ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));

            for (Object setting : list) {
                // The row's key field is taken as the file path.
                files.add(new File(((Setting) setting).key));
            }

            return (List) files;
        }
    }

    @Override
    public final void prepareDelete() {
        // Runs in one transaction, after the base class has already read the paths.
        // The rows of the given playlist files are removed.
        long[] entryIds = getInputData().getLongArray("playlistIds");
        this.database.runInTransaction(() -> {
            // A null array leaves the transaction empty, matching the empty list from listFiles.
            if (entryIds != null) {
                for (long id : entryIds) {
                    this.database.getQueueDao().deletePlaylistFileById(id);
                }
            }
        });
    }
}
