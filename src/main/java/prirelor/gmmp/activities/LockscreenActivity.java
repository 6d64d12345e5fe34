/*
 * Shows the player over the lock screen. onCreate applies the preferences: it shows the window
 * when the device is locked, optionally makes it fullscreen, optionally dismisses the keyguard and
 * sets the orientation, and it adds a LockscreenFragment on first creation. The volume keys change
 * the playback volume unless the player state is 2. Leaving the screen or pressing the trackball
 * closes it. The lifecycle helper is created in onCreate, started and stopped with onStart and
 * onStop, and handed out through LifecycleHost.
 */
package prirelor.gmmp.activities;

import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import prirelor.gmmp.R;
import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.LifecycleHost;
import prirelor.gmmp.core.PlaybackController;
import prirelor.gmmp.events.PlayerState;
import prirelor.gmmp.fragments.LockscreenFragment;
import prirelor.gmmp.util.Logger;

public class LockscreenActivity extends BaseActivity implements LifecycleHost {
	private ActivityLifecycleHelper lifecycleHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean fullScreenOption = prefs.getBoolean("gen_lockscreen_player_fullscreen", true);

		// This lets the window appear on top of the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		if (fullScreenOption) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (prefs.getBoolean("gen_lockscreen_bypass_keyguard", false)) {
			// From API 26 the keyguard is dismissed through KeyguardManager; older versions use
			// the window flag.
			if (Build.VERSION.SDK_INT >= 26) {
				dismissKeyguard();
			} else {

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}

		setContentView(R.layout.activity_lockscreen);

		// A recreated activity keeps the fragment the fragment manager restored.
		if (savedInstanceState == null) {
			LockscreenFragment f = new LockscreenFragment();

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_slot, f);
			transaction.commit();
		}

		getToolbar().setVisibility(View.GONE);

		String s = prefs.getString("ui_lock_orientation", "2");
		// parseInt throws on a non-numeric stored value. A stored 4 is applied as 2.
		int orientation = Integer.parseInt(s);
		if (orientation == 4) {
			orientation = 2;
		}
		setRequestedOrientation(orientation);

		// Built from the application context, and must exist before onStart calls start on it.
		lifecycleHelper = new ActivityLifecycleHelper(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// If the state is 2, this case falls through to volume up, whose check fails in the
			// same way, so the key goes to the superclass.
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (PlayerState.getState() != 2) {
					PlaybackController.adjustVolume(getApplicationContext(), -1);
					return true;
				}

			case KeyEvent.KEYCODE_VOLUME_UP:
				if (PlayerState.getState() != 2) {
					PlaybackController.adjustVolume(getApplicationContext(), 1);
					return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected boolean isNavigationDrawerEnabled() {
		return false;
	}

	@Override
	protected boolean isActionBarEnabled() {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();

		lifecycleHelper.start();
	}

	@Override
	protected void onStop() {
		super.onStop();

		lifecycleHelper.stop();
	}

	@Override
	protected void onUserLeaveHint() {
		// Closes the player whenever the user moves away, for example with the Home key.
		finish();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Only a trackball press closes the screen; other trackball events are left unhandled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public ActivityLifecycleHelper getLifecycleHelper() {
		return lifecycleHelper;
	}

	@RequiresApi(api = 26)
	private void dismissKeyguard() {
		try {
			KeyguardManager mgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			// A dismiss is requested only on devices without a secure lock, and
			// KeyguardDismissCallback receives the outcome.
			if (!mgr.isDeviceSecure()) {
				mgr.requestDismissKeyguard(this, new KeyguardDismissCallback(this));
			}
		} catch (Exception e) {
			Logger.exception("Lockscreen", e);
		}
	}
}
