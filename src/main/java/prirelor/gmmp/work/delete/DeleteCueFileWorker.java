package prirelor.gmmp.work.delete;

import app.media.AppUtils;

import app.files.FileEntry;

import app.info.view.FileOrTaskSupplier;

import kotlin.text.StringsKt;


import android.content.Context;

import androidx.work.WorkerParameters;

import app.cue.CueSegment;

import app.cue.CueParser;

import deletetasks.CueDeleteTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import androidx.room.RoomDatabase;

/**
 * Deletes a cue sheet along with the files its segments point to.
 */
public final class DeleteCueFileWorker extends DeleteFileWorker {

    public DeleteCueFileWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final List<File> listFiles() {
        String str = getInputData().getString("cue");
        // A missing "cue" input becomes an empty path. When the check passes, substring(5) drops
        // the five characters of "/CUE|", so "/CUE|/music/a.cue" becomes "/music/a.cue".
        if (str == null) {
            str = "";
        } else if (StringsKt.startsWith(str, "/CUE|", false)) {
            str = str.substring(5);
        }

        File file = new File(str);
        FileEntry fileEntry = new FileEntry(file, null);
        CueParser condition = new CueParser(fileEntry);
        condition.parse();

        Iterable cueCollection = condition.getSheet().segments;
        ArrayList destination =
                new ArrayList(CollectionsKt.collectionSizeOrDefault(cueCollection, 10));

        // Collects the file of every segment in the parsed sheet.
        for (Object item : cueCollection) {
            destination.add(((CueSegment) item).file);
        }

        return CollectionsKt.plus(CollectionsKt.distinct(destination), AppUtils.wrapInList(file));
    }

    @Override
    public final void prepareDelete() {
        // The cue task runs in one transaction, before any file is deleted.
        CueDeleteTask task = new CueDeleteTask(this, 0);
        RoomDatabase database = this.database;
        database.runInTransaction(new FileOrTaskSupplier(task, 1));
    }
}
