package prirelor.gmmp.audioengine;

import android.media.audiofx.DynamicsProcessing;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's own equalizer: any number of bands spread over the audible range, a preamp,
 * left/right balance and a limiter. It is carried out by the platform's DynamicsProcessing effect
 * (API 28) on the session of every AudioPlayer (AudioEngine lists them): the bands are its pre-EQ,
 * the preamp and balance its input gains, the limiter its limiter. Gains are in dB, balance runs
 * from -1 (left only) to 1 (right only), and band indexes start at 0. The settings are kept
 * whether or not an effect could be made.
 */
public class DspManager {
	private static final String TAG = "DspManager";

	private static final double MIN_FREQUENCY = 20.0;
	private static final double MAX_FREQUENCY = 20000.0;
	private static final int MAX_BANDS = 32;
	/** Level the limiter holds the output under, in dBFS. */
	private static final float LIMITER_THRESHOLD = -0.5f;
	private static final float LIMITER_RATIO = 10f;
	/** Lowest input gain used for a muted channel. */
	private static final double MIN_GAIN = -80.0;

	private double[] m_BandGains = new double[5];
	private double m_Preamp;
	private double m_Balance;
	private boolean m_LimiterEnabled = true;
	private int m_AttackMS = 0;
	private int m_ReleaseMS = 500;
	private boolean m_Released;

	/** The effect on each session, with the flags it was made for. */
	private final Map<Integer, DynamicsProcessing> m_Effects = new HashMap<>();
	private final Map<Integer, boolean[]> m_SessionFlags = new HashMap<>();

	public DspManager() {
		AudioEngine.addDspManager(this);
	}

	/**
	 * Centre frequency of a band counted from 1, the bands spread evenly on a log scale from
	 * 20 Hz to 20 kHz. For example band 1 of 10 is 28 Hz and band 10 of 10 is 14.2 kHz.
	 */
	public static double calculateCenterFrequency(int Band, int Bands) {
		if (Bands <= 0) {
			return 0.0;
		}
		return MIN_FREQUENCY * Math.pow(MAX_FREQUENCY / MIN_FREQUENCY, (Band - 0.5) / Bands);
	}

	/** Upper edge of a band counted from 1: the cutoff DynamicsProcessing takes. */
	private static float bandCutoff(int Band, int Bands) {
		return (float) (MIN_FREQUENCY * Math.pow(MAX_FREQUENCY / MIN_FREQUENCY, (double) Band / Bands));
	}

	/**
	 * Builds a flat equalizer of Bands bands (at most 32). The filter family and order, sample
	 * rate and channel count are not needed: the platform effect picks its own filters and
	 * follows the stream.
	 */
	public synchronized void setEqualizer(int FilterFamily, int Bands, int SampleRate, int ChannelCount, int Order) {
		m_BandGains = new double[Math.max(1, Math.min(MAX_BANDS, Bands))];
		rebuildAll();
	}

	public synchronized void setBandGain(int BandIndex, double GainDb) {
		if (BandIndex < 0 || BandIndex >= m_BandGains.length) {
			return;
		}
		m_BandGains[BandIndex] = GainDb;
		for (DynamicsProcessing effect : m_Effects.values()) {
			try {
				effect.setPreEqBandAllChannelsTo(BandIndex, band(BandIndex));
			} catch (Throwable e) {
				Log.w(TAG, "Cannot set band " + BandIndex, e);
			}
		}
	}

	public synchronized double getBandGain(int BandIndex) {
		return BandIndex >= 0 && BandIndex < m_BandGains.length ? m_BandGains[BandIndex] : 0.0;
	}

	/** Centre frequency in Hz of a band counted from 0. */
	public synchronized double getBandFreq(int BandIndex) {
		return calculateCenterFrequency(BandIndex + 1, m_BandGains.length);
	}

	public synchronized void setPreampGain(double GainDb) {
		m_Preamp = GainDb;
		applyInputGains();
	}

	public synchronized double getPreampGain() {
		return m_Preamp;
	}

	public synchronized void setBalance(double Balance) {
		m_Balance = Math.max(-1.0, Math.min(1.0, Balance));
		applyInputGains();
	}

	public synchronized double getBalance() {
		return m_Balance;
	}

	/** Flat bands, no preamp, centred balance. */
	public synchronized void reset() {
		m_BandGains = new double[m_BandGains.length];
		m_Preamp = 0.0;
		m_Balance = 0.0;
		rebuildAll();
	}

	public synchronized void setLimiterEnabled(boolean Enabled) {
		m_LimiterEnabled = Enabled;
		applyLimiters();
	}

	public synchronized void setLimiterParams(int AttackMS, int ReleaseMS) {
		m_AttackMS = Math.max(0, AttackMS);
		m_ReleaseMS = Math.max(1, ReleaseMS);
		applyLimiters();
	}

	/**
	 * Takes the effects off every session; the manager does nothing afterwards.
	 */
	public void release() {
		AudioEngine.removeDspManager(this);
		synchronized (this) {
			m_Released = true;
			for (DynamicsProcessing effect : m_Effects.values()) {
				effect.release();
			}
			m_Effects.clear();
			m_SessionFlags.clear();
		}
	}

	/* SESSIONS (called by AudioEngine) */

	/**
	 * Puts the effect on a session, or updates its switches: the whole effect follows DspEnabled,
	 * the limiter follows both LimiterEnabled (the player's switch) and this manager's.
	 */
	synchronized void attach(int Session, boolean DspEnabled, boolean LimiterEnabled) {
		if (m_Released || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return;
		}
		m_SessionFlags.put(Session, new boolean[] {DspEnabled, LimiterEnabled});
		DynamicsProcessing effect = m_Effects.get(Session);
		if (effect == null) {
			effect = create(Session);
			if (effect == null) {
				return;
			}
			m_Effects.put(Session, effect);
		}
		try {
			effect.setLimiterAllChannelsTo(limiter(Session));
			effect.setEnabled(DspEnabled);
		} catch (Throwable e) {
			Log.w(TAG, "Cannot switch the effect of session " + Session, e);
		}
	}

	synchronized void detach(int Session) {
		m_SessionFlags.remove(Session);
		DynamicsProcessing effect = m_Effects.remove(Session);
		if (effect != null) {
			effect.release();
		}
	}

	private DynamicsProcessing create(int Session) {
		int bands = m_BandGains.length;
		try {
			DynamicsProcessing.Eq eq = new DynamicsProcessing.Eq(true, true, bands);
			for (int i = 0; i < bands; i++) {
				eq.setBand(i, band(i));
			}
			DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
					DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2,
					true, bands, false, 0, false, 0, true)
					.setPreEqAllChannelsTo(eq)
					.setLimiterAllChannelsTo(limiter(Session))
					.setInputGainByChannelIndex(0, inputGain(0))
					.setInputGainByChannelIndex(1, inputGain(1))
					.build();
			DynamicsProcessing effect = new DynamicsProcessing(0, Session, config);
			boolean[] flags = m_SessionFlags.get(Session);
			effect.setEnabled(flags != null && flags[0]);
			return effect;
		} catch (Throwable e) {
			Log.w(TAG, "Cannot create the effect on session " + Session, e);
			return null;
		}
	}

	/** A band count change needs new effects. */
	private void rebuildAll() {
		for (Integer session : m_Effects.keySet().toArray(new Integer[0])) {
			m_Effects.remove(session).release();
			DynamicsProcessing effect = create(session);
			if (effect != null) {
				m_Effects.put(session, effect);
			}
		}
	}

	private DynamicsProcessing.EqBand band(int BandIndex) {
		int bands = m_BandGains.length;
		return new DynamicsProcessing.EqBand(true, bandCutoff(BandIndex + 1, bands), (float) m_BandGains[BandIndex]);
	}

	private DynamicsProcessing.Limiter limiter(int Session) {
		boolean[] flags = m_SessionFlags.get(Session);
		boolean enabled = m_LimiterEnabled && (flags == null || flags[1]);
		return new DynamicsProcessing.Limiter(true, enabled, 0, Math.max(0.01f, m_AttackMS), m_ReleaseMS,
				LIMITER_RATIO, LIMITER_THRESHOLD, 0f);
	}

	/**
	 * Preamp plus balance for a channel (0 left, 1 right): balance 0.5 takes the left channel
	 * down to half (-6 dB) and leaves the right one.
	 */
	private float inputGain(int Channel) {
		double keep = Channel == 0 ? 1.0 - Math.max(0.0, m_Balance) : 1.0 + Math.min(0.0, m_Balance);
		double balance_db = keep <= 0.0 ? MIN_GAIN : Math.max(MIN_GAIN, 20.0 * Math.log10(keep));
		return (float) (m_Preamp + balance_db);
	}

	private void applyInputGains() {
		for (DynamicsProcessing effect : m_Effects.values()) {
			try {
				effect.setInputGainbyChannel(0, inputGain(0));
				effect.setInputGainbyChannel(1, inputGain(1));
			} catch (Throwable e) {
				Log.w(TAG, "Cannot set input gains", e);
			}
		}
	}

	private void applyLimiters() {
		for (Map.Entry<Integer, DynamicsProcessing> effect : m_Effects.entrySet()) {
			try {
				effect.getValue().setLimiterAllChannelsTo(limiter(effect.getKey()));
			} catch (Throwable e) {
				Log.w(TAG, "Cannot set the limiter", e);
			}
		}
	}
}
