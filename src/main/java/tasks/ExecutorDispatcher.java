/*
 * An Executor that hands every command straight to a wrapped executor. As a dispatcher, it returns
 * the handle of a Scheduler built over that same executor.
 */
package tasks;

import reactive.DispatcherBase;

import io.reactivex.rxjava3.core.Scheduler;
import executors.SerialExecutor;

import schedulers.MainScheduler;

import java.util.concurrent.Executor;

public final class ExecutorDispatcher extends DispatcherBase implements Executor {
   public final Executor delegate;
   public final Scheduler serialExecutor;

   public ExecutorDispatcher(Executor executor) {
      this.delegate = executor;
      // reading the field makes sure the scheduler holder is initialised first
      SerialExecutor mainThread = MainScheduler.MAIN_THREAD;
      this.serialExecutor = new Scheduler(executor);
   }

   @Override
   public final void execute(Runnable command) {
      // The command runs on the delegate with no added queuing or ordering.
      this.delegate.execute(command);
   }

   @Override
   public final Handle getScheduler() {
      return serialExecutor.getHandle();
   }
}
