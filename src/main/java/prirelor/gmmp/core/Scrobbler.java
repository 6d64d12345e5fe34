/*
 * Turns player events into broadcast intents for external listeners: a SIMPLE_LASTFM intent, a
 * SCROBBLE_DROID intent and a TASKER intent, each gated by its own boolean preference, plus AVRCP
 * play-state and metadata broadcasts that no preference gates. Each public notify method records
 * the play state on the caller's thread, copies the three enabled flags and queues a Runnable on a
 * private TaskProcessor. Database reads and broadcasts therefore happen off the caller's thread,
 * in the order the events were reported. Metadata for the current track lives in shared fields
 * that getMetadata fills inside queued tasks and later tasks read. Call destroy once the player is
 * done with it.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.util.GMLog;

public class Scrobbler
{
  private static final String TAG = "Scrobbler";

  // Scrobble Droid
  private static final String SCROBBLE_DROID_INTENT = "net.jjc1138.android.scrobbler.action.MUSIC_STATUS";
  private static final String SCROBBLE_DROID_SOURCE = "source";
  private static final String SCROBBLE_DROID_SOURCE_DEFAULT = "P";
  private static final String SCROBBLE_DROID_ARTIST = "artist";
  private static final String SCROBBLE_DROID_TRACKNAME = "track";
  private static final String SCROBBLE_DROID_PLAYING = "playing";
  private static final String SCROBBLE_DROID_ALBUM = "album";
  private static final String SCROBBLE_DROID_TRACKNUMBER = "tracknumber";
  private static final String SCROBBLE_DROID_DURATION = "secs";

  // AVRCP / Android music broadcasts
  private static final String AVRCP_PLAYSTATE_CHANGED   = "com.android.music.playstatechanged";
  private static final String AVRCP_METADATA_CHANGED    = "com.android.music.metachanged";
  private static final String AVRCP_PLAYING  = "playing";
  private static final String AVRCP_ARTIST   = "artist";
  private static final String AVRCP_ALBUM    = "album";
  private static final String AVRCP_TRACKNAME= "track";
  private static final String AVRCP_DURATION = "duration"; // Duration as a long

  // Simple last.fm Scrobbler
  private static final String  SIMPLE_LASTFM_INTENT        = "com.adam.aslfms.notify.playstatechanged";
  private static final String  SIMPLE_LASTFM_APP_NAME      = "app-name";
  private static final String  SIMPLE_LASTFM_APP_NAME_DEFAULT = "PrireLor Music Player";
  private static final String  SIMPLE_LASTFM_APP_PACKAGE   = "app-package";
  private static final String  SIMPLE_LASTFM_APP_PACKAGE_DEFAULT = "prirelor.gmmp";
  private static final String  SIMPLE_LASTFM_STATE         = "state";
  private static final String  SIMPLE_LASTFM_SOURCE        = "source";
  private static final String  SIMPLE_LASTFM_SOURCE_DEFAULT= "P";
  private static final String  SIMPLE_LASTFM_ARTIST        = "artist";
  private static final String  SIMPLE_LASTFM_TRACKNAME     = "track";
  private static final String  SIMPLE_LASTFM_DURATION      = "duration";
  private static final String  SIMPLE_LASTFM_ALBUM         = "album";
  private static final String  SIMPLE_LASTFM_TRACKNUMBER   = "track-number";

  /**
   * State codes sent in the SIMPLE_LASTFM state extra: notifyPlay sends START, notifyResume sends
   * RESUME, notifyPause and notifyStop both send PAUSE, and notifyComplete sends COMPLETE.
   */
  private static final int SIMPLE_LASTFM_STATE_START = 0;
  private static final int SIMPLE_LASTFM_STATE_RESUME = 1;
  private static final int SIMPLE_LASTFM_STATE_PAUSE = 2;
  private static final int SIMPLE_LASTFM_STATE_COMPLETE = 3;

  private static final String TASKER_INTENT = "net.dinglisch.android.tasker.ACTION_TASK";

  private static final String TASKER_VERSION_KEY   = "version_number";
  private static final String TASKER_TASK_NAME_KEY = "task_name";
  private static final String TASKER_VERSION = "1.1";
  private static final String TASKER_TASK_NAME = "gm_set_track";

  private static final String TASKER_ACTION = "action";
  private static final String TASKER_ARG = "arg:";
  private static final String TASKER_ID = "id:GMMP";

  /**
   * Variable names written into arg:1 of each Tasker action bundle, with the matching value in
   * arg:2.
   */
  private static final String TASKER_MTRACK = "%MTRACK";
  private static final String TASKER_MALBUM = "%MALBUM";
  private static final String TASKER_MARTIST = "%MARTIST";
  private static final String TASKER_MTRACKNO = "%MTRACKNO";
  private static final String TASKER_MPLAYSTATE = "%MPLAYSTATE";

  private static final int  TASKER_ACTION_CODE = 547;

  // General
  private static final String PREF_SCROBBLE_SIMPLE_LASTFM_ENABLED = "gen_scrobble_simplelastfm2";
  private static final String PREF_SCROBBLE_DROID_ENABLED = "gen_scrobble_scrobbledroid";
  private static final String PREF_SCROBBLE_TASKER = "gen_scrobble_tasker";

  /**
   * Metadata of the current track, written only by getMetadata, which runs inside queued tasks;
   * when a load finds no row, the previous values stay.
   */
  String m_Artist;
  String m_Album;
  String m_TrackName;
  int m_TrackNo;
  int m_Duration;
  // Play state: 0 = stopped, 1 = paused, 2 = playing
  int m_State;
  String m_Genre;

  private TaskProcessor m_TaskProcessor;
  private Playlist m_Playlist;
  /**
   * Set by the task that notifyTrackChange queues, and cleared by notifyResume's task once it
   * reloads metadata, so a resume after a track change broadcasts fresh data; notifyPlay reloads
   * unconditionally and does not touch this flag.
   */
  private boolean m_NeedTrackUpdate;

  /**
   * Read on the caller's thread and copied into final locals before each task is queued, so a
   * preference change affects events reported after it but not tasks already queued.
   */
  private boolean m_ScrobbleDroidEnabled;
  private boolean m_LastFMEnabled;
  private boolean m_TaskerEnabled;

  private Context m_Context;

  /**
   * Kept in a field so the same instance can be passed to unregister in destroy. Each branch
   * re-reads only the key that changed, and any other key is ignored.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
  {
    public void onSharedPreferenceChanged(SharedPreferences TheSharedPreferences, String Key)
    {
      if (Key.equals(PREF_SCROBBLE_SIMPLE_LASTFM_ENABLED))
      {
        m_LastFMEnabled = TheSharedPreferences.getBoolean(PREF_SCROBBLE_SIMPLE_LASTFM_ENABLED, false);
        GMLog.d(TAG, "Simple Last.FM Scrobbler support = " + m_LastFMEnabled);
      }
      else if (Key.equals(PREF_SCROBBLE_DROID_ENABLED))
      {
        m_ScrobbleDroidEnabled = TheSharedPreferences.getBoolean(PREF_SCROBBLE_DROID_ENABLED, false);
        GMLog.d(TAG, "Scrobble Droid support = " + m_ScrobbleDroidEnabled);
      }
      else if (Key.equals(PREF_SCROBBLE_TASKER))
      {
        m_TaskerEnabled = TheSharedPreferences.getBoolean(PREF_SCROBBLE_TASKER, false);
        GMLog.d(TAG, "Tasker support = " + m_TaskerEnabled);
        // Queued on the task queue so it stays in order with other events. Before any track
        // is loaded, the strings are null and the numbers are 0.
        if (m_TaskerEnabled) m_TaskProcessor.addTask(new Runnable()
        {
          public void run()
          {
            // Reads the shared fields and m_State when the task runs, not when the preference
            // changed.
            sendToTasker(m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo, m_State);
          }
        });
      }
    }
  };

  public Scrobbler(Context TheContext, Playlist ThePlaylist)
  {
    m_Context = TheContext;
    m_Playlist = ThePlaylist;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
    m_LastFMEnabled = prefs.getBoolean(PREF_SCROBBLE_SIMPLE_LASTFM_ENABLED, false);
    m_ScrobbleDroidEnabled = prefs.getBoolean(PREF_SCROBBLE_DROID_ENABLED, false);
    m_TaskerEnabled = prefs.getBoolean(PREF_SCROBBLE_TASKER, false);
    m_State = 0;
    GMLog.v(TAG, "registering shared preference change listener");
    PreferenceManager.getDefaultSharedPreferences(m_Context).registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
    // The processor starts no thread until its first addTask.
    m_TaskProcessor = new TaskProcessor();
  }

  /**
   * Tears down in this order: the processor clears its queue and waits up to one second per
   * worker, then the listener is removed so no preference change can queue new work, then
   * references are dropped. Notify methods must not be called after this, since m_TaskProcessor is
   * null.
   */
  public void destroy()
  {
    m_TaskProcessor.shutdown();
    m_TaskProcessor = null;
    PreferenceManager.getDefaultSharedPreferences(m_Context).unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
    m_Context = null;
    m_Playlist = null;
    m_PreferenceChangeListener = null;
  }

  /**
   * Sets the state to playing (2) and queues a task that loads the track's metadata. The task then
   * sends START to SIMPLE_LASTFM, playing=true to SCROBBLE_DROID and the current state to TASKER,
   * followed by both AVRCP broadcasts.
   */
  public void notifyPlay()
  {
    m_State = 2;
    // Read here, not in the task, so the task loads the track that was current when play was
    // reported.
    final ITrack current_track = m_Playlist.getTrackAtIndex();
    final boolean last_fm = m_LastFMEnabled;
    final boolean scrobble_droid = m_ScrobbleDroidEnabled;
    final boolean tasker = m_TaskerEnabled;

    Runnable task = new Runnable()
    {
      public void run()
      {
        getMetadata(current_track);

        if (last_fm) scrobbleToSimpleLastFM(SIMPLE_LASTFM_STATE_START, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
        if (scrobble_droid) scrobbleToScrobbleDroid(true, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
        if (tasker) sendToTasker(m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo, m_State);
        broadcastAVRCPPlaystate(true, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
        broadcastAVRCPMetadataChanged(m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
      }
    };

    m_TaskProcessor.addTask(task);
  }

  /**
   * Unlike notifyPlay, this reuses the metadata already loaded unless a track change was reported
   * since. In that case it reloads from the track current when the task runs and also sends the
   * AVRCP metadata broadcast.
   */
  public void notifyResume()
  {
    m_State = 2;
    final boolean last_fm = m_LastFMEnabled;
    final boolean scrobble_droid = m_ScrobbleDroidEnabled;
    final boolean tasker = m_TaskerEnabled;

    Runnable task = new Runnable()
    {
      public void run()
      {
        // Get the data out of the database if we haven't done so already
        if (m_NeedTrackUpdate)
        {
          ITrack current_track = m_Playlist.getTrackAtIndex();
          getMetadata(current_track);
          m_NeedTrackUpdate = false;

          broadcastAVRCPMetadataChanged(m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
        }
        
        if (last_fm) scrobbleToSimpleLastFM(SIMPLE_LASTFM_STATE_RESUME, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
        if (scrobble_droid) scrobbleToScrobbleDroid(true, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
        if (tasker) sendToTasker(m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo, m_State);
        broadcastAVRCPPlaystate(true, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
      }
    };

    m_TaskProcessor.addTask(task);
  }

  /**
   * Paused (1) and stopped (0) differ only in what TASKER receives, PAUSED versus STOPPED; every
   * other receiver gets the same not-playing message.
   */
  public void notifyPause()
  {
    m_State = 1;
    // Pause is Pause
    notifyPauseHelper();
  }

  public void notifyStop()
  {
    m_State = 0;
    // Stop is Pause
    notifyPauseHelper();
  }

  /**
   * Only the SIMPLE_LASTFM receiver hears about completion, and nothing is queued when it is
   * disabled; m_State is left unchanged.
   */
  public void notifyComplete()
  {
    if (m_LastFMEnabled)
    {
      final boolean last_fm = m_LastFMEnabled;

      Runnable task = new Runnable()
      {
        public void run()
        {
          if (last_fm) scrobbleToSimpleLastFM(SIMPLE_LASTFM_STATE_COMPLETE, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
        }
      };

      m_TaskProcessor.addTask(task);
    }
  }

  /**
   * Setting the flag inside a task orders it after tasks queued earlier, so a resume queued before
   * the change does not reload metadata for the new track.
   */
  public void notifyTrackChange()
  {
    Runnable task = new Runnable()
    {
      public void run()
      {
        m_NeedTrackUpdate = true;
      }
    };

    m_TaskProcessor.addTask(task);
  }

  /**
   * Shared by pause and stop. It sends PAUSE to SIMPLE_LASTFM, playing=false to SCROBBLE_DROID,
   * the current state to TASKER and playing=false in the AVRCP play-state broadcast, using
   * whatever metadata is already loaded.
   */
  private void notifyPauseHelper()
  {
    final boolean last_fm = m_LastFMEnabled;
    final boolean scrobble_droid = m_ScrobbleDroidEnabled;
    final boolean tasker = m_TaskerEnabled;

    Runnable task = new Runnable()
    {
      public void run()
      {
        if (last_fm) scrobbleToSimpleLastFM(SIMPLE_LASTFM_STATE_PAUSE, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
        if (scrobble_droid) scrobbleToScrobbleDroid(false, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
        if (tasker) sendToTasker(m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo, m_State);
        broadcastAVRCPPlaystate(false, m_Artist, m_Album, m_TrackName, m_Duration, m_TrackNo);
      }
    };

    m_TaskProcessor.addTask(task);
  }

  private void scrobbleToScrobbleDroid(boolean Playing, String Artist, String Album, String TrackName, int Duration, int TrackNo)
  {
    GMLog.v(TAG, "Sending intent to scrobble droid");
    Intent i = new Intent(SCROBBLE_DROID_INTENT);
    i.putExtra(SCROBBLE_DROID_PLAYING, Playing);
    // When not playing, only the playing flag is sent; track details go out only with
    // playing=true.
    if (Playing)
    {
      i.putExtra(SCROBBLE_DROID_SOURCE, SCROBBLE_DROID_SOURCE_DEFAULT);
      i.putExtra(SCROBBLE_DROID_ARTIST, Artist);
      i.putExtra(SCROBBLE_DROID_TRACKNAME, TrackName);
      i.putExtra(SCROBBLE_DROID_DURATION, Duration);
      i.putExtra(SCROBBLE_DROID_ALBUM, Album);
      i.putExtra(SCROBBLE_DROID_TRACKNUMBER, TrackNo);
    }
    m_Context.sendBroadcast(i);
  }

  private void scrobbleToSimpleLastFM(int State, String Artist, String Album, String TrackName, int Duration, int TrackNo)
  {
    GMLog.v(TAG, "Sending intent to simple lastfm");
    Intent i = new Intent(SIMPLE_LASTFM_INTENT);
    i.putExtra(SIMPLE_LASTFM_APP_NAME, SIMPLE_LASTFM_APP_NAME_DEFAULT);
    i.putExtra(SIMPLE_LASTFM_APP_PACKAGE, SIMPLE_LASTFM_APP_PACKAGE_DEFAULT);
    i.putExtra(SIMPLE_LASTFM_STATE, State);
    i.putExtra(SIMPLE_LASTFM_SOURCE, SIMPLE_LASTFM_SOURCE_DEFAULT);
    i.putExtra(SIMPLE_LASTFM_ARTIST, Artist);
    i.putExtra(SIMPLE_LASTFM_TRACKNAME, TrackName);
    i.putExtra(SIMPLE_LASTFM_DURATION, Duration);
    i.putExtra(SIMPLE_LASTFM_ALBUM, Album);
    i.putExtra(SIMPLE_LASTFM_TRACKNUMBER, TrackNo);
    m_Context.sendBroadcast(i);
  }

  private void sendToTasker(String Artist, String Album, String TrackName, int Duration, int TrackNo, int State)
  {
    // Returns without sending once destroy has set m_Context to null.
    if (m_Context != null)
    {
	    Intent i = new Intent(TASKER_INTENT);
	    i.putExtra(TASKER_VERSION_KEY, TASKER_VERSION);
	    i.putExtra(TASKER_TASK_NAME_KEY, TASKER_TASK_NAME);
	    // Builds five numbered extras, action1 to action5. Each is a Bundle with the same action
	    // code, a variable name in arg:1, its value in arg:2 and false in arg:3 and arg:4.
	    Bundle bundle;
	
	    // Track
	    bundle = new Bundle();
	    bundle.putInt(TASKER_ACTION, TASKER_ACTION_CODE);
	    bundle.putString(TASKER_ARG + "1", TASKER_MTRACK);
	    bundle.putString(TASKER_ARG + "2", TrackName);
	    bundle.putBoolean(TASKER_ARG + "3", false);
	    bundle.putBoolean(TASKER_ARG + "4", false);
	    i.putExtra(TASKER_ACTION + "1", bundle);
	
	    // Album
	    bundle = new Bundle();
	    bundle.putInt(TASKER_ACTION, TASKER_ACTION_CODE);
	    bundle.putString(TASKER_ARG + "1", TASKER_MALBUM);
	    bundle.putString(TASKER_ARG + "2", Album);
	    bundle.putBoolean(TASKER_ARG + "3", false);
	    bundle.putBoolean(TASKER_ARG + "4", false);
	    i.putExtra(TASKER_ACTION + "2", bundle);
	
	    // Artist
	    bundle = new Bundle();
	    bundle.putInt(TASKER_ACTION, TASKER_ACTION_CODE);
	    bundle.putString(TASKER_ARG + "1", TASKER_MARTIST);
	    bundle.putString(TASKER_ARG + "2", Artist);
	    bundle.putBoolean(TASKER_ARG + "3", false);
	    bundle.putBoolean(TASKER_ARG + "4", false);
	    i.putExtra(TASKER_ACTION + "3", bundle);
	
	    // Track Number
	    bundle = new Bundle();
	    bundle.putInt(TASKER_ACTION, TASKER_ACTION_CODE);
	    bundle.putString(TASKER_ARG + "1", TASKER_MTRACKNO);
	    // The track number goes as a string, e.g. 7 becomes "7"; 0 is sent when no metadata has
	    // been loaded.
	    bundle.putString(TASKER_ARG + "2", "" + TrackNo);
	    bundle.putBoolean(TASKER_ARG + "3", false);
	    bundle.putBoolean(TASKER_ARG + "4", false);
	    i.putExtra(TASKER_ACTION + "4", bundle);
	
	    // Play State
	    String state_string = "PLAYING";
	    if (State == 0)
	    {
	      state_string = "STOPPED";
	    }
	    else if (State == 1)
	    {
	      state_string = "PAUSED";
	    }
	    bundle = new Bundle();
	    bundle.putInt(TASKER_ACTION, TASKER_ACTION_CODE);
	    bundle.putString(TASKER_ARG + "1", TASKER_MPLAYSTATE);
	    bundle.putString(TASKER_ARG + "2", state_string);
	    bundle.putBoolean(TASKER_ARG + "3", false);
	    bundle.putBoolean(TASKER_ARG + "4", false);
	    i.putExtra(TASKER_ACTION + "5", bundle);
	
	    i.setData(Uri.parse(TASKER_ID));
	
	    m_Context.sendBroadcast(i);
    }
  }

  private void broadcastAVRCPPlaystate(boolean Playing, String Artist, String Album, String TrackName, int Duration, int TrackNo)
  {
    Intent i = new Intent(AVRCP_PLAYSTATE_CHANGED);
    i.putExtra(AVRCP_PLAYING, Playing);
    i.putExtra(AVRCP_ARTIST, Artist);
    i.putExtra(AVRCP_TRACKNAME, TrackName);
    // The key takes milliseconds as a long, and Duration is in seconds, e.g. 245 becomes 245000L.
    i.putExtra(AVRCP_DURATION, (long) Duration * 1000);
    i.putExtra(AVRCP_ALBUM, Album);

    m_Context.sendBroadcast(i);
  }

  /**
   * Carries the same fields as the play-state broadcast minus the playing flag, and is sent after
   * each metadata load in play and resume.
   */
  private void broadcastAVRCPMetadataChanged(String Artist, String Album, String TrackName, int Duration, int TrackNo)
  {
    Intent i = new Intent(AVRCP_METADATA_CHANGED);
    i.putExtra(AVRCP_ARTIST, Artist);
    i.putExtra(AVRCP_TRACKNAME, TrackName);
    // The cast applies to Duration before the multiply, so the product is computed as a long and
    // large values do not overflow int.
    i.putExtra(AVRCP_DURATION, (long) Duration * 1000);
    i.putExtra(AVRCP_ALBUM, Album);

    m_Context.sendBroadcast(i);
  }

  /**
   * Queries the music source for five generic field names and maps each to the source's own column
   * through translateField. Only the first row is read. When the cursor is null or empty, the
   * fields keep their previous values.
   */
  public void getMetadata(ITrack TheTrack)
  {
    IMusicSource source = DataManager.getInstance().getMusicSource();
    Cursor cursor = null;
    try
    {
      cursor = source.getSongMetadata(m_Context, TheTrack, 
          new String[] {"artist", 
                        "album", 
                        "track_name", 
                        "track_duration", 
                        "track_no"
                       }
      );

      if (cursor != null && cursor.moveToFirst())
      {
        m_Artist = cursor.getString(cursor.getColumnIndex(source.translateField("artist")));
        m_Album = cursor.getString(cursor.getColumnIndex(source.translateField("album")));
        m_TrackName = cursor.getString(cursor.getColumnIndex(source.translateField("track_name")));
        // Duration is in seconds, as the music source stores it; no unit conversion is done here.
        m_Duration = cursor.getInt(cursor.getColumnIndex(source.translateField("track_duration")));
        m_TrackNo = cursor.getInt(cursor.getColumnIndex(source.translateField("track_no")));
      }
    }
    finally
    {
      // Closed in finally so the cursor is released even when reading a column throws.
      if (cursor != null)
      {
        cursor.close();
      }
    }
  }
}
