/*
 * Wraps a platform Equalizer so callers set and read band gains in decibels while the effect
 * itself works in millibels. A static block probes the device once with a throwaway equalizer and
 * records the band count and centre frequencies, which every instance shares. Each instance then
 * creates its own equalizer, reads its level range and zeroes every band. A failed probe or a
 * failed instance creation clears the shared supported flag; after that, enabling, setting gains
 * and reset do nothing, and getBandGain returns 0. Preamp and balance are not supported.
 */
package prirelor.gmmp.core.dsp;

import android.media.audiofx.Equalizer;

import prirelor.gmmp.util.GMLog;

public class DspAndroidEQWrapper {
    private static final String TAG = "DspAndroidEQ";

    private static int sm_BandCount;
    private static int[] sm_BandFreqs;
    private static boolean sm_Supported;

    Equalizer m_EQ;
    short m_MinRange, m_MaxRange;

    static {
        // The probe equalizer is released as soon as its band data is read. Any Throwable,
        // including a device with no equalizer effect, marks the class unsupported with zero
        // bands.
        try {
            Equalizer eq = new Equalizer(99, 45);
            sm_BandCount = eq.getNumberOfBands();

            sm_BandFreqs = new int[sm_BandCount];
            for (short i = 0; i < sm_BandCount; i++) {
                sm_BandFreqs[i] = eq.getCenterFreq(i);
            }

            eq.release();

            sm_Supported = true;
        } catch (Throwable e) {
            sm_Supported = false;
            sm_BandCount = 0;
        }
    }

    public DspAndroidEQWrapper() {
        try {
            // Only UnsupportedOperationException is caught here. It clears the supported flag for
            // every instance, not just this one.
            m_EQ = new Equalizer(99, 45);
            short[] range = m_EQ.getBandLevelRange();
            m_MinRange = range[0];
            m_MaxRange = range[1];
            reset();
        } catch (UnsupportedOperationException ex) {
            GMLog.e(TAG, "Android eq creation failed. Marking as unsupported.", ex);
            sm_Supported = false;
        }
    }

    public void release() {
        if (m_EQ != null) {
            m_EQ.release();
        }
        m_EQ = null;
    }

    public static boolean isSupported() {
        return sm_Supported;
    }

    public void setEnabled(boolean Enabled) {
        if (isSupported()) {
            m_EQ.setEnabled(Enabled);
        }
    }

    public static int getBandCount() {
        return sm_BandCount;
    }

    public static double calculateCenterFrequency(int BandIndex, int TotalBands) {
        return 0.0;
    }

    public void setPreampGain(double GainDb) {
    } // Not supported

    public void setBalance(double Balance) {
    } // Not supported

    public void setBandGain(int BandIndex, double GainDb) {
        if (isSupported()) {
            try {
                // The equalizer works in millibels, so convert from dB.
                int gain_db = (int) (GainDb * 100);

                // Is the value outside the range we can apply?
                if (gain_db < m_MinRange) {
                    gain_db = m_MinRange;
                } else if (gain_db > m_MaxRange) {
                    gain_db = m_MaxRange;
                }

                // The cast truncates toward zero, so 2.345 dB becomes 234 mB. If the range were
                // -1500..1500, a 20 dB request (2000 mB) would be clamped to 1500 before the short
                // cast.
                m_EQ.setBandLevel((short) BandIndex, (short) gain_db);
            } catch (Exception e) {
                GMLog.w(TAG, "Failed to set band gain: bad parameter value");
            }
        }
    }

    public double getPreampGain() {
        return 0;
    } // Not supported

    public double getBalance() {
        return 0;
    } // Not supported

    public double getBandGain(int BandIndex) {
        try {
            if (isSupported()) {
                // Convert the band level from millibels to dB.
                return m_EQ.getBandLevel((short) BandIndex) / 100.0;
            }
        } catch (Exception e) {
            GMLog.w(TAG, "Failed to get band gain: bad parameter value");
        }
        return 0;
    }

    public static double getBandFreq(int BandIndex) {
        // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz; for example, 60000
        // becomes 60.0. An index outside 0 to band count minus one throws.
        return sm_BandFreqs[BandIndex] / 1000.0;
    }

    public void reset() {
        if (isSupported()) {
            for (short i = 0; i < sm_BandCount; i++) {
                // Uses the static band count from the probe, which assumes this instance's
                // equalizer has the same bands.
                m_EQ.setBandLevel(i, (short) 0);
            }
        }
    }
}
