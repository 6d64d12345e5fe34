/*
 * Base for background jobs that delete files from storage along with their library data. doWork
 * first asks the subclass for the files, then calls prepareDelete for database cleanup, then
 * deletes each file through a document file from StorageUtil.
 */
package prirelor.gmmp.work.delete;

import app.util.StorageUtil;


import app.helpers.LogTagged;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.List;

public abstract class DeleteFileWorker extends Worker implements LogTagged {

    /**
     * Shared with subclasses, which query it in listFiles and clean it in prepareDelete.
     */
    public final GMDatabase database;

    public DeleteFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        // Reuse the shared database instance, building it on first use
        Context applicationContext = getApplicationContext();
        GMDatabase instance = GMDatabase.getInstance(applicationContext);
        database = instance;
    }

    /**
     * Does nothing by default; subclasses override it to remove database rows.
     */
    public void prepareDelete(){

    }
    public abstract List<File> listFiles();

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        // Paths are read before prepareDelete because the subclass lookups need the rows that
        // prepareDelete removes.
        Iterable fileCollection = listFiles();
        prepareDelete();

        for (Object file : fileCollection) {
            // A file that fails to delete does not stop the loop, and the job still reports
            // success.
            StorageUtil.getDocumentFileFor(getApplicationContext(), (File) file).delete();
        }

        return new ListenableWorker.Result.Success();
    }
}
