/*
 * Pauses the music service when a call rings or is answered. If the resume preference is on, it
 * starts the service again five seconds after the phone returns to idle. start registers for
 * call-state events and preference changes and must run first, since stop and onCallStateChanged
 * rely on the service it stores. When a call ends, the idle case schedules a Timer whose task
 * posts to m_ActionHandler, so the resume runs on the thread that created this listener rather
 * than on the timer thread. m_PausedMusic and m_ResumeTimer carry state from one call event to the
 * next, and every state is forwarded to the service.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import prirelor.gmmp.util.GMLog;

import java.util.Timer;
import java.util.TimerTask;

// This is just for listening for incoming calls with the purpose
// of pausing/resuming the music
public class PhoneCallListener extends PhoneStateListener {

    private static final String   TAG                                 = "PhoneCallListener";
    /**
     * Preference key for the resume-after-call switch; both lookups read it with a default of
     * false.
     */
    private static final String   PREF_GEN_RESUME_CALLEND             = "gen_resume_playback_callend";
    MusicService                  m_MusicService;
    /**
     * Cached copy of that preference, kept current by the change listener below so each call event
     * reads it without a preferences lookup.
     */
    boolean                       m_ResumeOnCallEnd;
    Timer                         m_ResumeTimer;

    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals(PREF_GEN_RESUME_CALLEND)) {
                m_ResumeOnCallEnd = sharedPreferences.getBoolean(PREF_GEN_RESUME_CALLEND, false);
            }
        }
    };

    /**
     * True while music is held paused because of a call. It is set when a call pauses playback or
     * cancels a pending resume, and cleared on every idle event.
     */
    boolean                       m_PausedMusic      = false;

    Handler                       m_ActionHandler    = new Handler() {
                                                         @Override
                                                         public void handleMessage(Message msg) {
                                                             // The resume is no longer pending.
                                                             killTimer();
                                                             // The idle case has already cleared m_PausedMusic by
                                                             // the time this runs, so playback restarts only if
                                                             // the preference is still on and stop has not
                                                             // cleared the service.
                                                             if (!m_PausedMusic && m_ResumeOnCallEnd
                                                                     && m_MusicService != null) {
                                                                 m_MusicService.start();
                                                             }
                                                         }
                                                     };

    public void start(MusicService Service) {
        // Setup preference stuff
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(Service);
        // Registered before the initial read so a change made after this point updates
        // m_ResumeOnCallEnd.
        prefs.registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
        m_ResumeOnCallEnd = prefs.getBoolean(PREF_GEN_RESUME_CALLEND, false);

        GMLog.d(TAG, "Listening for incoming calls");
        TelephonyManager tmgr = (TelephonyManager)Service.getSystemService(Context.TELEPHONY_SERVICE);
        tmgr.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        m_MusicService = Service;
    }

    public void stop() {
        GMLog.d(TAG, "Stop listening for incoming calls");
        TelephonyManager tmgr = (TelephonyManager)m_MusicService.getSystemService(Context.TELEPHONY_SERVICE);
        tmgr.listen(this, PhoneStateListener.LISTEN_NONE);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(m_MusicService);
        prefs.unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
        m_PreferenceChangeListener = null;

        killTimer();

        // A timer task that is already running checks for a null handler, so after this it sends
        // nothing.
        m_ActionHandler = null;
        m_MusicService = null;
    }

    @Override
    public void onCallStateChanged(int State, String IncomingNumber) {

        // Events that arrive before start stores the service, or after stop clears it, are ignored
        // entirely.
        if (m_MusicService != null) {
            GMLog.i(TAG, "Call state changed: " + State
                    + ". Resume on callend: " + m_ResumeOnCallEnd);
    
            switch (State) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (m_PausedMusic && m_ResumeOnCallEnd) {
                        killTimer();
                        
                        // A new Timer is created for each resume because a cancelled Timer cannot
                        // schedule again; the task fires once, after 5000 ms.
                        m_ResumeTimer = new Timer();
                        m_ResumeTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (m_ActionHandler != null) {
                                    m_ActionHandler.sendEmptyMessage(0);
                                }
                            }
                        }, 5000);
    
                    }
                    // Cleared even when nothing was paused, so a later idle event schedules no
                    // resume unless a new call paused playback.
                    m_PausedMusic = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // A new call cancels a resume still pending from the previous call; the music
                    // that call paused then resumes when this one ends.
                    if (m_ResumeTimer != null) {
                        killTimer();
                        m_PausedMusic = true;
                    }
                    if (m_MusicService.isPlaying()) {
                        m_MusicService.pause();
                        m_PausedMusic = true;
                    }
                    break;
            }
            // Forwarded for every state, including any the switch above does not handle.
            m_MusicService.onPhoneStateChanged(State);
        }
    }

    /**
     * Cancelling stops a task that has not yet run. Nulling the field matters because the ringing
     * case tests it to detect a pending resume.
     */
    private void killTimer() {
        if (m_ResumeTimer != null) {
            m_ResumeTimer.cancel();
            m_ResumeTimer = null;
        }
    }
}
