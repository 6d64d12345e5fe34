/*
 * Turns four broadcast actions into background jobs. Each recognised action logs a message and
 * maps to one worker class, which is enqueued on WorkManager as a one-time request with default
 * settings. An unrecognised action, a missing action, or a missing intent does nothing.
 */
package prirelor.gmmp.receivers;

import kotlin.text.StringsKt;

import app.helpers.LogTagged;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import logging.LogUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import prirelor.gmmp.work.backup.BackupSettingsWorker;
import prirelor.gmmp.work.backup.BackupStatsWorker;
import prirelor.gmmp.work.backup.RestoreSettingsWorker;
import prirelor.gmmp.work.backup.RestoreStatsWorker;

public final class BackupReceiver extends BroadcastReceiver implements LogTagged
{
    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getLogTag(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or a null or blank action is ignored.
        String value = intent != null ? intent.getAction() : null;

        // A blank action such as "  " is treated the same as a missing one.
        if (value == null || StringsKt.isBlank(value))
            value = null;

        if (value != null) {
            WorkManager workManager;
            Class<? extends ListenableWorker> worker;
            // Every matching case assigns both workManager and worker and then breaks out of the
            // labelled block. An unmatched action falls through to the return, so the enqueue line
            // only ever runs with both variables set.
            responseBlock:
            {
                // Each known action logs, then builds a work request for its matching worker and
                // enqueues it with the app's WorkManager.
                switch (value) {
                    case "prirelor.gmmp.action.BACKUP_SETTINGS":
                        LogUtils.logDebug(this, "Backing up settings");
                        workManager = WorkManager.getInstance(context);
                        worker = BackupSettingsWorker.class;
                        break responseBlock;

                    case "prirelor.gmmp.action.RESTORE_SETTINGS":
                        LogUtils.logDebug(this, "Restoring settings");
                        workManager = WorkManager.getInstance(context);
                        worker = RestoreSettingsWorker.class;
                        break responseBlock;

                    case "prirelor.gmmp.action.BACKUP_STATS":
                        LogUtils.logDebug(this, "Backing up stats");
                        workManager = WorkManager.getInstance(context);
                        worker = BackupStatsWorker.class;
                        break responseBlock;

                    case "prirelor.gmmp.action.RESTORE_STATS":
                        LogUtils.logDebug(this, "Restoring stats");
                        workManager = WorkManager.getInstance(context);
                        worker = RestoreStatsWorker.class;
                        break responseBlock;
                }

                return;
            }
            // enqueue always adds a new request, so two identical broadcasts queue two separate
            // runs of the same worker.
            workManager.enqueue(new OneTimeWorkRequest.Builder(worker).build());
        }
    }
}
