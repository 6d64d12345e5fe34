package app.actions;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import java.util.ArrayList;
import java.util.List;

import app.files.FileEntry;
import app.files.LocalFile;
import io.reactivex.rxjava3.core.Flowable;
import prirelor.gmmp.work.delete.DeleteFolderWorker;
import prirelor.gmmp.work.delete.DeleteUnknownWorker;

/**
 * Deletes a confirmed selection of files, off the main thread: library tracks (with their rows),
 * playlists, cue files, folders and other files each get their delete work, and the requests run
 * as one chain. The kind says what the items are: 0 = streams that each give one list of file
 * entries (the queries of a mixed selection), 1 = the files themselves (LocalFile).
 */
public final class FileListDeleteTask implements Runnable {
    public final int kind;
    public final List items;
    public final Context context;

    public FileListDeleteTask(int kind, List items, Context context) {
        this.kind = kind;
        this.items = items;
        this.context = context;
    }

    @Override
    public void run() {
        ArrayList entries = new ArrayList();
        for (Object item : this.items) {
            if (this.kind == 0) {
                for (Object entry : (List) ((Flowable) item).blockingFirst()) {
                    entries.add(toEntry(entry));
                }
            } else {
                entries.add(toEntry(item));
            }
        }
        ArrayList requests = new ArrayList();
        requests.addAll(FileDeleteActions.buildTrackDeleteWork(this.context, entries));
        requests.addAll(FileDeleteActions.buildPlaylistDeleteWork(this.context, entries));
        requests.addAll(FileDeleteActions.buildCueDeleteWork(entries));
        for (Object element : entries) {
            FileEntry entry = (FileEntry) element;
            if (entry.getKind() == 5) {
                requests.add(request(DeleteFolderWorker.class, "folder", entry.getPath()));
            } else if (entry.getKind() == 4) {
                requests.add(request(DeleteUnknownWorker.class, "file", entry.getPath()));
            }
        }
        FileDeleteActions.enqueueWork(requests);
    }

    private static FileEntry toEntry(Object item) {
        return item instanceof FileEntry ? (FileEntry) item : new FileEntry(((LocalFile) item).file, null);
    }

    private static OneTimeWorkRequest request(Class workerClass, String key, String path) {
        Data data = new Data.Builder().putString(key, path).build();
        return new OneTimeWorkRequest.Builder(workerClass).setInputData(data).build();
    }
}
