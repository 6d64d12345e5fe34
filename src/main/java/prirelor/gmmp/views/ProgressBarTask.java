/*
 * Shows a non-cancelable, indeterminate spinner dialog while a Runnable runs on a background
 * thread, then dismisses it on the UI thread. start() shows the dialog and starts the worker; the
 * wrapper logs any Exception from the task so the dialog is still dismissed.
 */
package prirelor.gmmp.views;

import android.app.Activity;
import android.app.ProgressDialog;

import prirelor.gmmp.util.GMLog;

public class ProgressBarTask extends ProgressDialog {
	private static final String TAG = "ProgressBarTask";
	
    Activity m_Activity;
	Thread   m_Thread;

    private static class ProgressRunnable implements Runnable {
    	Runnable         m_Task;
    	ProgressBarTask  m_ProgressBar;
    	
		public ProgressRunnable(Runnable Task,ProgressBarTask ProgressBar) {
    		m_Task        = Task;
    		m_ProgressBar = ProgressBar;
    	}
    	
		public void run() {
			try {
				m_Task.run();
			}
			catch (Exception ex) {
				GMLog.e(TAG, ex);
			}
			
			m_ProgressBar.markCompleted();
		}
    }
	
	public ProgressBarTask(Activity TheActivity, Runnable Task) {
		super(TheActivity);

		m_Activity = TheActivity;
		m_Thread   = new Thread(new ProgressRunnable(Task,this));

		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setCancelable(false);
		setIndeterminate(true);
	}
	
	public void start() {
		show();
		// A Thread can be started only once, so each instance supports a single start().
		m_Thread.start();
	}
	
	private void markCompleted() {
		// The worker thread calls this, so dismissal is posted to the UI thread.
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				stop();
			}
		});
	}
	
	private void stop() {
		try {
			dismiss();
		}
		catch (Exception Ignored) {}

		m_Thread   = null;
		m_Activity = null;
	}

}
