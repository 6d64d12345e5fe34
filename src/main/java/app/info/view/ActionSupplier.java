/*
 * Bundles five unrelated deferred actions behind one ActionCallback: kind picks the branch, and
 * target supplies the object that branch casts and acts on. Callers must pair each kind with a
 * target of the matching type: 0 a TrackMetadata, 1 a MainView, 2 a MediaListView, 3 a String, 4 a
 * WorkManagerHost, and any other value a GMDatabase_Impl. Branches that only cause effects return
 * Unit.INSTANCE, and the rest return the value they build or look up.
 */
package app.info.view;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import androidx.work.impl.WorkDatabase;

import app.album.details.MediaListView;
import app.callbacks2.MainView;
import app.functions.ActionCallback;
import app.jobs.JobSchedulerCompat;
import app.jobs.SystemJobHelper;
import app.library.dao.PlaylistFileDaoImpl;
import app.media.Track2;
import settings.AppPreferences;
import app.callbacks2.DeferredRunnable;
import app.util5.WorkManagerHost;
import app.util5.WorkScheduleHelper;
import kotlin.Unit;
import prirelor.gmmp.data.database.GMDatabase_Impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

// Runs one of several deferred actions on the target; kind selects which one.
public final class ActionSupplier implements ActionCallback {
    /**
     * Any value outside 0 to 4 reaches the default branch, so an unexpected kind builds a playlist
     * DAO instead of failing.
     */
    public final int kind;
    public final Object target;

    public ActionSupplier(Object obj, int i5) {
        this.kind = i5;
        this.target = obj;
    }

    @Override // app.functions.ActionCallback
    public final Object invoke() {
        Track2 obj;
        Object obj3 = this.target;
        switch (this.kind) {
            case 0:
                obj = ((TrackMetadata) obj3).getArtistTag();
                // A missing artist tag yields null rather than an item wrapping null.
                if (obj != null) {
                    return new TrackInfoItem(obj);
                }
                return null;
            case 1:
                MainView mainView = (MainView) obj3;
                // Posts the MainView's deferred runnable to the Android main thread with a 1 ms
                // delay instead of running it on the calling thread.
                AndroidSchedulers.mainThread().scheduleDirect(new DeferredRunnable(mainView, 1), 1L, TimeUnit.MILLISECONDS);
                return Unit.INSTANCE;
            case 2:
                MediaListView mediaListView = (MediaListView) obj3;
                mediaListView.startPostponedEnterTransition();
                return Unit.INSTANCE;
            case 3:
                String str = (String) obj3;
                return AppPreferences.getInstance().lookup(0, str);
            case 4:
                WorkManagerHost workManagerHost = (WorkManagerHost) obj3;
                String str2 = SystemJobHelper.TAG;
                Context context = workManagerHost.context;
                // On API level 34 and above, every job of this scheduler is cancelled first. The
                // per-job loop below then runs on every API level.
                if (Build.VERSION.SDK_INT >= 34) {
                    JobSchedulerCompat.getJobScheduler(context).cancelAll();
                }
                Object systemService = context.getSystemService("jobscheduler");
                JobScheduler jobScheduler = (JobScheduler) systemService;
                ArrayList jobs = SystemJobHelper.getPendingJobs(context, jobScheduler);
                // A null or empty pending list skips the loop and goes straight to resetting and
                // rescheduling.
                if (jobs != null && !jobs.isEmpty()) {
                    Iterator it = jobs.iterator();
                    while (it.hasNext()) {
                        SystemJobHelper.cancelJob(jobScheduler, ((JobInfo) it.next()).getId());
                    }
                }
                WorkDatabase workDatabase2 = workManagerHost.workDatabase;
                // Runs only after the pending jobs are cancelled and before schedule is called on
                // the same database, so scheduling starts from the reset state.
                workDatabase2.workSpecDao().resetScheduledState();
                WorkScheduleHelper.schedule(workManagerHost.configuration, workDatabase2, workManagerHost.schedulers);
                return Unit.INSTANCE;
            default:
                return new PlaylistFileDaoImpl((GMDatabase_Impl) obj3);
        }
    }
}
