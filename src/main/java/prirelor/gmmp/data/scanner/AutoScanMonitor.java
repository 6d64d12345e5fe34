/*
 * Starts background runs of FileScanService on three triggers taken from the default shared
 * preferences: once at construction, on a repeating timer every N hours, and whenever storage is
 * mounted. The object registers itself as the broadcast receiver for the mount event. It also
 * keeps a preference listener, so changes to the frequency or the mount flag take effect at once.
 * destroy must be called to cancel the timer and undo both registrations.
 */
package prirelor.gmmp.data.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prirelor.gmmp.util.GMLog;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScanMonitor extends BroadcastReceiver {
	
	private static final String TAG = "AutoScanMonitor";
	
	private static final String PREF_SCAN_ON_SDCARD_MOUNT 	= "scanner_scan_on_sdcard_mount";
	private static final String PREF_SCAN_ON_STARTUP 		= "scanner_scan_on_startup";
	

	
	Context m_Context;
	Timer m_Timer;
	/**
	 * Hours between timer scans as last applied; 0 means no timer.
	 */
	long m_AutoScanFrequency;
	/**
	 * True while this receiver is registered, so registering and unregistering each happen once
	 * per change.
	 */
	boolean m_SDCardScanEnabled;
	
	public AutoScanMonitor(Context TheContext) {
		m_Context = TheContext;
		m_AutoScanFrequency = 0;
				
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheContext);
		
		// Set up auto scan
		setupAutoScan(Long.parseLong(prefs.getString("scanner_auto_scan_frequency", "0")));
		// The listener field is initialized before the constructor body runs, so it is non-null
		// here; keeping it in a field matters because SharedPreferences holds listeners only
		// weakly.
		prefs.registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
		
		// Set up OnSDCardMount scan
		if (prefs.getBoolean(PREF_SCAN_ON_SDCARD_MOUNT, false))
			startReceiver();
		
		// Start a scan on startup
		if (prefs.getBoolean(PREF_SCAN_ON_STARTUP, false))
			startBackgroundScan(TheContext);
	}
	
	public void destroy() {
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
		
		PreferenceManager.getDefaultSharedPreferences(m_Context).unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
		m_PreferenceChangeListener = null;
		stopReceiver();
		m_Context = null;
	}
	
	/*** PRIVATE ***/
	
	private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        	
       		// Only the frequency and mount keys are handled; the startup flag is read only in the
       		// constructor.
       		if (key.equals("scanner_auto_scan_frequency")) {
       			setupAutoScan(Long.parseLong(sharedPreferences.getString("scanner_auto_scan_frequency", "0")));
       		} else if (key.equals(PREF_SCAN_ON_SDCARD_MOUNT)) {
       			boolean sd_card_scan = sharedPreferences.getBoolean(PREF_SCAN_ON_SDCARD_MOUNT, false);
       			if (sd_card_scan) {
       				startReceiver();
       			} else {
       				stopReceiver();
       			}
       		}
        }
    };
    
    private void setupAutoScan(long Frequency) {
    	// An unchanged frequency does nothing, so the initial value 0 leaves no timer.
    	if (m_AutoScanFrequency != Frequency) {
    		
    		if (Frequency == 0 && m_Timer != null) {
    			m_Timer.cancel();
    			m_Timer = null;
    			
    		} else if (Frequency != 0) {
    			// A cancelled Timer cannot be reused, so each frequency change builds a new one.
    			if (m_Timer != null) m_Timer.cancel();
    			
    			// See how long it's until the next scan
    			m_Timer = new Timer();
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
    			long last_scan_time = prefs.getLong("scanner_last_scan_time", 0);
    			long frequency_ms = Frequency * 60 * 60 * 1000;
    			// Example: with 24 hours, frequency_ms is 86,400,000. If the last scan was 20
    			// hours ago, the first run waits 4 hours. If no scan time is stored (0), or the
    			// interval has already passed, the delay clamps to 0 and the scan starts at once.
    			long time_til_scan = Math.max(0, frequency_ms - (System.currentTimeMillis() - last_scan_time));
    			
    			m_Timer.scheduleAtFixedRate(new TimerTask() {
    				@Override
    				public void run() {
    					GMLog.i(TAG, "Starting Auto Scan");
    					Intent scan_intent = new Intent(m_Context.getApplicationContext(), FileScanService.class);
    					scan_intent.setAction("prirelor.gmmp.filescanservice.auto_scan");
    					m_Context.startService(scan_intent);
    				}
    			}, time_til_scan, frequency_ms);
    		}
    		m_AutoScanFrequency = Frequency;
    	}
    }
    
    private void startReceiver() {
    	if (!m_SDCardScanEnabled) {
    		m_SDCardScanEnabled = true;
		
    		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
    		// Mount broadcasts carry a file: data URI, and a filter with no scheme would not match
    		// intents that carry data.
    		filter.addDataScheme("file");
    		m_Context.registerReceiver(this, filter);
    	}
    }
    
    private void stopReceiver() {
    	if (m_SDCardScanEnabled) {
    		m_SDCardScanEnabled = false;
    		// Unregistering a receiver that is not registered throws, which the flag check above
    		// prevents.
    		m_Context.unregisterReceiver(this);
    	}
    }

	@Override
	public void onReceive(Context TheContext, Intent TheIntent) {
		// Start a background scan when storage is mounted
		if (Intent.ACTION_MEDIA_MOUNTED.equals(TheIntent.getAction())) {
			startBackgroundScan(TheContext);
		}	
	}
	
	private void startBackgroundScan(Context TheContext) {
		Intent scan_intent = new Intent(m_Context.getApplicationContext(), FileScanService.class);
		scan_intent.setAction("prirelor.gmmp.filescanservice.auto_scan");
		// Startup and mount scans ask for no notification; timer scans send no such extra.
		scan_intent.putExtra("show_notification", false);
		TheContext.startService(scan_intent);
	}
}
