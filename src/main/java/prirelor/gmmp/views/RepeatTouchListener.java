package prirelor.gmmp.views;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
	private long      m_UpdateMS;
	private Handler   m_Handler;
	private Runnable  m_RepeatTask;
	
	public RepeatTouchListener(final Runnable RepeatTask,long UpdateMS) {
		m_Handler    = new Handler();
		m_RepeatTask = new Runnable() {
			public void run() {
				RepeatTask.run();

				// Keep repeating until the listener is destroyed
				if (m_Handler != null) {
					// The task reschedules itself every m_UpdateMS while the button is held. Only
					// ACTION_UP or ACTION_CANCEL removes it.
					m_Handler.postAtTime(m_RepeatTask, SystemClock.uptimeMillis() + m_UpdateMS);
				}
			}
		};
		m_UpdateMS   = UpdateMS;			
	}
	
	public void destroy() {
		m_RepeatTask = null;
		m_Handler    = null;
	}

	@Override
	public boolean onTouch(View TheView, MotionEvent MotionEvt) {
		int Action = MotionEvt.getAction();

		if (Action == MotionEvent.ACTION_DOWN) {
			// Removing first keeps a single pending repeat chain per press.
			m_Handler.removeCallbacks(m_RepeatTask);
			m_Handler.postAtTime(m_RepeatTask, SystemClock.uptimeMillis() + m_UpdateMS);
		}
		else if (Action == MotionEvent.ACTION_UP | Action == MotionEvent.ACTION_CANCEL) {
			m_Handler.removeCallbacks(m_RepeatTask);
		}

		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}

}
