/*
 * Runs queued Runnables on background threads that exist only while there is work. addTask appends
 * or prepends under this object's lock and starts a worker if fewer than m_MaxThreads are alive.
 * Each worker polls and runs tasks until the queue is empty, then exits, and with the default
 * single thread, tasks run one at a time in queue order. The queue reference, thread count and
 * thread set change only while holding this object's lock.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.util.GMLog;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;

// Generic class to process tasks in the background
public class TaskProcessor implements Runnable
{
  private static final String TAG = "TaskProcessor";

  ConcurrentLinkedQueue<Runnable> m_TaskQueue;

  // Default constructor
  public TaskProcessor()
  {
    m_TaskQueue = new ConcurrentLinkedQueue<Runnable>();
    m_Thread = null;
    m_Limit = Integer.MAX_VALUE - 1;

    init();
  }

  // Constructor with max queue size
  public TaskProcessor(int Limit)
  {
    m_TaskQueue = new ConcurrentLinkedQueue<Runnable>();
    m_Thread = null;
    m_Limit = Limit;

    init();
  }

  private void init()
  {
    m_ThreadCount = 0;
    m_MaxThreads = 1;
    m_ThreadSet = new Hashtable<Long, Thread>();
    m_Priority = 1;
  }

  // Change the default priority for new threads
  public void setPriority(int Priority)
  {
    m_Priority = Priority;
  }

  public void setThreadLimit(int ThreadLimit)
  {
    m_MaxThreads = ThreadLimit;
  }

  // Add a task to the back of the queue
  public void addTask(Runnable Task)
  {
    addTask(Task, false);
  }

  // Add a task to the queue to be processed
  public void addTask(Runnable Task, boolean AddToFront)
  {
    GMLog.v(TAG, "addTask()");
    try
    {
      synchronized(this)
      {
        if (AddToFront)
        {
          // Recreate the list!
          ConcurrentLinkedQueue<Runnable> old_queue = m_TaskQueue;
          m_TaskQueue = new ConcurrentLinkedQueue<Runnable>();

          m_TaskQueue.add(Task);
          m_TaskQueue.addAll(old_queue);
        }
        else
        {
          m_TaskQueue.add(Task);

          // Past the limit, the head (the oldest waiting task) is discarded; e.g. with Limit 3 and
          // A, B, C queued, adding D drops A.
          if (m_TaskQueue.size() > m_Limit)
          {
            m_TaskQueue.poll();
          }
        }

        if (m_ThreadCount < m_MaxThreads)
        {
          GMLog.d(TAG, "Starting thread");
          ++m_ThreadCount;

          Thread th = new Thread(this);
          m_ThreadSet.put(th.getId(), th);
          th.start();
        }
      }
    }
    catch(Throwable tr)
    {
      GMLog.e(TAG, tr);
    }
  }

  public void run()
  {
    try
    {
      android.os.Process.setThreadPriority(m_Priority);
      while (true)
      {
        Runnable task;
        // The empty check and close's decrement happen under one lock, so an addTask cannot slip a
        // task in between and find this exiting worker still counted.
        synchronized(this)
        {
          task = pollTask();
          if (task == null)
          {
            // No more
            close(null);
            return;
          }
        }

        task.run();

        // Let some one else go first
        Thread.sleep(0, 10);
      }
    }
    catch (Exception ex)
    {
      // An exception from a task ends this worker; tasks left in the queue wait until the next
      // addTask starts another one.
      close(ex);
    }
  }

  private Runnable pollTask()
  {
    synchronized(this)
    {
      Runnable task = m_TaskQueue.poll();

      return task;
    }
  }

  private void close(Exception Ex)
  {
    if (Ex != null)
    {
      GMLog.e(TAG, "Error processing tasks", Ex);
    }
    else
    {
      GMLog.d(TAG, "Finished processing tasks");
    }

    synchronized(this)
    {
      m_ThreadSet.remove(Thread.currentThread().getId());
      --m_ThreadCount;
    }
  }

  public void shutdown()
  {
    // Clearing first means workers exit after their current task. join waits at most one second
    // per thread and then returns even if a task is still running.
    clear();
    try
    {
      Thread[] threads;
      synchronized(this)
      {
        threads = m_ThreadSet.values().toArray(new Thread[0]);
      }
      for (Thread thread: threads)
      {
        thread.join(1000);
      }
    }
    catch (InterruptedException ex)
    {
      Thread.currentThread().interrupt();
    }
  }

  public void clear()
  {
    synchronized(this)
    {
      m_TaskQueue.clear();
    }
  }

  Thread m_Thread;
  int m_Limit;
  int m_ThreadCount;
  int m_MaxThreads;
  Hashtable<Long, Thread> m_ThreadSet;
  int m_Priority;
}
