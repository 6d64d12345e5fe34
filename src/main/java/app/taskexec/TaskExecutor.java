package app.taskexec;

import java.util.concurrent.Executor;

/** Where background work runs. */
public interface TaskExecutor extends Executor {
}
