package prirelor.gmmp.receivers;

import kotlin.text.StringsKt;

import app.helpers.LogTagged;

import app.work.A_2;
import app.work.r;
import app.work.z_2;

import app.util5.G_2;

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
        // A null intent, a null action, or an action caught by the s_2.S check is ignored.
        String value = intent != null ? intent.getAction() : null;

        if (value == null || StringsKt.isBlank(value))
            value = null;

        if (value != null) {
            z_2 workManager;
            A_2.a_2<r.a_2, r> requestBuilder;
            responseBlock:
            {
                // Each known action logs, then builds a work request for its matching worker and
                // passes it to the work manager from G_2.e.
                switch (value) {
                    case "prirelor.gmmp.action.BACKUP_SETTINGS":
                        LogUtils.logDebug(this, "Backing up settings");
                        workManager = G_2.e(context);
                        requestBuilder = new r.a_2(BackupSettingsWorker.class);
                        break responseBlock;

                    case "prirelor.gmmp.action.RESTORE_SETTINGS":
                        LogUtils.logDebug(this, "Restoring settings");
                        workManager = G_2.e(context);
                        requestBuilder = new r.a_2(RestoreSettingsWorker.class);
                        break responseBlock;

                    case "prirelor.gmmp.action.BACKUP_STATS":
                        LogUtils.logDebug(this, "Backing up stats");
                        workManager = G_2.e(context);
                        requestBuilder = new r.a_2(BackupStatsWorker.class);
                        break responseBlock;

                    case "prirelor.gmmp.action.RESTORE_STATS":
                        LogUtils.logDebug(this, "Restoring stats");
                        workManager = G_2.e(context);
                        requestBuilder = new r.a_2(RestoreStatsWorker.class);
                        break responseBlock;
                }

                // An unrecognised action returns here without scheduling anything.
                return;
            }
            // Reached only through one of the break statements above, so both variables are always
            // set at this point.
            workManager.b(requestBuilder.a());
        }
    }
}
