package app.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The jobs WorkManager has given the system job scheduler for this app. */
public final class SystemJobHelper {
    public static final String TAG = "SystemJobScheduler";

    /** WorkManager's job service, the one its system jobs run in. */
    private static final String WORK_JOB_SERVICE = "androidx.work.impl.background.systemjob.SystemJobService";

    private SystemJobHelper() {
    }

    /** The pending jobs of WorkManager's job service, or null when they can't be read. */
    public static ArrayList<JobInfo> getPendingJobs(Context context, JobScheduler jobScheduler) {
        List<JobInfo> all;
        try {
            all = jobScheduler.getAllPendingJobs();
        } catch (Throwable e) {
            return null;
        }
        if (all == null) {
            return null;
        }
        ComponentName service = new ComponentName(context, WORK_JOB_SERVICE);
        ArrayList<JobInfo> jobs = new ArrayList<>(all.size());
        for (JobInfo job : all) {
            if (service.equals(job.getService())) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    public static void cancelJob(JobScheduler jobScheduler, int id) {
        try {
            jobScheduler.cancel(id);
        } catch (Throwable ignored) {
        }
    }
}
