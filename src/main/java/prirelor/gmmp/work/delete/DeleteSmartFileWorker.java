/*
 * Deletes the one file named by the "smart" input; no rows are removed, since prepareDelete keeps
 * the base no-op.
 */
package prirelor.gmmp.work.delete;

import app.media.AppUtils;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.io.File;
import java.util.List;

public final class DeleteSmartFileWorker extends DeleteFileWorker {

    public DeleteSmartFileWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final List<File> listFiles() {
        return AppUtils.wrapInList(new File(getInputData().getString("smart")));
    }

}
