package app.util5;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the work-cancelling and rescheduling helpers read of a WorkManager: its context, database,
 * configuration, schedulers and processor.
 */
public final class WorkManagerHost {
    public final Context context;
    public final WorkDatabase workDatabase;
    public final Configuration configuration;
    public final List schedulers;
    public final WorkProcessor processor;

    public WorkManagerHost(Context context, WorkDatabase workDatabase, Configuration configuration, List schedulers) {
        this.context = context;
        this.workDatabase = workDatabase;
        this.configuration = configuration;
        this.schedulers = schedulers != null ? schedulers : new ArrayList();
        this.processor = new WorkProcessor();
    }

    /** The running work of a WorkManager: which work ids were cancelled. */
    public static final class WorkProcessor {
        public final Object lock = new Object();
        public final Set<String> cancelledIds = new HashSet<>();
        public final Set<String> runningIds = new HashSet<>();

        /** Stops tracking the work; returns whether it was running. */
        public boolean removeWork(String id) {
            return runningIds.remove(id);
        }
    }
}
