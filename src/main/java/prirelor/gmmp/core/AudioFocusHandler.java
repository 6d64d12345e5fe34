/*
 * Requests and releases Android audio focus on behalf of the music service, and reacts to focus
 * changes by pausing, lowering the volume or resuming. The listener records whether it paused
 * playback itself, so regaining focus resumes only playback that a focus loss stopped and leaves a
 * user's own pause alone. While a change is being handled, start() and stop() are skipped.
 */
package prirelor.gmmp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

public class AudioFocusHandler {

  private static final String PREF_FULL_LOSS = "audiofocus_stop_on_full_loss";
  private static final String PREF_VOLUME = "audio_obey_audiofocus_requests_volume";

  private MusicService m_MusicService;

  /**
   * Raised only for the length of a focus callback; while it is set, start() and stop() return
   * without touching the focus request.
   */
  private boolean m_Ignore;
  private boolean m_Started;
  /**
   * Set only when this listener paused playback, and cleared when a gain resumes it.
   */
  private boolean m_PausedByFocusChange;

  private AudioManager.OnAudioFocusChangeListener m_FocusChangeListener =
      new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
          if (m_MusicService != null) {

            m_Ignore = true;

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
              // state 2: playing
              if (m_MusicService.getState() == 2) {
                m_MusicService.pause();
                m_PausedByFocusChange = true;
              }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
              // Ducking lowers both channels to the stored level, which defaults to 0.1 of full
              // volume.
              float vol =
                  PreferenceManager
                      .getDefaultSharedPreferences(m_MusicService)
                      .getFloat(PREF_VOLUME, 0.1F);
              m_MusicService.setVolume(vol, vol);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
              // Every gain restores full volume first, which undoes any earlier duck before the
              // resume check.
              m_MusicService.setVolume(1.0F, 1.0F);
              // state 1: paused
              if (m_MusicService.getState() == 1 &&
                  m_PausedByFocusChange) {
                m_MusicService.start();
                m_PausedByFocusChange = false;
              }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
              SharedPreferences pref =
                  PreferenceManager.getDefaultSharedPreferences(m_MusicService);
              // A permanent loss pauses only when the preference is enabled (default false);
              // otherwise playback goes on.
              boolean fullstop = pref.getBoolean(PREF_FULL_LOSS, false);
              if (fullstop) {
                if (m_MusicService.getState() == 2) {
                  m_MusicService.pause();
                  m_PausedByFocusChange = true;
                }
              }
            }

            m_Ignore = false;
          }
        }
      };


  public AudioFocusHandler(MusicService TheMusicService) {
    m_MusicService = TheMusicService;
    m_Ignore = false;
    m_Started = false;
    m_PausedByFocusChange = false;

  }

  @SuppressLint("NewApi")
  public void start() {
    if (!m_Ignore) {
      AudioManager mgr =
          (AudioManager) m_MusicService.getSystemService(Context.AUDIO_SERVICE);

      mgr.requestAudioFocus(m_FocusChangeListener,
          AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
      // Records that a request was made, so stop() abandons focus only after a matching start().
      m_Started = true;
    }
  }

  @SuppressLint("NewApi")
  public void stop() {
    if (!m_Ignore && m_Started) {
      AudioManager mgr =
          (AudioManager) m_MusicService.getSystemService(Context.AUDIO_SERVICE);
      mgr.abandonAudioFocus(m_FocusChangeListener);
      m_Started = false;
    }
  }

  /**
   * Drops the service and listener references; the handler is not meant to be used afterwards.
   */
  public void destroy() {
    m_MusicService = null;
    m_FocusChangeListener = null;
  }
}
