package prirelor.gmmp.audioengine;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide side of the audio engine: what the device can decode, and the audio sessions
 * of the AudioPlayers, on which every live DspManager puts its effects.
 *
 * <p>Nothing native is loaded: AudioPlayer plays through the platform MediaPlayer, so the engine
 * is always there and an AudioTrack always found. The decoder checks ask the platform codec list.
 */
public final class AudioEngine {
	private static AudioEngine sm_Instance;

	/** Open sessions, each with its flags: DSP on, limiter on. */
	private static final Map<Integer, boolean[]> sm_Sessions = new LinkedHashMap<>();
	private static final List<DspManager> sm_DspManagers = new CopyOnWriteArrayList<>();

	private final boolean m_MP3DecoderFound;
	private final boolean m_AACDecoderFound;

	private AudioEngine() {
		m_MP3DecoderFound = hasDecoder("audio/mpeg");
		m_AACDecoderFound = hasDecoder("audio/mp4a-latm");
	}

	/**
	 * Builds the engine; it needs nothing from the context.
	 */
	public static synchronized void setup(Context TheContext) {
		getInstance();
	}

	public static synchronized AudioEngine getInstance() {
		if (sm_Instance == null) {
			sm_Instance = new AudioEngine();
		}
		return sm_Instance;
	}

	/**
	 * Drops the engine and takes every DSP effect off the sessions. DspManagers stay registered
	 * until released, and put their effects back when a player opens a session again.
	 */
	public static void shutdown() {
		Integer[] sessions;
		synchronized (AudioEngine.class) {
			sm_Instance = null;
			sessions = sm_Sessions.keySet().toArray(new Integer[0]);
			sm_Sessions.clear();
		}
		for (Integer session : sessions) {
			for (DspManager dsp : sm_DspManagers) {
				dsp.detach(session);
			}
		}
	}

	public boolean isAudioTrackFound() {
		return true;
	}

	public boolean isMP3DecoderFound() {
		return m_MP3DecoderFound;
	}

	public boolean isAACDecoderFound() {
		return m_AACDecoderFound;
	}

	private static boolean hasDecoder(String Mime) {
		try {
			for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
				if (info.isEncoder()) {
					continue;
				}
				for (String type : info.getSupportedTypes()) {
					if (type.equalsIgnoreCase(Mime)) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	/* SESSIONS AND DSP */

	static void addDspManager(DspManager Dsp) {
		sm_DspManagers.add(Dsp);
		for (Map.Entry<Integer, boolean[]> session : sessions().entrySet()) {
			Dsp.attach(session.getKey(), session.getValue()[0], session.getValue()[1]);
		}
	}

	static void removeDspManager(DspManager Dsp) {
		sm_DspManagers.remove(Dsp);
	}

	private static synchronized Map<Integer, boolean[]> sessions() {
		Map<Integer, boolean[]> copy = new LinkedHashMap<>();
		for (Map.Entry<Integer, boolean[]> session : sm_Sessions.entrySet()) {
			copy.put(session.getKey(), session.getValue().clone());
		}
		return copy;
	}

	/**
	 * Opens (or updates) a player's session: the DSP effects are attached, switched on or off.
	 */
	static void setSession(int Session, boolean DspEnabled, boolean LimiterEnabled) {
		synchronized (AudioEngine.class) {
			sm_Sessions.put(Session, new boolean[] {DspEnabled, LimiterEnabled});
		}
		for (DspManager dsp : sm_DspManagers) {
			dsp.attach(Session, DspEnabled, LimiterEnabled);
		}
	}

	static void closeSession(int Session) {
		synchronized (AudioEngine.class) {
			sm_Sessions.remove(Session);
		}
		for (DspManager dsp : sm_DspManagers) {
			dsp.detach(Session);
		}
	}
}
