/*
 * Looks up the platform JobScheduler through a Context's system services; the class holds no state
 * and cannot be instantiated.
 */
package app.jobs;

import android.app.job.JobScheduler;
import android.content.Context;

/** The system job scheduler. */
public final class JobSchedulerCompat {
    private JobSchedulerCompat() {
    }

    public static JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
