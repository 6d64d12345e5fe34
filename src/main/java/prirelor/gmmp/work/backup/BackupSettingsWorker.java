/*
 * Runs a settings backup as a background job, showing a progress bar while it runs and hiding it
 * afterwards. An error thrown by the backup is logged, and the bar is hidden and a success result
 * returned anyway.
 */
package prirelor.gmmp.work.backup;

import app.event.ProgressBarEvent;

import app.helpers.LogTagged;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.settings3.SettingsBackup;

import app.util3.DebugLog;

import org.greenrobot.eventbus.EventBus;

public final class BackupSettingsWorker extends Worker implements LogTagged {

    public BackupSettingsWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        // The true event shows the bar before the backup starts; the false event after the try
        // block hides it.
        EventBus.getDefault().post(new ProgressBarEvent(true));

        try {
            SettingsBackup.INSTANCE.backupSettings();
        } catch (Throwable t) {
            DebugLog.logErrorWithCause("safeRun", t.getMessage(), t);
        }

        EventBus.getDefault().post(new ProgressBarEvent(false));
        // Success is returned even after a failure, so WorkManager does not retry the job.
        return new ListenableWorker.Result.Success();
    }

}
