/*
 * Builds a work manager's schedulers from the six components it is made from. Each call creates
 * new scheduler objects and, as a side effect, switches the system job service component on. The
 * scheduler returned first hands work to the system's job scheduler, backed by the work database;
 * the second starts work itself through the same processor and task executor.
 */
package app.util5

import android.content.Context
import androidx.work.Configuration
import androidx.work.impl.Processor
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.background.greedy.GreedyScheduler
import androidx.work.impl.background.systemjob.SystemJobScheduler
import androidx.work.impl.background.systemjob.SystemJobService
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.utils.PackageManagerHelper
import androidx.work.impl.utils.taskexecutor.TaskExecutor

// The schedulers buildWorkManager gives the work manager: the job scheduler of the system (its service
// switched on) and the greedy scheduler that runs work in this process.
object DefaultSchedulers :
    (Context, Configuration, TaskExecutor, WorkDatabase, Trackers, Processor) -> List<Scheduler> {
    override fun invoke(
        context: Context,
        configuration: Configuration,
        taskExecutor: TaskExecutor,
        database: WorkDatabase,
        trackers: Trackers,
        processor: Processor
    ): List<Scheduler> {
        val background = SystemJobScheduler(context, database, configuration)
        // Enables the SystemJobService component so the system can start it for the jobs the first
        // scheduler registers; it is done before the list is returned.
        PackageManagerHelper.setComponentEnabled(context, SystemJobService::class.java, true)
        // Order of the list: system job scheduler first, then the greedy scheduler, whose launcher
        // runs work through the passed processor.
        return listOf(
            background,
            GreedyScheduler(context, configuration, trackers, processor, WorkLauncherImpl(processor, taskExecutor), taskExecutor)
        )
    }
}
