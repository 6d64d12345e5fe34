/*
 * Plays one track at a time through either the native AudioPlayer from AudioEngine or Android's
 * MediaPlayer, choosing per track with useMediaPlayer and storing the choice in m_UseMediaPlayer,
 * which every control method checks before forwarding the call. Settings are read from the default
 * SharedPreferences in the constructor and pushed again by m_PreferenceChangeListener; a change
 * that alters the backend for the current track calls switchPlayersWhilePlaying to move playback
 * to the other player at the same position. Callbacks from both players are wrapped in Runnables
 * and queued on the TaskProcessor, where they shift m_NextAudioSource into m_CurrentAudioSource
 * and notify the registered listeners. A next track for the native player is queued inside
 * AudioPlayer, while a next track that needs MediaPlayer is prepared in a second MediaPlayer and
 * swapped in when the current one ends. Callers set a source, prepare it, then start it, and must
 * call release when finished.
 */
package prirelor.gmmp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.preference.PreferenceManager;

import prirelor.gmmp.audioengine.AudioEngine;
import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.cue.CUETrack;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Holds the two backends, the current and next track, preload state and cached settings; all
 * callback work runs as tasks on the TaskProcessor passed to the constructor.
 */
public class PlayerManager {

    private static final String TAG      = "PlayerManager";

    // Preference keys 
    private static final String PREF_GAPLESS_ENABLED            = "audio_gapless";
    /**
     * Priority, preload and buffer values are stored as strings and parsed with Integer.parseInt,
     * so a stored value that is not an integer throws NumberFormatException in the constructor or
     * the preference listener.
     */
    private static final String PREF_DECODING_PRIORITY          = "audio_decoding_priority1";
    private static final String PREF_DSP_PRIORITY               = "audio_playback_priority1";
    private static final String PREF_PLAYBACK_PRIORITY          = "audio_main_priority";
    private static final String PREF_PRELOAD_NEXT_TRACK         = "audio_preload_nexttrack";
    public  static final String PREF_CROSSFADE_ENABLED          = "audio_crossfade_enabled";
    public  static final String PREF_CROSSFADE_AUTO_ENABLED     = "audio_crossfade_auto_enabled";
    public  static final String PREF_CROSSFADE_MANUAL_ENABLED   = "audio_crossfade_manual_enabled";
    public  static final String PREF_CROSSFADE_TIME_MS          = "audio_crossfade_time_ms";
    public  static final String PREF_CROSSFADE_SHUFFLE_ONLY     = "audio_crossfade_auto_shuffle_only";
    /**
     * Read with getInt in transitionToAudioSource(ITrack), defaulting to 1000 ms when unset.
     */
    private static final String PREF_CROSSFADE_MANUAL_TIME_MS   = "audio_crossfade_manual_time_ms";
    private static final String PREF_CROSSFADE_NO_GAPLESS        = "audio_crossfade_auto_no_gapless";
    private static final String PREF_REPLAYGAIN_ENABLED         = "audio_replaygain_enabled";
    private static final String PREF_REPLAYGAIN_PREFER_ALBUMGAIN= "audio_replaygain_prefer_albumgain";
    private static final String PREF_SILENCE_REMOVAL            = "audio_silence_removal_enabled";
    private static final String PREF_SILENCE_THRESHOLD          = "audio_silence_removal_threshold";
    private static final String PREF_PLAYBACK_BUFFERSIZE        = "audio_playback_buffersize2";
    public  static final String PREF_ENABLE_OPENSL              = "audio_enable_opensl";
    private static final String PREF_FORCE_MONO                 = "audio_force_mono";
    public  static final String PREF_EXTERNAL_DSP               = "audio_dsp_use_external_dsp";

    // Preference defaults 
    private static final String PREF_DECODING_PRIORITY_DEFAULT   = "-3";
    private static final String PREF_DSP_PRIORITY_DEFAULT        = "-3";
    private static final String PREF_PLAYBACK_PRIORITY_DEFAULT   = "-19";
    /**
     * Parsed into m_PreloadTime; a value of zero or less turns off MediaPlayer preloading in
     * setNextAudioSource.
     */
    private static final String PREF_PRELOAD_NEXT_TRACK_DEFAULT  = "10";
    /**
     * Level 3 selects the middle decoder buffer in setBufferSize.
     */
    private static final String PREF_PLAYBACK_BUFFERSIZE_DEFAULT = "3";

    // Technical constants
    public static final int AUDIOSESSION_ID = 45;
    /**
     * Parameter list used to look up MediaPlayer.setAudioSessionId(int) by reflection in
     * setAudioSessionId.
     */
    private static final Class<?>[] s_SetAudioSessionIdSignature = new Class[] { int.class };

    /**
     * Fired after a direct switch in transitionToAudioSource succeeds and after a crossfade
     * finishes.
     */
    public static interface OnTransitionCompletionListener {

        public void onTransitionComplete();

    }

    /**
     * Receives the track that just ended; by the time it runs, m_CurrentAudioSource already holds
     * the following track or null.
     */
    public static interface OnAudioSourceCompletionListener {

        public void onAudioSourceComplete(ITrack FinishedSource);

    }

    /**
     * Returning true means the chapter change was handled; false makes the chapter callback fall
     * through to the normal end-of-track handling.
     */
    public static interface OnChapterChangedListener {

        public boolean onChapterChanged(ITrack CurrentSource, ITrack NextSource);

    }

    /**
     * Fired when a player reports an error, and when preparing a track fails, though prepare
     * failures stop firing it once more than three happen in a row.
     */
    public static interface OnPlaybackStoppedListener {

        public void onPlaybackStopped();

    }

    Context m_Context;
    TaskProcessor m_TaskProcessor;
    AudioEngine  m_AudioEngine;
    AudioPlayer  m_AudioPlayer;
    /**
     * The active Android player; playPreloadedTrack releases it and puts m_PreloadedMediaPlayer in
     * its place.
     */
    MediaPlayer  m_MediaPlayer;
    /**
     * Non-null only while a next track that needs MediaPlayer is being prepared or is ready; it is
     * released whenever a new current or next source is set.
     */
    MediaPlayer  m_PreloadedMediaPlayer;
    ITrack       m_CurrentAudioSource;
    ITrack       m_NextAudioSource;
    /**
     * Cached after the first successful reflective lookup so later players reuse it.
     */
    private Method m_SetAudioSessionIdMethod;
    boolean      m_Prepared;
    /**
     * Set by m_OnPreparedListener once the async prepare of m_PreloadedMediaPlayer finishes.
     */
    boolean      m_Preloaded;
    /**
     * Set when the current MediaPlayer track ends before the preload is ready, so onPrepared
     * starts the next track as soon as it can.
     */
    boolean      m_PlayOnPreloadFinish;
    /**
     * Consecutive prepare failures; reset to 0 on success and compared against 3 before the
     * stopped listener is told about a failure.
     */
    private int  m_PreparedFailedCount = 0;
    /**
     * Backend for the current track: true routes every control call to m_MediaPlayer, false to
     * m_AudioPlayer.
     */
    boolean      m_UseMediaPlayer;
    /**
     * Set when a forced crossfade starts and cleared by the crossfade-complete and error
     * callbacks.
     */
    boolean      m_IsCrossfading;
    // Preferences
    boolean m_GaplessEnabled;
    /**
     * True only when DSP is on and the built-in EQ is chosen, matching the listener's
     * recomputation for either key.
     */
    boolean m_EQEnabled;
    int     m_PreloadTime;
    boolean m_CrossfadeEnabled;
    boolean m_ReplayGainEnabled;
    boolean m_OpenSLEnabled;
    boolean m_ForceMono;
    // Callbacks
    OnAudioSourceCompletionListener m_AudioSourceCompletionListener;
    OnTransitionCompletionListener  m_TransitionCompletionListener;
    OnPlaybackStoppedListener       m_OnPlaybackStoppedListener;
    OnChapterChangedListener        m_OnChapterChangedListener;

    /**
     * Reads the cached settings, registers for preference changes, tries to load the native
     * engine, configures an AudioPlayer if the engine allows it, and always creates the Android
     * MediaPlayer.
     */
    public PlayerManager(Context TheContext, TaskProcessor BackgroundTaskProcessor)
    {
        m_Context       = TheContext;
        m_TaskProcessor = BackgroundTaskProcessor;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
        m_GaplessEnabled = prefs.getBoolean(PREF_GAPLESS_ENABLED, true);
        m_EQEnabled = prefs.getBoolean("audio_dsp_enabled", true) && prefs.getBoolean("audio_dsp_use_gmmp_eq", false);
        int decoding_priority = Integer.parseInt(prefs.getString(PREF_DECODING_PRIORITY, PREF_DECODING_PRIORITY_DEFAULT));
        int playback_priority = Integer.parseInt(prefs.getString(PREF_PLAYBACK_PRIORITY, PREF_PLAYBACK_PRIORITY_DEFAULT));
        int dsp_priority = Integer.parseInt(prefs.getString(PREF_DSP_PRIORITY, PREF_DSP_PRIORITY_DEFAULT));
        m_PreloadTime = Integer.parseInt(prefs.getString(PREF_PRELOAD_NEXT_TRACK, PREF_PRELOAD_NEXT_TRACK_DEFAULT));
        m_CrossfadeEnabled = prefs.getBoolean(PREF_CROSSFADE_ENABLED, false);
        m_ReplayGainEnabled = prefs.getBoolean(PREF_REPLAYGAIN_ENABLED, false);
        m_OpenSLEnabled = prefs.getBoolean(PREF_ENABLE_OPENSL, false);
        m_ForceMono = prefs.getBoolean(PREF_FORCE_MONO, false);
        m_IsCrossfading = false;
        // The listener is kept in a field, so it stays reachable while SharedPreferences holds it
        // only weakly.
        prefs.registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);

        // Any Throwable, including a failed native library load, is swallowed here; m_AudioEngine
        // then stays null and useMediaPlayer sends every track to MediaPlayer.
        try
        {
            AudioEngine.setup(TheContext);
            m_AudioEngine = AudioEngine.getInstance();
        }
        catch (Throwable e)
        {
        }
        if (m_AudioEngine == null)
            GMLog.e(TAG, "Audioengine failed to load");
        // Without an engine that reports isAudioTrackFound, m_AudioPlayer stays null and every
        // native branch in the control methods is skipped.
        if (m_AudioEngine != null && m_AudioEngine.isAudioTrackFound())
        {
            GMLog.d(TAG, "Setting up AudioPlayer");
            m_AudioPlayer = new AudioPlayer();
            m_AudioPlayer.setOnPlaybackCompleteListener(m_OnAudioPlayerCompletion);
            m_AudioPlayer.setOnCrossfadeCompleteListener(m_OnCrossfadeCompletion);
            m_AudioPlayer.setOnErrorListener(m_OnAudioPlayerError);
            m_AudioPlayer.setOnChapterChangedListener(m_OnAudioPlayerChapterChanged);
            // setBufferSize writes through the m_AudioPlayer field rather than its argument, so it
            // has to run after the field is assigned.
            setBufferSize(m_AudioPlayer);
            m_AudioPlayer.setDecodePriority(decoding_priority);
            m_AudioPlayer.setPlaybackPriority(playback_priority);
            m_AudioPlayer.setDSPPriority(dsp_priority);
            m_AudioPlayer.setPreloadTime(m_PreloadTime);
            m_AudioPlayer.setOpenSLEnabled(m_OpenSLEnabled);
            m_AudioPlayer.setForceMono(m_ForceMono);
            // These three helpers read their own preferences and do nothing unless m_AudioPlayer
            // is set, which is true at this point.
            setCrossfadePreferences();
            setReplayGainPreferences();
            setSilenceRemovalPreferences();
        }
        GMLog.i(TAG, "Setting up android MediaPlayer");
        m_MediaPlayer = new MediaPlayer();
        m_MediaPlayer.setOnCompletionListener(m_OnMediaPlayerCompletion);
        m_MediaPlayer.setOnErrorListener(m_OnMediaPlayerError);
        // setAudioSessionId looks up the method on m_MediaPlayer's class, so this call must come
        // after m_MediaPlayer is assigned.
        setAudioSessionId(m_MediaPlayer, AUDIOSESSION_ID);
        m_Prepared = false;
        m_PreloadedMediaPlayer = null;
        m_Preloaded = false;
        m_PlayOnPreloadFinish = false;
        m_CurrentAudioSource = null;
        m_NextAudioSource = null;
        // Opens the external effect control session for AUDIOSESSION_ID at startup when that
        // option is on; release closes it again.
        if (prefs.getBoolean(PREF_EXTERNAL_DSP, false))
            setAudioEffects(true);
    }

    /**
     * Frees both MediaPlayers and the AudioPlayer, unregisters the preference listener, closes the
     * effect session if it was opened, drops every callback and shuts the engine down; the object
     * cannot be used afterwards.
     */
    public void release()
    {
        if (m_AudioPlayer != null)
            m_AudioPlayer.release();
        if (m_MediaPlayer != null)
            m_MediaPlayer.release();
        if (m_PreloadedMediaPlayer != null)
            m_PreloadedMediaPlayer.release();
        m_AudioPlayer = null;
        m_MediaPlayer = null;
        m_PreloadedMediaPlayer = null;
        PreferenceManager.getDefaultSharedPreferences(m_Context).unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
        // Preferences are read here while m_Context is still set, since it is cleared just below.
        if (PreferenceManager.getDefaultSharedPreferences(m_Context).getBoolean(PREF_EXTERNAL_DSP, false))
            setAudioEffects(false);
        m_Context = null;
        // With the processor cleared, runTask drops any callback that still arrives from a player.
        m_TaskProcessor= null;
        m_OnPlaybackStoppedListener = null;
        m_AudioSourceCompletionListener = null;
        m_TransitionCompletionListener = null;
        m_OnChapterChangedListener = null;
        m_PreferenceChangeListener = null;
        m_OnAudioPlayerCompletion = null;
        m_OnCrossfadeCompletion = null;
        m_OnAudioPlayerError = null;
        m_OnMediaPlayerCompletion = null;
        m_OnMediaPlayerError = null;
        m_OnPreparedListener = null;
        m_OnAudioPlayerChapterChanged = null;
        AudioEngine.shutdown();
    }

    /**
     * Every player callback reaches this class's state through here, so the state is changed on
     * the processor's thread rather than on the player's callback thread; tasks are dropped when
     * no processor is set.
     */
    private void runTask(Runnable Task)
    {
        if (m_TaskProcessor != null)
            if (Task != null)
                m_TaskProcessor.addTask(Task);
    }

    /**
     * Lists the extensions that can be played: formats Android decodes, added by API level, plus
     * formats the native engine decodes when it loaded; flac appears once whichever path adds it.
     */
    public String[] getSupportedFiletypes()
    {
        ArrayList<String> supported_types = new ArrayList<String>();

        // Following types should be supported by Android API
        supported_types.add("mp3");
        supported_types.add("mp4");
        supported_types.add("m4a");
        supported_types.add("m4b");
        supported_types.add("ogg");
        supported_types.add("wav");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            supported_types.add("flac");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            supported_types.add("aac");
            supported_types.add("3gp");
        }

        // Following types are decoded by GMMP
        if (m_AudioEngine != null)
        {
            // Only below API 12 does the engine add flac, because from API 12 on the Android list
            // already has it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
                supported_types.add("flac");
            supported_types.add("tta");
            supported_types.add("ape");
            supported_types.add("wv");
            supported_types.add("wma");
            supported_types.add("mpc");
            supported_types.add("opus");
        }

        return supported_types.toArray(new String[0]);
    }

    /**
     * Returns the lower-level type name passed to AudioPlayer: the file extension, replaced for
     * MP4-family files by the codec check; a null extension is returned as null.
     */
    private String getAudioFileType(String Filename)
    {
        String ext = StringUtil.getExtension(Filename);

        if (ext != null)
        {
            if (ext.equals("mp4") || ext.equals("m4a") || ext.equals("m4b"))
            {
                // Codec 1 is ALAC inside an MP4 container
                if (Tag.getAudioCodec(Filename) == 1)
                    ext = "alac";
            }
        }
        return ext;
    }

    /**
     * Replaces the current track: stops the old one only if it was prepared, chooses the backend,
     * loads the new file into that player without preparing it, and drops any preloaded
     * MediaPlayer because it belonged to the old next track.
     */
    public void setAudioSource(ITrack TheTrack) throws IllegalArgumentException, IllegalStateException, IOException
    {
        if (m_CurrentAudioSource != null && m_Prepared)
        {
            stop();
        }
        // Assigned after stop(), because stop() clears m_CurrentAudioSource.
        m_CurrentAudioSource = TheTrack;
        m_Prepared = false;
        // For a null track or URI no player is touched and m_UseMediaPlayer keeps its old value; a
        // following prepare() then reports a failure.
        if (TheTrack == null || TheTrack.getUri() == null)
        {
            GMLog.w(TAG, "Audio source is null");
        }
        else
        {
            m_UseMediaPlayer = useMediaPlayer(TheTrack);
            if (m_UseMediaPlayer && m_MediaPlayer != null)
            {
                // A reused MediaPlayer must be reset to the Idle state before setDataSource is
                // accepted.
                m_MediaPlayer.reset();
                m_MediaPlayer.setDataSource(TheTrack.toString());
            }
            else if (!m_UseMediaPlayer && m_AudioPlayer != null)
            {
                m_AudioPlayer.setAudioSource(TheTrack.toString(), getAudioFileType(TheTrack.toString()));
            }
        }
        if (m_PreloadedMediaPlayer != null)
        {
            m_PreloadedMediaPlayer.release();
            m_PreloadedMediaPlayer = null;
        }
    }

    /**
     * CUE tracks start at their own index and carry the CUE file's index array as chapters; any
     * other track starts at 0 with no chapters, which selects the simple AudioPlayer call.
     */
    public void setNextAudioSource(ITrack NextTrack)
    {
        int start = 0;
        int[] chapters = null;

        // The exact-class comparison means a subclass of CUETrack is treated like a plain track.
        if (NextTrack != null && NextTrack.getClass() == CUETrack.class)
        {
            CUETrack cue_track = (CUETrack) NextTrack;
            start = cue_track.getIndex();
            chapters = cue_track.getCUEFile().getIndexArray();
        }
        setNextAudioSource(NextTrack, start, chapters);
    }

    /**
     * The offset is relative to the track, so for a CUE track it is added to the track's index:
     * index 120000 plus offset 5000 starts the file at 125000 ms.
     */
    public void setNextAudioSource(ITrack NextTrack, int StartingPositionMS)
    {
        int start = StartingPositionMS;
        int[] chapters = null;

        if (NextTrack != null && NextTrack.getClass() == CUETrack.class)
        {
            CUETrack cue_track = (CUETrack) NextTrack;
            start += cue_track.getIndex();
            chapters = cue_track.getCUEFile().getIndexArray();
        }
        setNextAudioSource(NextTrack, start, chapters);
    }

    /**
     * Records the next track and hands it to the backend it needs: the native player queues it
     * inside AudioPlayer, while a MediaPlayer track is preloaded in a second MediaPlayer and the
     * native player's next source is cleared.
     */
    public void setNextAudioSource(ITrack NextTrack, int StartingPositionMS, int[] Chapters)
    {
        // A track with a null URI or string form is treated as no next track.
        if (NextTrack != null && (NextTrack.getUri() == null || NextTrack.toString() == null))
        {
            GMLog.e(TAG, "Cannot load next audio source.  Uri is null");
            NextTrack = null;
        }
        ITrack next_track = NextTrack;
        boolean preload = false;
        if (next_track != null)
        {
            if (useMediaPlayer(NextTrack))
            {
                next_track = null;
                preload = true;
            }
        }
        // Stored even when it will play through MediaPlayer, so completion handling knows which
        // track comes next.
        m_NextAudioSource = NextTrack;
        // With the current track on the native player and the next needing MediaPlayer, next_track
        // is null and AudioPlayer's queued next source is cleared; with the current on MediaPlayer
        // and the next native, the next track is still queued in AudioPlayer.
        if ((!m_UseMediaPlayer || next_track != null) && m_AudioPlayer != null)
        {
            if (next_track != null)
            {
                // The simple overload is used when there is neither an offset nor a chapter list.
                if (StartingPositionMS <= 0 && Chapters == null)
                    m_AudioPlayer.setNextAudioSource(NextTrack.toString(), getAudioFileType(NextTrack.toString()));
                else
                    m_AudioPlayer.setNextAudioSource(NextTrack.toString(), getAudioFileType(NextTrack.toString()), StartingPositionMS, Chapters);
            }
            else
            {
                m_AudioPlayer.setNextAudioSource(null, null);
            }
        }
        // The old preloaded player is released before any replacement; in the no-preload branch
        // the field is then set to null.
        if (m_PreloadedMediaPlayer != null)
            m_PreloadedMediaPlayer.release();
        if (m_PreloadTime > 0 && preload)
        {
            m_PreloadedMediaPlayer = new MediaPlayer();
            if (m_PreloadedMediaPlayer != null)
            {
                // Any setup failure discards the preloaded player, so advanceMediaPlayer later
                // reports completion without a next player.
                try
                {
                    setAudioSessionId(m_PreloadedMediaPlayer, AUDIOSESSION_ID);
                    m_PreloadedMediaPlayer.setDataSource(NextTrack.toString());
                    m_PreloadedMediaPlayer.setOnCompletionListener(m_OnMediaPlayerCompletion);
                    m_PreloadedMediaPlayer.setOnErrorListener(m_OnMediaPlayerError);
                    m_PreloadedMediaPlayer.setOnPreparedListener(m_OnPreparedListener);
                    m_PreloadedMediaPlayer.prepareAsync();
                }
                catch (Exception ex)
                {
                    if (m_PreloadedMediaPlayer != null)
                        m_PreloadedMediaPlayer.release();
                    m_PreloadedMediaPlayer = null;
                }
            }
            else
            {
                GMLog.e(TAG, "Could not create new MediaPlayer");
            }
            // Both flags start false for the new preload; m_OnPreparedListener sets m_Preloaded
            // once prepareAsync finishes.
            m_Preloaded = false;
            m_PlayOnPreloadFinish = false;
        }
        else
        {
            m_PreloadedMediaPlayer = null;
        }
    }

    public ITrack getAudioSource()
    {
        return m_CurrentAudioSource;
    }

    public ITrack getNextAudioSource()
    {
        return m_NextAudioSource;
    }

    /**
     * Uses the manual crossfade time from preferences, 1000 ms when unset.
     */
    public void transitionToAudioSource(ITrack AudioSource)
    {
        int crossfade_time = PreferenceManager.getDefaultSharedPreferences(m_Context).getInt(PREF_CROSSFADE_MANUAL_TIME_MS, 1000);
        transitionToAudioSource(AudioSource, crossfade_time);
    }

    /**
     * Switches right away unless manual crossfade is on and both the current and the target track
     * use the native player; otherwise it crossfades into the target through AudioPlayer.
     */
    public void transitionToAudioSource(ITrack AudioSource, int TransitionTimeMS)
    {
        boolean manual_crossfade = false;
        if (m_CrossfadeEnabled && PreferenceManager.getDefaultSharedPreferences(m_Context).getBoolean(PREF_CROSSFADE_MANUAL_ENABLED, true))
            manual_crossfade = true;
        // A null AudioSource makes useMediaPlayer return true, so the crossfade branch below only
        // ever sees a non-null source.
        if (!manual_crossfade || m_UseMediaPlayer || useMediaPlayer(AudioSource) || m_AudioPlayer == null)
        {
            try
            {
                setAudioSource(AudioSource);
                prepare();
                if (!isPrepared())
                {
                    GMLog.e(TAG, "Error playing file");
                    stop();
                    // Because prepare() counts failures, the listener is told about the first
                    // three failures in a row and not from the fourth on.
                    if (m_OnPlaybackStoppedListener != null && AudioSource != null && m_PreparedFailedCount <= 3)
                        m_OnPlaybackStoppedListener.onPlaybackStopped();
                    return;
                }
                start();
            }
            catch(Exception ex)
            {
                // On an exception the transition listener is not called.
                GMLog.e(TAG, ex);
                return;
            }
            if (m_TransitionCompletionListener != null)
                m_TransitionCompletionListener.onTransitionComplete();
        }
        else
        {
            // The target is queued as the next source unless it already is;
            // m_OnCrossfadeCompletion later moves it into m_CurrentAudioSource and fires the
            // transition listener.
            if (!AudioSource.isSameTrack(getNextAudioSource()))
                setNextAudioSource(AudioSource);
            m_IsCrossfading = true;
            m_AudioPlayer.forceCrossfade(TransitionTimeMS);
        }
    }

    /**
     * Crossfades into whatever is already queued as the next source, using the automatic crossfade
     * time, 1000 ms when unset; does nothing without a native player.
     */
    public void transitionToNextSource()
    {
        if (m_AudioPlayer != null)
        {
            m_IsCrossfading = true;
            m_AudioPlayer.forceCrossfade(PreferenceManager.getDefaultSharedPreferences(m_Context).getInt(PREF_CROSSFADE_TIME_MS, 1000));
        }
    }

    /**
     * Moves the queued next track into the current slot without touching either player.
     */
    public void advanceSource()
    {
        m_CurrentAudioSource = m_NextAudioSource;
        m_NextAudioSource = null;
    }

    /**
     * Broadcasts an open or close of an audio effect control session for AUDIOSESSION_ID with this
     * package name, so an external effects app can attach to or detach from that session.
     */
    @SuppressLint("InlinedApi") private void setAudioEffects(boolean Enabled)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            Intent effect_intent;
            if (Enabled)
                effect_intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            else
                effect_intent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            effect_intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, AUDIOSESSION_ID);
            effect_intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, m_Context.getPackageName());
            m_Context.sendBroadcast(effect_intent);
        }
    }

    /**
     * start, stop, pause and setVolume act only on the backend chosen by m_UseMediaPlayer; if that
     * player is null the call does nothing.
     */
    public void start()
    {
        if (m_UseMediaPlayer && m_MediaPlayer != null)
        {
            m_MediaPlayer.start();
        }
        else if (!m_UseMediaPlayer && m_AudioPlayer != null)
        {
            m_AudioPlayer.start();
        }
    }

    /**
     * The track references and m_Prepared are cleared even when no player was stopped.
     */
    public void stop()
    {
        if (m_UseMediaPlayer && m_MediaPlayer != null)
        {
            m_MediaPlayer.stop();
        }
        else if (!m_UseMediaPlayer && m_AudioPlayer != null)
        {
            m_AudioPlayer.stop();
        }
        m_CurrentAudioSource = null;
        m_NextAudioSource = null;
        m_Prepared = false;
    }

    public void pause()
    {
        if (m_UseMediaPlayer && m_MediaPlayer != null)
        {
            m_MediaPlayer.pause();
        }
        else if (!m_UseMediaPlayer && m_AudioPlayer != null)
        {
            m_AudioPlayer.pause();
        }
    }

    public void prepare()
    {
        prepare(0);
    }

    /**
     * StartingPosition is in milliseconds from the start of the track; for a CUE track the track's
     * index is added, so position 0 with index 60000 prepares at 60000 ms in the file. MediaPlayer
     * prepares synchronously and then seeks, while AudioPlayer receives the position and chapters
     * in its prepare call.
     */
    public void prepare(int StartingPosition)
    {
        try
        {
            if (m_CurrentAudioSource != null)
            {
                int starting_position = StartingPosition;
                if (m_UseMediaPlayer && m_MediaPlayer != null)
                {
                    try
                    {
                        m_MediaPlayer.prepare();
                        m_Prepared = true;
                    }
                    catch (Exception ex)
                    {
                        m_Prepared = false;
                        // This path returns before the shared counter update at the end, so one
                        // failure counts once.
                        m_PreparedFailedCount++;
                        return;
                    }
                    if (m_Prepared)
                    {
                        if (m_CurrentAudioSource.getClass() == CUETrack.class)
                        {
                            starting_position += ((CUETrack) m_CurrentAudioSource).getIndex();
                        }
                    }
                    if (starting_position > 0)
                    {
                        m_MediaPlayer.seekTo(starting_position);
                    }
                }
                else if (!m_UseMediaPlayer && m_AudioPlayer != null)
                {
                    int[] chapters = null;

                    if (m_CurrentAudioSource.getClass() == CUETrack.class)
                    {
                        CUETrack cue_track = (CUETrack) m_CurrentAudioSource;
                        chapters = cue_track.getCUEFile().getIndexArray();
                        starting_position += cue_track.getIndex();
                    }
                    // Chapters non-null only for CUE tracks, so a plain track starting at 0 uses
                    // the parameterless prepare.
                    if (starting_position <= 0 && chapters == null)
                        m_Prepared = m_AudioPlayer.prepare();
                    else
                        m_Prepared = m_AudioPlayer.prepare(starting_position, chapters);
                }
                else
                {
                    // With no usable backend, m_Prepared stays false from setAudioSource and the
                    // failure counter is left alone.
                    return;
                }
            }
            else
            {
                GMLog.e(TAG, "Cannot prepare a null audiosource");
                m_Prepared = false;
            }
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
            m_Prepared = false;
        }
        // Success resets the counter, so only failures in a row count towards the limit checked by
        // callers.
        if (m_Prepared)
            m_PreparedFailedCount = 0;
        else
            m_PreparedFailedCount++;
    }

    public boolean isPrepared()
    {
        return m_Prepared;
    }

    public boolean isCrossfading()
    {
        return m_IsCrossfading;
    }

    /**
     * Returns milliseconds, or 0 when not prepared or on an exception; the AudioPlayer value is
     * scaled by 1000 to match MediaPlayer's millisecond value, so 12.5 becomes 12500.
     */
    public int getCurrentPosition()
    {
        try
        {
            if (m_Prepared)
            {
                if (m_UseMediaPlayer && m_MediaPlayer != null && m_Prepared)
                {
                    return m_MediaPlayer.getCurrentPosition();
                }
                else if (!m_UseMediaPlayer && m_AudioPlayer != null)
                {
                    return (int) (m_AudioPlayer.getCurrentPosition() * 1000.0);
                }
            }
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
        }
        return 0;
    }

    /**
     * Same units and fallbacks as getCurrentPosition.
     */
    public int getDuration()
    {
        try
        {
            if (m_Prepared)
            {
                if (m_UseMediaPlayer && m_MediaPlayer != null)
                {
                    return m_MediaPlayer.getDuration();
                }
                else if (!m_UseMediaPlayer && m_AudioPlayer != null)
                {
                    return (int) (m_AudioPlayer.getDuration() * 1000.0);
                }
            }
        }
        catch(Exception ex)
        {
            GMLog.e(TAG, ex);
        }
        return 0;
    }

    public int getBufferPercentage()
    {
        return 0;
    }

    public boolean isPlaying()
    {
        if (m_UseMediaPlayer && m_MediaPlayer != null)
            return m_MediaPlayer.isPlaying();
        else if (!m_UseMediaPlayer && m_AudioPlayer != null)
            return m_AudioPlayer.isPlaying();
        return false;
    }

    /**
     * Ignored until the track is prepared; Pos is passed through unchanged, with no CUE index
     * added as prepare does.
     */
    public void seekTo(int Pos)
    {
        if (m_Prepared)
        {
            if (m_UseMediaPlayer && m_MediaPlayer != null)
            {
                m_MediaPlayer.seekTo(Pos);
            }
            else if (!m_UseMediaPlayer && m_AudioPlayer != null)
            {
                m_AudioPlayer.seekTo(Pos);
            }
        }
    }

    public boolean canPause()
    {
        return true;
    }

    public boolean canSeekBackward()
    {
        return true;
    }

    public boolean canSeekForward()
    {
        return true;
    }

    public void setVolume(float Left, float Right)
    {
        if (m_UseMediaPlayer && m_MediaPlayer != null)
        {
            m_MediaPlayer.setVolume(Left, Right);
        }
        else if (!m_UseMediaPlayer && m_AudioPlayer != null)
        {
            m_AudioPlayer.setVolume(Left, Right);
        }
    }

    public void setOnPlaybackCompleteListener(OnAudioSourceCompletionListener Listener)
    {
        m_AudioSourceCompletionListener = Listener;
    }

    public void setOnTransitionCompleteListener(OnTransitionCompletionListener Listener)
    {
        m_TransitionCompletionListener = Listener;
    }

    public void setOnPlaybackStoppedListener(OnPlaybackStoppedListener Listener)
    {
        m_OnPlaybackStoppedListener = Listener;
    }

    public void setOnChapterChangedListener(OnChapterChangedListener Listener)
    {
        m_OnChapterChangedListener = Listener;
    }

    /**
     * Swaps the ready preloaded player in as m_MediaPlayer, starts it, moves the next track into
     * the current slot and reports the track that was current before the swap.
     */
    private void playPreloadedTrack()
    {
        GMLog.d(TAG, "Playing preloaded track");
        m_MediaPlayer.release();
        m_MediaPlayer = m_PreloadedMediaPlayer;
        m_MediaPlayer.start();
        m_PreloadedMediaPlayer = null;
        m_Preloaded = false;
        m_PlayOnPreloadFinish = false;
        ITrack finished_source = m_CurrentAudioSource;
        m_CurrentAudioSource = m_NextAudioSource;
        if (m_AudioSourceCompletionListener != null)
            m_AudioSourceCompletionListener.onAudioSourceComplete(finished_source);
    }

    /**
     * On the end of a MediaPlayer track: starts the preload if it is ready, marks it to start on
     * prepare if it is still loading, or, with no preload, clears the current track and reports
     * completion so the listener can start whatever comes next.
     */
    private void advanceMediaPlayer()
    {
        if (m_PreloadedMediaPlayer != null)
        {
            if (m_Preloaded)
                playPreloadedTrack();
            else
                m_PlayOnPreloadFinish = true;
        }
        else
        {
            ITrack finished_source = m_CurrentAudioSource;
            m_CurrentAudioSource = null;
            if (m_AudioSourceCompletionListener != null)
                m_AudioSourceCompletionListener.onAudioSourceComplete(finished_source);
        }
    }

    /**
     * A null track, a null URI or a missing native engine gives true. When gapless, EQ, crossfade
     * or ReplayGain is on, only MP4-family files without an AAC decoder and MP3 files without an
     * MP3 decoder go to MediaPlayer. With all four off, formats Android decodes at this API level
     * go to MediaPlayer: on API 14 "flac" gives true and "ape" false. Files typed "alac" are never
     * in the Android list, so they stay on the native player.
     */
    public boolean useMediaPlayer(ITrack AudioSource)
    {
        String[] android_formats;

        if (AudioSource != null && AudioSource.getUri() != null)
        {
            if (m_AudioEngine != null && m_AudioEngine.isAudioTrackFound())
            {
                String ext = getAudioFileType(AudioSource.toString());

                if (m_GaplessEnabled || m_EQEnabled || m_CrossfadeEnabled || m_ReplayGainEnabled)
                {
                    if (!m_AudioEngine.isAACDecoderFound() && StringUtil.matchesNoCase(ext, new String[] {"mp4", "m4a", "m4b"}))
                        return true;
                    else if (!m_AudioEngine.isMP3DecoderFound() && StringUtil.matchesNoCase(ext, new String[] {"mp3"}))
                        return true;
                }
                else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        android_formats = new String[] {"mp3", "ogg", "wav", "mp4", "m4a", "m4b", "flac", "aac"};
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                        android_formats = new String[] {"mp3", "ogg", "wav", "mp4", "m4a", "m4b", "flac"};
                    else
                        android_formats = new String[] {"mp3", "ogg", "wav", "mp4", "m4a", "m4b"};
                    if (StringUtil.matchesNoCase(ext, android_formats))
                    {
                        return true;
                    }
                }
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
        return false;
    }

    /**
     * Reloads the current track so setAudioSource picks the backend again, then restores position,
     * play state and the next track.
     */
    private void switchPlayersWhilePlaying()
    {
        try
        {
            // Captured before setAudioSource, which clears m_Prepared and would make
            // getCurrentPosition return 0.
            int cur_pos = getCurrentPosition();
            boolean playing = isPlaying();
            // Kept in locals because setAudioSource calls stop(), which clears both track fields.
            ITrack next_source = m_NextAudioSource;
            ITrack current_source = m_CurrentAudioSource;
            this.setAudioSource(m_CurrentAudioSource);
            prepare();
            if (!isPrepared())
            {
                GMLog.e(TAG, "Error playing file");
                stop();
                if (m_OnPlaybackStoppedListener != null && current_source != null && m_PreparedFailedCount <= 3)
                    m_OnPlaybackStoppedListener.onPlaybackStopped();
            }
            else
            {
                this.seekTo(cur_pos);
                if (playing)
                    this.start();
                // Uses the one-argument overload, so a CUE next track gets its index and chapters
                // again.
                this.setNextAudioSource(next_source);
            }
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
            this.stop();
        }
    }

    /**
     * Pushes the automatic crossfade settings to AudioPlayer; the time is only sent when crossfade
     * is on.
     */
    private void setCrossfadePreferences()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
        boolean auto_crossfade = prefs.getBoolean(PREF_CROSSFADE_AUTO_ENABLED, true);
        int auto_crossfade_time = prefs.getInt(PREF_CROSSFADE_TIME_MS, 1000);
        boolean shuffle_only = prefs.getBoolean(PREF_CROSSFADE_SHUFFLE_ONLY, true);
        boolean no_gapless_crossfade = prefs.getBoolean(PREF_CROSSFADE_NO_GAPLESS, true);
        // Stored as a string; any value other than "0" counts as shuffle being on here.
        int shuffle_mode = Integer.parseInt(prefs.getString("gen_shuffle_mode", "0"));

        if (m_AudioPlayer != null)
        {
            if (m_CrossfadeEnabled && auto_crossfade)
            {
                // Example: shuffle-only on and shuffle mode 1 gives (true, false); shuffle-only on
                // with mode 0 passes the no-gapless setting as the second argument.
                if (shuffle_only && (shuffle_mode != 0))
                    m_AudioPlayer.setCrossfadeEnabled(true, false);
                else // shuffle_only is false or shuffle is off: the no-gapless setting decides
                    m_AudioPlayer.setCrossfadeEnabled(true, no_gapless_crossfade);
                m_AudioPlayer.setCrossfadeTime(auto_crossfade_time);
            }
            else
            {
                m_AudioPlayer.setCrossfadeEnabled(false, false);
            }
        }
    }

    private void setReplayGainPreferences()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
        // Album gain is preferred by default; the enable flag comes from the cached
        // m_ReplayGainEnabled.
        boolean album_gain = prefs.getBoolean(PREF_REPLAYGAIN_PREFER_ALBUMGAIN, true);

        if (m_AudioPlayer != null)
        {
            m_AudioPlayer.setReplayGainEnabled(m_ReplayGainEnabled, album_gain);
        }
    }

    private void setSilenceRemovalPreferences()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
        boolean enabled = prefs.getBoolean(PREF_SILENCE_REMOVAL, false);
        // The stored int is narrowed to short, so values outside the short range wrap: 40000
        // becomes -25536.
        short threshold = (short) prefs.getInt(PREF_SILENCE_THRESHOLD, 512);

        if (m_AudioPlayer != null)
        {
            m_AudioPlayer.setSilenceRemovalEnabled(enabled, threshold);
        }
    }

    public void setDSPEnabled(boolean Enabled)
    {
        if (m_AudioPlayer != null)
            m_AudioPlayer.setDSPEnabled(Enabled);
    }

    /**
     * Calls setAudioSessionId through reflection on API 9 and later; exceptions are logged and the
     * player keeps its default session.
     */
    private void setAudioSessionId(MediaPlayer Player, int SessionID)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            try
            {
                if (m_SetAudioSessionIdMethod == null)
                {
                    if (m_MediaPlayer != null)
                        m_SetAudioSessionIdMethod = m_MediaPlayer.getClass().getMethod("setAudioSessionId", s_SetAudioSessionIdSignature);
                }
                m_SetAudioSessionIdMethod.invoke(Player, SessionID);
            }
            catch (Exception ex)
            {
                GMLog.e(TAG, ex);
            }
        }
    }

    /**
     * Maps the buffer level to a decoder buffer size; the AudioTrack buffer is 60 below API 9 and
     * 40 otherwise. Level 2 on API 9 and later gives (40, 44); levels outside 1 to 5 keep 108.
     */
    private void setBufferSize(AudioPlayer Player)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
        int bufferlevel = Integer.parseInt(prefs.getString(PREF_PLAYBACK_BUFFERSIZE, PREF_PLAYBACK_BUFFERSIZE_DEFAULT));
        int audio_track_buffer = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? 60 : 40;
        int decoder_buffer = 108;

        switch(bufferlevel)
        {
        case 1:
            decoder_buffer = 32;
            break;
        case 2:
            decoder_buffer = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? 64 : 44;
            break;
        case 3:
            decoder_buffer = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? 128 : 108;
            break;
        case 4:
            decoder_buffer = 512;
            break;
        case 5:
            decoder_buffer = 1024;
            break;
        }
        m_AudioPlayer.setBufferSize(audio_track_buffer, decoder_buffer);
    }

    /**
     * Updates the cached field for the changed key and pushes it to AudioPlayer. For the settings
     * that feed useMediaPlayer, it recomputes the current track's backend and switches players
     * only if the choice changed; OpenSL and mono changes switch players whenever the value
     * actually changed.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences Prefs, String Key)
        {
            int playback_priority;
            int decoding_priority;
            int dsp_priority;

            if (Key.equals(PREF_GAPLESS_ENABLED))
            {
                m_GaplessEnabled = Prefs.getBoolean(PREF_GAPLESS_ENABLED, true);
                // The field is updated first, so useMediaPlayer sees the new setting when it is
                // compared with the current backend.
                if (m_CurrentAudioSource != null && (m_UseMediaPlayer != useMediaPlayer(m_CurrentAudioSource)))
                {
                    GMLog.d(TAG, "Gapless = " + m_GaplessEnabled + ", resetting current track");
                    switchPlayersWhilePlaying();
                }
            }
            else if (Key.equals(PREF_PLAYBACK_BUFFERSIZE))
            {
                if (m_AudioPlayer != null)
                    setBufferSize(m_AudioPlayer);
            }
            else if (Key.equals(PREF_DECODING_PRIORITY))
            {
                decoding_priority = Integer.parseInt(Prefs.getString(PREF_DECODING_PRIORITY, PREF_DECODING_PRIORITY_DEFAULT));
                if (m_AudioPlayer != null)
                    m_AudioPlayer.setDecodePriority(decoding_priority);
            }
            else if (Key.equals(PREF_PLAYBACK_PRIORITY))
            {
                playback_priority = Integer.parseInt(Prefs.getString(PREF_PLAYBACK_PRIORITY, PREF_PLAYBACK_PRIORITY_DEFAULT));
                if (m_AudioPlayer != null)
                    m_AudioPlayer.setPlaybackPriority(playback_priority);
            }
            else if (Key.equals(PREF_DSP_PRIORITY))
            {
                dsp_priority = Integer.parseInt(Prefs.getString(PREF_DSP_PRIORITY, PREF_DSP_PRIORITY_DEFAULT));
                if (m_AudioPlayer != null)
                    m_AudioPlayer.setDSPPriority(dsp_priority);
            }
            else if (Key.equals(PREF_PRELOAD_NEXT_TRACK))
            {
                m_PreloadTime = Integer.parseInt(Prefs.getString(PREF_PRELOAD_NEXT_TRACK, PREF_PRELOAD_NEXT_TRACK_DEFAULT));
                if (m_AudioPlayer != null)
                    m_AudioPlayer.setPreloadTime(m_PreloadTime);
            }
            else if (Key.equals("audio_dsp_enabled") || Key.equals("audio_dsp_use_gmmp_eq"))
            {
                m_EQEnabled = Prefs.getBoolean("audio_dsp_enabled", true) && Prefs.getBoolean("audio_dsp_use_gmmp_eq", false);
                if (m_CurrentAudioSource != null && (m_UseMediaPlayer != useMediaPlayer(m_CurrentAudioSource)))
                {
                    GMLog.d(TAG, "EQ = " + m_EQEnabled + ", resetting current track");
                    switchPlayersWhilePlaying();
                }
            }
            else if (Key.equals(PREF_CROSSFADE_ENABLED))
            {
                // The crossfade settings are sent to AudioPlayer before any player switch, so a
                // track moved to the native player starts with them.
                m_CrossfadeEnabled = Prefs.getBoolean(PREF_CROSSFADE_ENABLED, false);
                setCrossfadePreferences();
                if (m_CurrentAudioSource != null && (m_UseMediaPlayer != useMediaPlayer(m_CurrentAudioSource)) )
                {
                    switchPlayersWhilePlaying();
                }
            }
            else if (Key.equals(PREF_CROSSFADE_TIME_MS))
            {
                int crossfade_time = Prefs.getInt(PREF_CROSSFADE_TIME_MS, 1000);
                if (m_AudioPlayer != null)
                {
                    m_AudioPlayer.setCrossfadeTime(crossfade_time);
                }
            }
            else if (Key.equals(PREF_CROSSFADE_AUTO_ENABLED) || Key.equals(PREF_CROSSFADE_SHUFFLE_ONLY) || Key.equals("gen_shuffle_mode") || Key.equals(PREF_CROSSFADE_NO_GAPLESS))
            {
                setCrossfadePreferences();
            }
            else if (Key.equals(PREF_REPLAYGAIN_ENABLED) || Key.equals(PREF_REPLAYGAIN_PREFER_ALBUMGAIN))
            {
                // The prefer-album key also lands here, so the backend check and
                // setReplayGainPreferences both run when only the album preference changes.
                m_ReplayGainEnabled = Prefs.getBoolean(PREF_REPLAYGAIN_ENABLED, false);
                if (m_CurrentAudioSource != null && (m_UseMediaPlayer != useMediaPlayer(m_CurrentAudioSource)))
                {
                    GMLog.d(TAG, "Replaygain = " + m_ReplayGainEnabled + ", resetting current track");
                    switchPlayersWhilePlaying();
                }
                setReplayGainPreferences();
            }
            else if (Key.equals(PREF_ENABLE_OPENSL))
            {
                boolean enabled = Prefs.getBoolean(PREF_ENABLE_OPENSL, false);
                if (m_OpenSLEnabled != enabled)
                {
                    m_OpenSLEnabled = enabled;
                    // API 14 is the same level as ICE_CREAM_SANDWICH used elsewhere in the class.
                    if (m_AudioPlayer != null && Build.VERSION.SDK_INT >= 14)
                    {
                        m_AudioPlayer.setOpenSLEnabled(m_OpenSLEnabled);
                        switchPlayersWhilePlaying();
                    }
                }
            }
            else if (Key.equals(PREF_FORCE_MONO))
            {
                boolean enabled = Prefs.getBoolean(PREF_FORCE_MONO, false);
                if (m_ForceMono != enabled)
                {
                    m_ForceMono = enabled;
                    if (m_AudioPlayer != null)
                    {
                        m_AudioPlayer.setForceMono(m_ForceMono);
                        switchPlayersWhilePlaying();
                    }
                }
            }
            else if (Key.equals(PREF_SILENCE_REMOVAL) || Key.equals(PREF_SILENCE_THRESHOLD))
            {
                setSilenceRemovalPreferences();
            }
            else if (Key.equals(PREF_EXTERNAL_DSP))
            {
                boolean external_dsp = Prefs.getBoolean(PREF_EXTERNAL_DSP, false);
                setAudioEffects(external_dsp);
            }
        }

    };

    /**
     * When the native player finishes a track, this moves the next track into the current slot and
     * picks its backend. If that backend is MediaPlayer, advanceMediaPlayer handles the hand-over;
     * otherwise the completion listener gets the finished track.
     */
    private AudioPlayer.OnPlaybackCompleteListener m_OnAudioPlayerCompletion = new AudioPlayer.OnPlaybackCompleteListener()
    {

        @Override
        public void onPlaybackComplete(AudioPlayer Player)
        {
            Runnable task = new Runnable()
            {

                @Override
                public void run()
                {
                    ITrack finished_source = m_CurrentAudioSource;
                    m_CurrentAudioSource = m_NextAudioSource;
                    m_NextAudioSource = null;
                    // With no next track, m_UseMediaPlayer keeps the value for the finished track.
                    if (m_CurrentAudioSource != null)
                        m_UseMediaPlayer = useMediaPlayer(m_CurrentAudioSource);
                    if (m_UseMediaPlayer)
                        advanceMediaPlayer();
                    else if (m_AudioSourceCompletionListener != null)
                        m_AudioSourceCompletionListener.onAudioSourceComplete(finished_source);
                }

            };

            runTask(task);
        }

    };

    /**
     * A completed crossfade shifts the tracks like a normal completion but fires the transition
     * listener instead of the completion listener.
     */
    private AudioPlayer.OnCrossfadeCompleteListener m_OnCrossfadeCompletion = new AudioPlayer.OnCrossfadeCompleteListener()
    {

        @Override
        public void onCrossfadeComplete(AudioPlayer Player)
        {
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    m_IsCrossfading = false;
                    m_CurrentAudioSource = m_NextAudioSource;
                    m_NextAudioSource = null;
                    if (m_CurrentAudioSource != null)
                        m_UseMediaPlayer = useMediaPlayer(m_CurrentAudioSource);
                    if (m_TransitionCompletionListener != null)
                        m_TransitionCompletionListener.onTransitionComplete();
                }

            };

            runTask(task);
        }

    };

    /**
     * Logs a message for the engine's error code, clears the crossfade flag and notifies the
     * stopped listener; codes without a case keep the unknown-error text, and no player or track
     * state is reset here.
     */
    private AudioPlayer.OnErrorListener m_OnAudioPlayerError = new AudioPlayer.OnErrorListener()
    {

        @Override
        public void onError(final AudioPlayer Player, final int Error)
        {
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    String error_msg = "AudioEngine: Unknown error";

                    m_IsCrossfading = false;
                    switch (Error)
                    {
                    case 7:
                        error_msg = "AudioEngine: Cannot open file";
                        break;
                    case 5:
                        error_msg = "AudioEngine: Decode error";
                        break;
                    case 6:
                        error_msg = "AudioEngine: Error creating audiotrack";
                        break;
                    case 4:
                        error_msg = "AudioEngine: Read error";
                        break;
                    case 10:
                        error_msg = "AudioEngine: Crossfade error";
                        break;
                    }
                    GMLog.e(TAG, error_msg);
                    if (m_OnPlaybackStoppedListener != null)
                        m_OnPlaybackStoppedListener.onPlaybackStopped();
                }
            };

            runTask(task);

        }

    };

    /**
     * Gives the chapter listener the first chance when a next track exists. If it does not handle
     * the change, the chapter end is treated as a track end: the native player is stopped first
     * when the next track needs MediaPlayer, and the completion callback is then called, queuing
     * its own task.
     */
    private AudioPlayer.OnChapterChangedListener m_OnAudioPlayerChapterChanged = new AudioPlayer.OnChapterChangedListener()
    {
        @Override
        public void onChapterChanged(final AudioPlayer Player)
        {
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    boolean complete = false;

                    if (m_NextAudioSource != null && m_OnChapterChangedListener != null)
                        complete = m_OnChapterChangedListener.onChapterChanged(m_CurrentAudioSource, m_NextAudioSource);
                    if (!complete && m_OnAudioPlayerCompletion != null)
                    {
                        if (useMediaPlayer(m_NextAudioSource))
                            m_AudioPlayer.stop();
                        m_OnAudioPlayerCompletion.onPlaybackComplete(Player);
                    }
                }
            };

            runTask(task);
        }
    };

    /**
     * Events from any player other than the active one are ignored, so a swapped-out or preloaded
     * player cannot advance the queue.
     */
    private MediaPlayer.OnCompletionListener m_OnMediaPlayerCompletion = new MediaPlayer.OnCompletionListener()
    {

        @Override
        public void onCompletion(final MediaPlayer Player)
        {
            Runnable task = new Runnable()
            {

                @Override
                public void run()
                {
                    if (Player == m_MediaPlayer)
                    {
                        advanceMediaPlayer();
                    }
                }

            };
            runTask(task);
        }

    };

    /**
     * Returning true tells MediaPlayer the error was handled, so it does not also call the
     * completion listener.
     */
    private MediaPlayer.OnErrorListener m_OnMediaPlayerError = new MediaPlayer.OnErrorListener()
    {

        @Override
        public boolean onError(final MediaPlayer Player, final int Reason, final int Extra)
        {
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    if (Reason == MediaPlayer.MEDIA_ERROR_UNKNOWN)
                    {
                        GMLog.e(TAG, "MediaPlayer error: Reason=MEDIA_ERROR_UNKNOWN, Extra=" + Extra);
                    }
                    else if (Reason == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
                    {
                        GMLog.e(TAG, "MediaPlayer error: Reason=MEDIA_ERROR_SERVER_DIED, Extra=" + Extra);
                    }
                    else
                    {
                        GMLog.e(TAG, "MediaPlayer error: Reason=UNKNOWN, Extra=" + Extra);
                    }
                    // The active player is reset and marked unprepared; a failed preloaded player
                    // is discarded, so advanceMediaPlayer takes the no-preload branch.
                    if (Player == m_MediaPlayer)
                    {
                        m_Prepared = false;
                        m_MediaPlayer.reset();
                        if (m_OnPlaybackStoppedListener != null)
                            m_OnPlaybackStoppedListener.onPlaybackStopped();
                    }
                    else if (Player == m_PreloadedMediaPlayer)
                    {
                        m_PreloadedMediaPlayer.release();
                        m_PreloadedMediaPlayer = null;
                        m_Preloaded = false;
                    }
                }
            };
            runTask(task);
            return true;
        }

    };

    /**
     * Only the preloaded player's prepare matters here: it marks the preload ready and starts it
     * at once if the current track has already ended.
     */
    private MediaPlayer.OnPreparedListener m_OnPreparedListener = new MediaPlayer.OnPreparedListener()
    {

        @Override
        public void onPrepared(final MediaPlayer Player)
        {
            Runnable task = new Runnable()
            {

                @Override
                public void run()
                {
                    if (Player == m_PreloadedMediaPlayer)
                    {
                        m_Preloaded = true;
                        if (m_PlayOnPreloadFinish)
                            playPreloadedTrack();
                    }
                }

            };
            runTask(task);
        }

    };

}
