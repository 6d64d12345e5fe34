package app.util5;

import androidx.work.Configuration;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;

import java.util.List;

/** Hands the enqueued work of the database to the schedulers (WorkManager's own scheduling). */
public final class WorkScheduleHelper {
    private WorkScheduleHelper() {
    }

    @SuppressWarnings("unchecked")
    public static void schedule(Configuration configuration, WorkDatabase workDatabase, List schedulers) {
        Schedulers.schedule(configuration, workDatabase, schedulers);
    }
}
