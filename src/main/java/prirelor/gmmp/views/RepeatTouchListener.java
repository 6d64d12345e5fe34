package prirelor.gmmp.views;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class RepeatTouchListener implements View.OnTouchListener {
	private long      m_UpdateMS;
	private Handler   m_Handler;
	private Runnable  m_RepeatTask;
	private Runnable  m_Step;
	
	public RepeatTouchListener(final Runnable RepeatTask,long UpdateMS) {
		m_Handler    = new Handler();
		m_Step       = RepeatTask;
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
			// Removing first keeps a single pending repeat chain per press. A tap steps once; the
			// repeats start only when the press is held past a long press.
			m_Handler.removeCallbacks(m_RepeatTask);
			m_Step.run();
			m_Handler.postAtTime(m_RepeatTask, SystemClock.uptimeMillis() + ViewConfiguration.getLongPressTimeout());
		}
		else if (Action == MotionEvent.ACTION_UP | Action == MotionEvent.ACTION_CANCEL) {
			m_Handler.removeCallbacks(m_RepeatTask);
		}

		// Returning false leaves the touch unconsumed, so the view still handles it normally.
		return false;
	}

}
