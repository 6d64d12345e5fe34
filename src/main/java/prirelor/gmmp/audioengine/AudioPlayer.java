package prirelor.gmmp.audioengine;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays a current source and a queued next one, each on its own platform MediaPlayer, all on one
 * audio session (on which AudioEngine's DspManagers put their effects).
 *
 * <p>The next source is prepared ahead (preload time, in seconds before the end) and chained for
 * gapless playback, or faded into over the crossfade time. Positions are in the file: a source
 * may start inside it and carry chapters (the start positions, in ms, of the CUE tracks the file
 * holds); reaching the next chapter either runs on into a queued source that continues the same
 * file (reported by onChapterChanged) or ends the source. ReplayGain and the user volume are
 * applied as player volume (gains above unity are capped at unity), tempo through
 * PlaybackParams, silence removal by decoding the ends of the file (MediaCodecDecoder) to skip
 * its leading and trailing silence.
 *
 * <p>Listeners are called on the player's own thread. Error codes: 4 read error, 5 decode error,
 * 6 cannot create the output, 7 cannot open the file, 10 crossfade error.
 *
 * <p>MediaPlayer offers no down-mix, so setForceMono only records the setting, as do
 * setOpenSLEnabled, setBufferSize and setDSPPriority, which concern a decoder and output this
 * player leaves to the platform.
 */
public class AudioPlayer {
	private static final String TAG = "AudioPlayer";

	public static final int ERROR_READ = 4;
	public static final int ERROR_DECODE = 5;
	public static final int ERROR_AUDIOTRACK = 6;
	public static final int ERROR_OPEN = 7;
	public static final int ERROR_CROSSFADE = 10;

	private static final long TICK_MS = 200;
	private static final long FAST_TICK_MS = 25;
	/** A queued source of the same file that starts this close to the chapter end continues it. */
	private static final int CHAPTER_TOLERANCE_MS = 500;
	/** How much of each end of a file is searched for silence. */
	private static final int SILENCE_SCAN_MS = 30000;

	public interface OnPlaybackCompleteListener {
		void onPlaybackComplete(AudioPlayer Player);
	}

	public interface OnCrossfadeCompleteListener {
		void onCrossfadeComplete(AudioPlayer Player);
	}

	public interface OnErrorListener {
		void onError(AudioPlayer Player, int Error);
	}

	public interface OnChapterChangedListener {
		void onChapterChanged(AudioPlayer Player);
	}

	/** One source and the MediaPlayer that plays it. */
	private static final class Deck {
		final String path;
		final String type;
		int start;
		int[] chapters;
		MediaPlayer player;
		boolean prepared;
		boolean failed;
		/** The source continues the current one in the same file: it needs no player. */
		boolean continuation;
		int duration;
		/** End of the source's chapter in the file, 0 when it plays to the end of the file. */
		int chapterEnd;
		/** Found by the silence scan: where the sound starts and ends, -1 while unknown. */
		volatile int soundStart = -1;
		volatile int soundEnd = -1;
		float gain = 1f;
		String album;
		int trackNo;

		Deck(String Path, String Type, int Start, int[] Chapters) {
			path = Path;
			type = Type;
			start = Math.max(0, Start);
			chapters = Chapters;
		}
	}

	private final Object m_Lock = new Object();
	private final HandlerThread m_Thread;
	private final Handler m_Handler;
	private final ExecutorService m_Scanner;

	private Deck m_Current;
	private Deck m_Next;
	private Deck m_Fading;
	private boolean m_NextChained;
	private boolean m_Playing;
	private boolean m_Released;

	private long m_FadeStart;
	private int m_FadeLength;
	private boolean m_FadeForced;

	private int m_SessionId;
	private float m_LeftVolume = 1f, m_RightVolume = 1f;
	private float m_Tempo = 1f;
	private boolean m_CrossfadeEnabled;
	private boolean m_NoGaplessCrossfade;
	private int m_CrossfadeTime = 1000;
	private int m_PreloadTime = 10;
	private boolean m_ReplayGainEnabled;
	private boolean m_PreferAlbumGain = true;
	private float m_ReplayGainPreamp;
	private boolean m_SilenceRemoval;
	private int m_SilenceThreshold = 512;
	private boolean m_DspEnabled;
	private boolean m_LimiterEnabled = true;
	private boolean m_ForceMono;
	private boolean m_OpenSLEnabled;
	private int m_AudioTrackBuffer, m_DecoderBuffer;
	private int m_DecodePriority = -3, m_DspPriority = -3;

	private OnPlaybackCompleteListener m_OnPlaybackComplete;
	private OnCrossfadeCompleteListener m_OnCrossfadeComplete;
	private OnErrorListener m_OnError;
	private OnChapterChangedListener m_OnChapterChanged;

	/** Listener calls gathered under the lock, made after it is let go. */
	private final List<Runnable> m_Pending = new ArrayList<>();

	private final Runnable m_Tick = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public AudioPlayer() {
		m_Thread = new HandlerThread("AudioPlayer", Process.THREAD_PRIORITY_AUDIO);
		m_Thread.start();
		m_Handler = new Handler(m_Thread.getLooper());
		m_Scanner = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(() -> {
				Process.setThreadPriority(m_DecodePriority);
				r.run();
			}, "AudioPlayer-scan");
			thread.setDaemon(true);
			return thread;
		});
	}

	/* LISTENERS */

	public void setOnPlaybackCompleteListener(OnPlaybackCompleteListener Listener) {
		m_OnPlaybackComplete = Listener;
	}

	public void setOnCrossfadeCompleteListener(OnCrossfadeCompleteListener Listener) {
		m_OnCrossfadeComplete = Listener;
	}

	public void setOnErrorListener(OnErrorListener Listener) {
		m_OnError = Listener;
	}

	public void setOnChapterChangedListener(OnChapterChangedListener Listener) {
		m_OnChapterChanged = Listener;
	}

	private void postPlaybackComplete() {
		m_Pending.add(() -> {
			OnPlaybackCompleteListener listener = m_OnPlaybackComplete;
			if (listener != null) {
				listener.onPlaybackComplete(this);
			}
		});
	}

	private void postCrossfadeComplete() {
		m_Pending.add(() -> {
			OnCrossfadeCompleteListener listener = m_OnCrossfadeComplete;
			if (listener != null) {
				listener.onCrossfadeComplete(this);
			}
		});
	}

	private void postError(int Error) {
		m_Pending.add(() -> {
			OnErrorListener listener = m_OnError;
			if (listener != null) {
				listener.onError(this, Error);
			}
		});
	}

	private void postChapterChanged() {
		m_Pending.add(() -> {
			OnChapterChangedListener listener = m_OnChapterChanged;
			if (listener != null) {
				listener.onChapterChanged(this);
			}
		});
	}

	/** Hands the gathered listener calls to the player thread; call outside the lock. */
	private void flush() {
		List<Runnable> calls;
		synchronized (m_Lock) {
			if (m_Pending.isEmpty()) {
				return;
			}
			calls = new ArrayList<>(m_Pending);
			m_Pending.clear();
		}
		for (Runnable call : calls) {
			m_Handler.post(call);
		}
	}

	/* SOURCES */

	/**
	 * Makes Path the current source, dropping everything that played before (and the queued
	 * source). prepare() must follow.
	 */
	public void setAudioSource(String Path, String Type) {
		synchronized (m_Lock) {
			releaseDeck(m_Fading);
			m_Fading = null;
			releaseDeck(m_Next);
			m_Next = null;
			m_NextChained = false;
			releaseDeck(m_Current);
			m_Playing = false;
			m_Current = Path == null ? null : new Deck(Path, Type, 0, null);
			if (m_Current != null) {
				open(m_Current);
			}
		}
	}

	public void setNextAudioSource(String Path, String Type) {
		setNextAudioSource(Path, Type, 0, null);
	}

	/**
	 * Queues the source that follows the current one; a null path clears the queue. StartMs is
	 * its position in the file and Chapters the file's chapter starts.
	 */
	public void setNextAudioSource(String Path, String Type, int StartMs, int[] Chapters) {
		synchronized (m_Lock) {
			unchainNext();
			releaseDeck(m_Next);
			m_Next = null;
			if (Path != null) {
				m_Next = new Deck(Path, Type, StartMs, Chapters);
				Deck current = m_Current;
				m_Next.continuation = current != null && current.chapterEnd > 0
						&& Path.equals(current.path)
						&& Math.abs(StartMs - current.chapterEnd) <= CHAPTER_TOLERANCE_MS;
				scheduleTick(0);
			}
		}
	}

	public boolean prepare() {
		return prepare(0, null);
	}

	/**
	 * Prepares the current source at StartMs (a position in the file) with the file's chapter
	 * starts. Returns false when the file cannot be opened or decoded.
	 */
	public boolean prepare(int StartMs, int[] Chapters) {
		synchronized (m_Lock) {
			Deck deck = m_Current;
			if (deck == null) {
				return false;
			}
			deck.start = Math.max(0, StartMs);
			deck.chapters = Chapters;
			if (deck.player == null && !deck.failed) {
				open(deck);
			}
			if (!prepareDeck(deck)) {
				return false;
			}
			seekDeck(deck, deck.start);
			applyVolume(deck, 1f);
			return true;
		}
	}

	/** Creates the deck's MediaPlayer on the player's session and gives it the file. */
	private void open(Deck TheDeck) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (m_SessionId > 0) {
				player.setAudioSessionId(m_SessionId);
			}
			player.setDataSource(TheDeck.path);
		} catch (Throwable e) {
			Log.w(TAG, "Cannot open " + TheDeck.path, e);
			player.release();
			TheDeck.failed = true;
			return;
		}
		if (m_SessionId <= 0) {
			setSession(player.getAudioSessionId());
		}
		player.setOnCompletionListener(mp -> onCompletion(mp));
		player.setOnErrorListener((mp, what, extra) -> onPlayerError(mp, what, extra));
		TheDeck.player = player;
	}

	private boolean prepareDeck(Deck TheDeck) {
		if (TheDeck.prepared) {
			return true;
		}
		if (TheDeck.player == null) {
			return false;
		}
		try {
			TheDeck.player.prepare();
		} catch (Throwable e) {
			Log.w(TAG, "Cannot prepare " + TheDeck.path, e);
			releaseDeck(TheDeck);
			TheDeck.failed = true;
			return false;
		}
		TheDeck.prepared = true;
		TheDeck.duration = Math.max(0, TheDeck.player.getDuration());
		TheDeck.chapterEnd = chapterAfter(TheDeck, TheDeck.start);
		readTagInfo(TheDeck);
		if (m_SilenceRemoval) {
			scanSilence(TheDeck);
		}
		return true;
	}

	/** The first chapter start after Position, or 0 when the file has none before its end. */
	private static int chapterAfter(Deck TheDeck, int Position) {
		if (TheDeck.chapters == null) {
			return 0;
		}
		int end = 0;
		for (int chapter : TheDeck.chapters) {
			if (chapter > Position && (end == 0 || chapter < end)
					&& (TheDeck.duration <= 0 || chapter < TheDeck.duration)) {
				end = chapter;
			}
		}
		return end;
	}

	private void readTagInfo(Deck TheDeck) {
		TheDeck.gain = 1f;
		if (!m_ReplayGainEnabled && !(m_CrossfadeEnabled && m_NoGaplessCrossfade)) {
			return;
		}
		Tag tag = new Tag(TheDeck.path);
		TheDeck.album = tag.getAlbum();
		TheDeck.trackNo = tag.getTrackNo();
		if (m_ReplayGainEnabled) {
			float gain = tag.getReplayGain(m_PreferAlbumGain);
			float peak = tag.getReplayGainPeak(m_PreferAlbumGain);
			double linear = Float.isNaN(gain) ? 1.0 : Math.pow(10.0, (gain + m_ReplayGainPreamp) / 20.0);
			if (!Float.isNaN(peak) && peak > 0f && linear * peak > 1.0) {
				linear = 1.0 / peak;
			}
			TheDeck.gain = (float) Math.max(0.0, Math.min(1.0, linear));
		}
	}

	private void seekDeck(Deck TheDeck, int Position) {
		int target = Position;
		if (m_SilenceRemoval && target == 0 && TheDeck.soundStart > 0) {
			target = TheDeck.soundStart;
		}
		if (target > 0) {
			try {
				TheDeck.player.seekTo(target);
			} catch (Throwable e) {
				Log.w(TAG, "Cannot seek " + TheDeck.path, e);
			}
		}
	}

	private void releaseDeck(Deck TheDeck) {
		if (TheDeck == null || TheDeck.player == null) {
			return;
		}
		try {
			TheDeck.player.release();
		} catch (Throwable e) {
		}
		TheDeck.player = null;
		TheDeck.prepared = false;
	}

	/* TRANSPORT */

	public void start() {
		synchronized (m_Lock) {
			Deck deck = m_Current;
			if (deck == null || !deck.prepared || deck.player == null) {
				return;
			}
			try {
				deck.player.start();
				applyTempo(deck.player);
				if (m_Fading != null && m_Fading.player != null) {
					m_Fading.player.start();
				}
				m_Playing = true;
			} catch (Throwable e) {
				Log.w(TAG, "Cannot start " + deck.path, e);
				postError(ERROR_AUDIOTRACK);
			}
			scheduleTick(0);
		}
		flush();
	}

	/** A pause ends a crossfade at once. */
	public void pause() {
		synchronized (m_Lock) {
			finishFade();
			if (m_Current != null && m_Current.player != null && m_Playing) {
				try {
					m_Current.player.pause();
				} catch (Throwable e) {
				}
			}
			m_Playing = false;
			m_Handler.removeCallbacks(m_Tick);
		}
		flush();
	}

	/**
	 * Stops and lets go of every player; the queued source is dropped. prepare() opens the
	 * current source again.
	 */
	public void stop() {
		synchronized (m_Lock) {
			m_Handler.removeCallbacks(m_Tick);
			releaseDeck(m_Fading);
			m_Fading = null;
			releaseDeck(m_Next);
			m_Next = null;
			m_NextChained = false;
			if (m_Current != null) {
				releaseDeck(m_Current);
				m_Current = new Deck(m_Current.path, m_Current.type, m_Current.start, m_Current.chapters);
			}
			m_Playing = false;
		}
	}

	public void release() {
		synchronized (m_Lock) {
			stop();
			m_Current = null;
			m_Released = true;
			if (m_SessionId > 0) {
				AudioEngine.closeSession(m_SessionId);
			}
		}
		m_Scanner.shutdownNow();
		m_Thread.quitSafely();
	}

	public boolean isPlaying() {
		synchronized (m_Lock) {
			return m_Playing;
		}
	}

	/** Position in the file, in seconds. */
	public double getCurrentPosition() {
		synchronized (m_Lock) {
			Deck deck = m_Current;
			if (deck == null || !deck.prepared || deck.player == null) {
				return 0.0;
			}
			try {
				return deck.player.getCurrentPosition() / 1000.0;
			} catch (Throwable e) {
				return 0.0;
			}
		}
	}

	/** Length of the file, in seconds. */
	public double getDuration() {
		synchronized (m_Lock) {
			Deck deck = m_Current;
			return deck == null || !deck.prepared ? 0.0 : deck.duration / 1000.0;
		}
	}

	/** Position in the file, in ms. A seek ends a crossfade at once. */
	public void seekTo(int Position) {
		synchronized (m_Lock) {
			finishFade();
			Deck deck = m_Current;
			if (deck == null || !deck.prepared || deck.player == null) {
				return;
			}
			try {
				deck.player.seekTo(Math.max(0, Position));
			} catch (Throwable e) {
				Log.w(TAG, "Cannot seek", e);
			}
			if (deck.chapters != null) {
				deck.chapterEnd = chapterAfter(deck, Position);
			}
			scheduleTick(0);
		}
		flush();
	}

	public void setVolume(float Left, float Right) {
		synchronized (m_Lock) {
			m_LeftVolume = Left;
			m_RightVolume = Right;
			updateVolumes();
		}
	}

	/** Speed with unchanged pitch; 1 is normal. */
	public void setTempo(float Tempo) {
		synchronized (m_Lock) {
			m_Tempo = Tempo > 0f ? Tempo : 1f;
			if (m_Playing && m_Current != null && m_Current.player != null) {
				applyTempo(m_Current.player);
			}
		}
	}

	public void setTempo(double Tempo) {
		setTempo((float) Tempo);
	}

	/** Only on a playing player: a speed given to a paused one starts it. */
	private void applyTempo(MediaPlayer Player) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		try {
			Player.setPlaybackParams(new PlaybackParams().setSpeed(m_Tempo).setPitch(1f));
		} catch (Throwable e) {
			Log.w(TAG, "Cannot set tempo " + m_Tempo, e);
		}
	}

	/* SETTINGS */

	/**
	 * The session id the players use (and the DSP effects sit on); 0 or less lets the first
	 * player pick one.
	 */
	public void setAudioSessionId(int SessionId) {
		synchronized (m_Lock) {
			if (SessionId > 0) {
				setSession(SessionId);
			}
		}
	}

	private void setSession(int SessionId) {
		if (SessionId == m_SessionId || SessionId <= 0) {
			return;
		}
		if (m_SessionId > 0) {
			AudioEngine.closeSession(m_SessionId);
		}
		m_SessionId = SessionId;
		AudioEngine.setSession(m_SessionId, m_DspEnabled, m_LimiterEnabled);
	}

	/** Switches the DSP effects (DspManager) of this player's session. */
	public void setDSPEnabled(boolean Enabled) {
		synchronized (m_Lock) {
			m_DspEnabled = Enabled;
			if (m_SessionId > 0) {
				AudioEngine.setSession(m_SessionId, m_DspEnabled, m_LimiterEnabled);
			}
		}
	}

	/** This player's switch for the DSP limiter. */
	public void setLimiterEnabled(boolean Enabled) {
		synchronized (m_Lock) {
			m_LimiterEnabled = Enabled;
			if (m_SessionId > 0) {
				AudioEngine.setSession(m_SessionId, m_DspEnabled, m_LimiterEnabled);
			}
		}
	}

	/**
	 * With Enabled, each change of source fades over the crossfade time; with NoGaplessCrossfade
	 * as well, a source that continues the album (same album, next track number) follows gapless
	 * instead.
	 */
	public void setCrossfadeEnabled(boolean Enabled, boolean NoGaplessCrossfade) {
		synchronized (m_Lock) {
			m_CrossfadeEnabled = Enabled;
			m_NoGaplessCrossfade = NoGaplessCrossfade;
			unchainNext();
			scheduleTick(0);
		}
	}

	/** In ms. */
	public void setCrossfadeTime(int TimeMs) {
		synchronized (m_Lock) {
			m_CrossfadeTime = Math.max(0, TimeMs);
		}
	}

	/** In seconds before the end of the current source; Integer.MAX_VALUE prepares at once. */
	public void setPreloadTime(int Seconds) {
		synchronized (m_Lock) {
			m_PreloadTime = Math.max(0, Seconds);
			scheduleTick(0);
		}
	}

	public void setReplayGainEnabled(boolean Enabled, boolean PreferAlbumGain) {
		setReplayGainEnabled(Enabled, PreferAlbumGain, m_ReplayGainPreamp);
	}

	/** PreampDb is added to the file's gain. */
	public void setReplayGainEnabled(boolean Enabled, boolean PreferAlbumGain, float PreampDb) {
		synchronized (m_Lock) {
			m_ReplayGainEnabled = Enabled;
			m_PreferAlbumGain = PreferAlbumGain;
			m_ReplayGainPreamp = PreampDb;
			for (Deck deck : new Deck[] {m_Current, m_Next}) {
				if (deck != null && deck.prepared) {
					readTagInfo(deck);
				}
			}
			updateVolumes();
		}
	}

	/**
	 * Threshold is the sample level (of 32767) under which sound counts as silence.
	 */
	public void setSilenceRemovalEnabled(boolean Enabled, short Threshold) {
		synchronized (m_Lock) {
			m_SilenceRemoval = Enabled;
			m_SilenceThreshold = Math.abs((int) Threshold);
			if (Enabled) {
				for (Deck deck : new Deck[] {m_Current, m_Next}) {
					if (deck != null && deck.prepared && deck.soundEnd < 0) {
						scanSilence(deck);
					}
				}
			}
			unchainNext();
			scheduleTick(0);
		}
	}

	/** Recorded only: MediaPlayer offers no down-mix. */
	public void setForceMono(boolean ForceMono) {
		m_ForceMono = ForceMono;
	}

	/** Recorded only: the platform picks the output path. */
	public void setOpenSLEnabled(boolean Enabled) {
		m_OpenSLEnabled = Enabled;
	}

	/** Recorded only: MediaPlayer sizes its own buffers. */
	public void setBufferSize(int AudioTrackBuffer, int DecoderBuffer) {
		m_AudioTrackBuffer = AudioTrackBuffer;
		m_DecoderBuffer = DecoderBuffer;
	}

	/** Nice value of the silence scan, which decodes. */
	public void setDecodePriority(int Priority) {
		m_DecodePriority = Priority;
	}

	/** Nice value of the player's thread (its transitions and fades). */
	public void setPlaybackPriority(int Priority) {
		try {
			Process.setThreadPriority(m_Thread.getThreadId(), Priority);
		} catch (Throwable e) {
			Log.w(TAG, "Cannot set playback priority " + Priority, e);
		}
	}

	/** Recorded only: the effects run in the platform's audio server. */
	public void setDSPPriority(int Priority) {
		m_DspPriority = Priority;
	}

	/* CROSSFADE */

	/**
	 * Fades from the current source into the queued one over TimeMs (out to silence when none is
	 * queued); onCrossfadeComplete follows the fade.
	 */
	public void forceCrossfade(int TimeMs) {
		synchronized (m_Lock) {
			if (m_Current == null || !m_Current.prepared) {
				return;
			}
			finishFade();
			startFade(Math.max(0, TimeMs), true);
		}
		flush();
	}

	/**
	 * The queued source becomes the current one and plays from silence while the old one fades
	 * out. An automatic fade reports onPlaybackComplete at once, a forced one onCrossfadeComplete
	 * at its end.
	 */
	private void startFade(int TimeMs, boolean Forced) {
		unchainNext();
		Deck next = m_Next;
		m_Next = null;
		if (next != null) {
			if (next.continuation) {
				next.continuation = false;
			}
			if (next.player == null && !next.failed) {
				open(next);
			}
			if (!prepareDeck(next)) {
				postError(ERROR_CROSSFADE);
				next = null;
			} else {
				seekDeck(next, next.start);
			}
		}
		m_Fading = m_Current;
		m_Current = next;
		m_FadeStart = SystemClock.uptimeMillis();
		m_FadeLength = TimeMs;
		m_FadeForced = Forced;
		if (next != null) {
			applyVolume(next, 0f);
			if (m_Playing) {
				try {
					next.player.start();
					applyTempo(next.player);
				} catch (Throwable e) {
					postError(ERROR_CROSSFADE);
				}
			}
		}
		if (!Forced) {
			postPlaybackComplete();
		}
		updateFade();
		scheduleTick(0);
	}

	/** Sets the fade volumes; ends the fade when its time is up. */
	private void updateFade() {
		if (m_Fading == null) {
			return;
		}
		float done = m_FadeLength <= 0 ? 1f
				: Math.min(1f, (SystemClock.uptimeMillis() - m_FadeStart) / (float) m_FadeLength);
		if (done >= 1f || !m_Playing) {
			finishFade();
			return;
		}
		// Equal power: the loudness stays level through the fade.
		applyVolume(m_Fading, (float) Math.cos(done * Math.PI / 2));
		if (m_Current != null) {
			applyVolume(m_Current, (float) Math.sin(done * Math.PI / 2));
		}
	}

	private void finishFade() {
		if (m_Fading == null) {
			return;
		}
		releaseDeck(m_Fading);
		m_Fading = null;
		if (m_Current != null) {
			applyVolume(m_Current, 1f);
		} else {
			m_Playing = false;
		}
		if (m_FadeForced) {
			postCrossfadeComplete();
		}
	}

	/* VOLUME */

	private void updateVolumes() {
		if (m_Fading != null) {
			updateFade();
		} else if (m_Current != null) {
			applyVolume(m_Current, 1f);
		}
		if (m_Next != null && m_NextChained) {
			applyVolume(m_Next, 1f);
		}
	}

	private void applyVolume(Deck TheDeck, float Fade) {
		if (TheDeck.player == null) {
			return;
		}
		float gain = TheDeck.gain * Fade;
		try {
			TheDeck.player.setVolume(m_LeftVolume * gain, m_RightVolume * gain);
		} catch (Throwable e) {
		}
	}

	/* TRANSITIONS */

	private void scheduleTick(long DelayMs) {
		if (m_Released) {
			return;
		}
		m_Handler.removeCallbacks(m_Tick);
		m_Handler.postDelayed(m_Tick, DelayMs);
	}

	/**
	 * Runs while playing: preloads and chains the queued source, starts automatic fades, and
	 * handles chapter ends and trimmed silence.
	 */
	private void tick() {
		synchronized (m_Lock) {
			if (m_Released || !m_Playing) {
				return;
			}
			updateFade();
			Deck deck = m_Current;
			if (deck == null || !deck.prepared || deck.player == null) {
				if (m_Fading != null) {
					scheduleTick(FAST_TICK_MS);
				}
				flushLater();
				return;
			}
			int position;
			try {
				position = deck.player.getCurrentPosition();
			} catch (Throwable e) {
				return;
			}
			int end = effectiveEnd(deck);
			int remaining = end - position;
			Deck next = m_Next;
			if (next != null && !next.continuation && !next.prepared && !next.failed
					&& (m_PreloadTime == Integer.MAX_VALUE
						|| remaining <= m_PreloadTime * 1000L + m_CrossfadeTime)) {
				if (next.player == null) {
					open(next);
				}
				if (prepareDeck(next)) {
					seekDeck(next, next.start);
				}
			}
			boolean early_end = end < deck.duration - 50;
			if (m_Fading == null && next != null && !next.continuation && fades(deck, next)
					&& remaining <= m_CrossfadeTime) {
				startFade(Math.max(0, remaining), false);
			} else if (position >= end && early_end) {
				endEarly(deck, position);
			} else if (next != null && next.prepared && !m_NextChained && !early_end
					&& m_Fading == null && !fades(deck, next)) {
				chainNext();
			}
			long delay = m_Fading != null || remaining < 2 * TICK_MS ? FAST_TICK_MS : TICK_MS;
			scheduleTick(delay);
		}
		flush();
	}

	private void flushLater() {
		m_Handler.post(this::flush);
	}

	/** End of the current source: its chapter's end, or where its trailing silence starts. */
	private int effectiveEnd(Deck TheDeck) {
		int end = TheDeck.duration;
		if (TheDeck.chapterEnd > 0) {
			end = Math.min(end, TheDeck.chapterEnd);
		} else if (m_SilenceRemoval && TheDeck.soundEnd > 0) {
			end = Math.min(end, TheDeck.soundEnd);
		}
		return end;
	}

	/** Whether the change from Current to Next fades. */
	private boolean fades(Deck Current, Deck Next) {
		if (!m_CrossfadeEnabled || m_CrossfadeTime <= 0) {
			return false;
		}
		if (m_NoGaplessCrossfade && Current.album != null && Next.album != null) {
			boolean same_album = !Current.album.isEmpty()
					&& Current.album.toLowerCase(Locale.ROOT).equals(Next.album.toLowerCase(Locale.ROOT));
			return !(same_album && Next.trackNo == Current.trackNo + 1);
		}
		return true;
	}

	/** The source ends before its file: at a chapter, or at trailing silence. */
	private void endEarly(Deck TheDeck, int Position) {
		Deck next = m_Next;
		if (next != null && next.continuation) {
			// The next CUE track of the same file: it plays on.
			TheDeck.start = next.start;
			TheDeck.chapters = next.chapters != null ? next.chapters : TheDeck.chapters;
			TheDeck.chapterEnd = chapterAfter(TheDeck, Math.max(Position, next.start));
			m_Next = null;
			postChapterChanged();
		} else if (next != null) {
			switchToNext();
		} else if (TheDeck.chapterEnd > 0 && Position >= TheDeck.chapterEnd) {
			TheDeck.chapterEnd = chapterAfter(TheDeck, Position);
			postChapterChanged();
		} else {
			try {
				TheDeck.player.pause();
			} catch (Throwable e) {
			}
			m_Playing = false;
			postPlaybackComplete();
		}
	}

	/** Stops the current source and starts the queued one straight away. */
	private void switchToNext() {
		unchainNext();
		Deck old = m_Current;
		Deck next = m_Next;
		m_Next = null;
		if (next.player == null && !next.failed) {
			open(next);
		}
		if (!prepareDeck(next)) {
			releaseDeck(old);
			m_Current = next;
			m_Playing = false;
			postError(ERROR_OPEN);
			return;
		}
		seekDeck(next, next.start);
		applyVolume(next, 1f);
		releaseDeck(old);
		m_Current = next;
		try {
			next.player.start();
			applyTempo(next.player);
		} catch (Throwable e) {
			m_Playing = false;
			postError(ERROR_AUDIOTRACK);
			return;
		}
		postPlaybackComplete();
	}

	/** Gapless: the platform starts the queued player when the current one ends. */
	private void chainNext() {
		try {
			applyVolume(m_Next, 1f);
			m_Current.player.setNextMediaPlayer(m_Next.player);
			m_NextChained = true;
		} catch (Throwable e) {
			Log.w(TAG, "Cannot chain the next source", e);
		}
	}

	private void unchainNext() {
		if (m_NextChained && m_Current != null && m_Current.player != null) {
			try {
				m_Current.player.setNextMediaPlayer(null);
			} catch (Throwable e) {
			}
		}
		m_NextChained = false;
	}

	/* PLAYER CALLBACKS */

	private void onCompletion(MediaPlayer Player) {
		synchronized (m_Lock) {
			if (m_Fading != null && m_Fading.player == Player) {
				finishFade();
			} else if (m_Current != null && m_Current.player == Player) {
				Deck next = m_Next;
				if (next != null && next.continuation) {
					next.continuation = false;
				}
				if (next != null && m_NextChained) {
					m_NextChained = false;
					m_Next = null;
					releaseDeck(m_Current);
					m_Current = next;
					try {
						// The platform has started it already; elsewhere it is started here.
						if (!next.player.isPlaying()) {
							next.player.start();
						}
						applyTempo(next.player);
					} catch (Throwable e) {
						m_Playing = false;
						postError(ERROR_AUDIOTRACK);
					}
					postPlaybackComplete();
				} else if (next != null) {
					switchToNext();
				} else {
					m_Playing = false;
					postPlaybackComplete();
				}
				scheduleTick(0);
			}
		}
		flush();
	}

	private boolean onPlayerError(MediaPlayer Player, int What, int Extra) {
		synchronized (m_Lock) {
			Log.w(TAG, "MediaPlayer error " + What + "/" + Extra);
			if (m_Next != null && m_Next.player == Player) {
				releaseDeck(m_Next);
				m_NextChained = false;
				m_Next.failed = true;
			} else if (m_Fading != null && m_Fading.player == Player) {
				finishFade();
			} else if (m_Current != null && m_Current.player == Player) {
				releaseDeck(m_Current);
				m_Current.failed = true;
				m_Playing = false;
				postError(Extra == MediaPlayer.MEDIA_ERROR_IO ? ERROR_READ : ERROR_DECODE);
			}
		}
		flush();
		return true;
	}

	/* SILENCE */

	/**
	 * Decodes up to SILENCE_SCAN_MS of each end of the file, off the player's thread, to find
	 * where the sound starts and ends. Files the platform cannot decode keep their silence.
	 */
	private void scanSilence(Deck TheDeck) {
		final int threshold = m_SilenceThreshold;
		try {
			m_Scanner.execute(() -> {
				int[] bounds = findSound(TheDeck.path, threshold);
				TheDeck.soundStart = bounds[0];
				TheDeck.soundEnd = bounds[1];
				synchronized (m_Lock) {
					if (m_Current == TheDeck && TheDeck.prepared && TheDeck.player != null && !m_Playing
							&& TheDeck.start == 0 && TheDeck.soundStart > 0) {
						seekDeck(TheDeck, 0);
					}
				}
			});
		} catch (Throwable e) {
			// Released.
		}
	}

	/** Start and end (ms) of the sound, 0 and -1 when not found. */
	static int[] findSound(String Path, int Threshold) {
		int start = 0;
		int end = -1;
		MediaCodecDecoder decoder = new MediaCodecDecoder();
		try {
			if (decoder.open(Path, 0, 0, 0) != 0) {
				return new int[] {0, -1};
			}
			int rate = decoder.getSampleRate();
			int channels = Math.max(1, decoder.getChannelCount());
			long duration = decoder.getDuration();
			if (rate <= 0) {
				return new int[] {0, -1};
			}
			long frames = 0;
			byte[] pcm;
			scan:
			while (frames * 1000L / rate < SILENCE_SCAN_MS && (pcm = decoder.decode()) != null) {
				for (int i = 0; i + 1 < pcm.length; i += 2 * channels, frames++) {
					for (int c = 0; c < channels && i + 2 * c + 1 < pcm.length; c++) {
						if (Math.abs((short) ((pcm[i + 2 * c] & 0xff) | (pcm[i + 2 * c + 1] << 8))) > Threshold) {
							break scan;
						}
					}
				}
			}
			start = (int) (frames * 1000L / rate);
			decoder.destroy();
			decoder = new MediaCodecDecoder();
			if (duration > 0 && decoder.open(Path, 0, 0, 0) == 0) {
				long from = Math.max(0, duration - SILENCE_SCAN_MS);
				decoder.seek(from);
				long count = 0;
				long last_loud = -1;
				while ((pcm = decoder.decode()) != null) {
					for (int i = 0; i + 1 < pcm.length; i += 2 * channels, count++) {
						for (int c = 0; c < channels && i + 2 * c + 1 < pcm.length; c++) {
							if (Math.abs((short) ((pcm[i + 2 * c] & 0xff) | (pcm[i + 2 * c + 1] << 8))) > Threshold) {
								last_loud = count;
								break;
							}
						}
					}
				}
				if (last_loud >= 0) {
					end = (int) (from + (last_loud + 1) * 1000L / rate);
				}
			}
		} catch (Throwable e) {
			Log.w(TAG, "Cannot scan " + Path + " for silence", e);
		} finally {
			decoder.destroy();
		}
		return new int[] {start, end};
	}
}
