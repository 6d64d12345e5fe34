/*
 * Chooses and drives one of two equalizer back ends, either the app's own DspManager engine or a
 * DspAndroidEQWrapper over the platform equalizer, and keeps it in step with SharedPreferences.
 * The constructor reads preferences, builds the chosen engine through setDspEngine (falling back
 * to the other engine, then disabling DSP for the process), and restores the saved EQ state. A
 * preference listener then rebuilds or retunes the engine as settings change. Public setters and
 * getters route each call to whichever engine m_UseGMDsp selects, doing nothing or returning 0
 * when that engine is absent. Prebuilt presets are generated once from resource gains, resampled
 * to each engine's band layout.
 */
package prirelor.gmmp.core.dsp;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.AudioEngine;
import prirelor.gmmp.audioengine.DspManager;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.ArrayUtil;
import prirelor.gmmp.util.GMLog;

import java.io.File;

public class DspController
{
    /**
     * Preference keys shared with the rest of the app; the listener below dispatches on these
     * exact strings, so renaming one silently stops its live updates.
     */
    public static final String PREF_DSP_ENABLED = "audio_dsp_enabled";
    public static final String PREF_DSP_USE_GMMP_EQ = "audio_dsp_use_gmmp_eq";
    public static final String PREF_DSP_QUALITY = "audio_dsp_quality";
    public static final String PREF_DSP_BALANCE = "audio_dsp_balance";
    public static final String PREF_DSP_BANDS = "audio_dsp_bands";
    public static final String PREF_DSP_ACTIVE_PRESET = "audio_dsp_active_preset";
    /**
     * Boolean flag that setupPreferences sets after the first preset install so the install runs
     * only once per stored preferences.
     */
    public static final String PREF_DSP_PRESETS_INSTALLED = "audio_dsp_presets_installed2";
    public static final String PREF_DSP_LIMITER_ENABLED = "audio_dsp_limiter_enabled";
    public static final String PREF_DSP_LIMITER_ATTACK = "audio_dsp_limiter_attack";
    public static final String PREF_DSP_LIMITER_RELEASE = "audio_dsp_limiter_release";

    /**
     * Preset name stored as active after reset or after a band-count change, when the previous
     * preset's gains no longer fit.
     */
    public static final String DEFAULT_PRESET = "Default (Flat)";

    private static final String TAG = "DspController";

    /*********************************************************************/

    MusicService m_MusicService;

    /**
     * At most one of these two engine fields is kept non-null after setDspEngine succeeds; each
     * branch there releases and nulls the other.
     */
    DspAndroidEQWrapper m_AndroidEQWrapper;
    DspManager m_GMDspManager;

    /**
     * m_UseGMDsp picks the engine every routing method talks to, while m_GMDspEnabled records
     * which engine setDspEngine last built and is only used for its change check.
     */
    boolean m_UseGMDsp;
    boolean m_GMDspEnabled;

    /**
     * m_FilterType and m_Order are derived from m_Quality in setFilterTypePreference and passed
     * straight into DspManager.setEqualizer.
     */
    int m_FilterType;
    /**
     * Band count reported to callers; it comes from the preference in GM mode and from
     * DspAndroidEQWrapper.getBandCount in Android mode.
     */
    int m_Bands;
    int m_Order;
    /**
     * Starts at -1 so the first setFilterTypePreference call always sees a change and sets
     * m_FilterType and m_Order.
     */
    int m_Quality;

    /**
     * Static, so one failure to load either engine disables EQ support for every instance; nothing
     * in this class clears it.
     */
    static boolean sm_DisableDsp = false;

    /*********************************************************************/

    public DspController(MusicService TheMusicService)
    {
        // The service must be set before setupPreferences, which uses it as the Context for
        // preferences and resources.
        m_MusicService = TheMusicService;

        m_UseGMDsp = false;
        m_Order = 1;
        m_Quality = -1;

        // Must run before setDspEngine: it fills m_UseGMDsp, m_Bands, m_FilterType and m_Order,
        // which the engine setup reads.
        setupPreferences();

        try
        {
            // Forced is true so the engine is built even though m_GMDspEnabled already starts
            // false.
            setDspEngine(m_UseGMDsp, true);
        }
        catch (Throwable ex)
        {
            try
            {
                // If the preferred engine throws while loading, the other engine is tried once;
                // only if both fail is DSP disabled.
                m_UseGMDsp = (!m_UseGMDsp);
                setDspEngine(m_UseGMDsp, true);
            }
            catch (Throwable e)
            {
                GMLog.e(TAG, "DSP Failed to load", e);
                sm_DisableDsp = true;
            }
        }

        if (isEQSupported())
        {
            // A fresh preset object is loaded from the state file; on success it is written back
            // at once so any fields missing from the file are saved too.
            DspEQPreset state = new DspEQPreset(this);
            //Load the current state, if possible. If not, the current
            //state in memory will be used.
            if (true == state.load(DspEQPreset.getEQStateFilename()))
            {
                //The state was loaded, so save it in case not all of this state
                //was saved.
                saveEQState();
            }
        }
    }

    /**
     * Releases both engines and drops the listener and service; no other method may be called
     * afterwards, since they read m_MusicService.
     */
    public void destroy()
    {
        if (m_AndroidEQWrapper != null)
            m_AndroidEQWrapper.release();
        m_AndroidEQWrapper = null;

        if (m_GMDspManager != null)
            m_GMDspManager.release();
        m_GMDspManager = null;

        // Unregistering uses the same listener object that setupPreferences registered, so it must
        // happen before the field is nulled on the next line.
        PreferenceManager.getDefaultSharedPreferences(m_MusicService).unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
        m_MusicService = null;
        m_PreferenceChangeListener = null;
    }

    /************************************************************************/


    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener
            = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        // Runs on every preference change; only the keys below have an effect, and band or quality
        // changes end by rebuilding the GM equalizer once.
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            boolean update_eq = false;
            boolean setup_eq = false;
            // When the Android EQ is active, turning on the external-DSP flag can switch engines,
            // because setupPreferences forces GM mode in that case.
            if (!m_UseGMDsp && (key.equals("audio_dsp_use_external_dsp")))
                setup_eq = true;
            if (key.equals(PREF_DSP_USE_GMMP_EQ) || setup_eq)
            {
                // Re-reads all engine settings first, so setDspEngine sees the new engine choice
                // and the GM band count from preferences rather than the Android one.
                setupPreferences();
                try
                {
                    // Not forced, so nothing is rebuilt when the chosen engine did not actually
                    // change.
                    setDspEngine(m_UseGMDsp, false);
                }
                catch (Throwable ex)
                {
                    try
                    {
                        // Same fallback as in the constructor, but forced so the alternate engine
                        // is always built.
                        m_UseGMDsp = !m_UseGMDsp;
                        setDspEngine(m_UseGMDsp, true);
                    }
                    catch (Throwable e)
                    {
                        GMLog.e(TAG, "DSP Failed to load", e);
                        sm_DisableDsp = true;
                    }
                }
            }
            else if (key.equals(PREF_DSP_BANDS))
            {
                // Band count is only configurable for the GM engine; the Android EQ band count is
                // fixed by the device.
                if (m_UseGMDsp)
                {
                    int bands = Integer.parseInt(sharedPreferences.getString(PREF_DSP_BANDS, "4"));
                    if (m_Bands != bands)
                    {
                        m_Bands = bands;
                        update_eq = true;
                        // The stored preset was made for the old band count, so the active preset
                        // name falls back to the flat default.
                        setActivePreset(DspController.DEFAULT_PRESET);
                    }
                }
            }
            else if (key.equals(PREF_DSP_QUALITY))
            {
                // Returns true only when the quality value differs from the cached one, which
                // avoids rebuilding the equalizer on a repeated write.
                if (setFilterTypePreference(sharedPreferences))
                {
                    update_eq = true;
                }
            }
            else if (key.equals(PREF_DSP_LIMITER_ATTACK) || key.equals(PREF_DSP_LIMITER_RELEASE))
            {
                // Both limiter values are re-read whenever either changes, using defaults of 0 ms
                // attack and 500 ms release.
                setLimiterParams(sharedPreferences.getInt(PREF_DSP_LIMITER_ATTACK, 0),
                        sharedPreferences.getInt(PREF_DSP_LIMITER_RELEASE, 500));
            }
            else if (key.equals(PREF_DSP_LIMITER_ENABLED))
            {
                setLimiterEnabled(sharedPreferences.getBoolean(PREF_DSP_LIMITER_ENABLED, true));
            }

            //Recreate the GM EQ when its band count or filter type changed.
            if (update_eq && m_UseGMDsp)
                setGMEqualizer(m_FilterType, m_Bands, 44100, 2, m_Order);
        }
    };

    /***********************************************************************
     * Prebuilt preset handling
     *
     */

    public void installPrebuiltPresets(boolean Overwrite)
    {
        // Each prebuilt preset pairs a preamp gain string with a string array of band gains from
        // resources; the arrays are read by interpolateGain as octave-spaced points.
        GMLog.i(TAG, "Installing prebuilt presets");
        Resources res = m_MusicService.getResources();

        String preset_name;
        double preset_preamp;
        double[] preset_bands;

        preset_name = "Rock";
        // Double.parseDouble throws NumberFormatException if a resource string is not a number,
        // which would abort the remaining installs.
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_rock_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_rock_gains));
        // Overwrite only affects GM presets; Android presets are always rewritten.
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Pop";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_pop_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_pop_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Dance";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_dance_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_dance_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Bass Boost";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_bass_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_bass_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Mid Boost";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_mid_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_mid_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "High Boost";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_high_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_high_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Live";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_live_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_live_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Bass Max";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_bass_max_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_bass_max_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Bass & Treble";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_bass_treble_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_bass_treble_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);


        preset_name = "Classical";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_classical_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_classical_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Techno";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_techno_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_techno_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Club";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_club_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_club_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Reggae";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_reggae_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_reggae_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Soft";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_soft_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_soft_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Rap";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_rap_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_rap_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);

        preset_name = "Metal";
        preset_preamp = Double.parseDouble(res.getString(R.string.eq_prebuilt_preset_metal_preamp_gain));
        preset_bands = ArrayUtil.stringArrayToDoubleArray(res.getStringArray(R.array.eq_prebuilt_preset_metal_gains));
        installPrebuiltPreset(preset_name, preset_preamp, preset_bands, Overwrite);
    }

    /**
     * Resamples one preset's gains onto the Android EQ's band frequencies and onto every GM layout
     * from 2 to 10 bands, saving each as a file.
     */
    private void installPrebuiltPreset(String Name, double PreampGain, double[] BandGains, boolean Overwrite)
    {
        /* Install Android EQ presets. These use the Android EQ band count,
         * and default to a preamp gain of 0.
         */
        if(isAndroidEQSupported())
        {
            String filename = DspEQPreset.getAndroidEQPresetFilename(Name);
            int i;
            int num_bands;
            double max, min;
            double center_gain;

            // Android band count and centre frequencies come from static wrapper calls, so no
            // wrapper instance is needed here.
            num_bands = DspAndroidEQWrapper.getBandCount();
            double[] gains = new double[num_bands];
            // min and max start at opposite extremes and are tightened by the loop, so after it
            // they hold the lowest and highest interpolated gain.
            max = -12;
            min = 12;
            for(i=0;i<num_bands;i++)
            {
                double freq = DspAndroidEQWrapper.getBandFreq(i);
                gains[i] = interpolateGain(freq, BandGains);
                if(gains[i] < min)
                    min = gains[i];
                if(gains[i] > max)
                    max = gains[i];
            }
            // Centring example: gains from -3 to 5 dB give a centre of 1, so the saved gains run
            // from -4 to 4 dB, keeping the curve's shape around zero.
            center_gain = (max + min) / 2.0;
            // Shift all the gains so that the center gain for all bands
            // is now 0 db.
            for(i=0;i<num_bands;i++)
                gains[i] = gains[i] - center_gain;
            DspEQPreset preset = new DspEQPreset(this);
            // Saved with a preamp of 0, since the resource preamp is applied only to GM presets.
            if(!preset.save(filename, Name, 0, gains))
                GMLog.e(TAG, "Error installing eq preset");
        }

        /* Install GM eq presets. This will install presets for bands from
         * 2 to 10.
         */
        if(isGMEQSupported())
        {
            for(int bands=2;bands<=10;bands++)
            {
                int i;
                String filename = DspEQPreset.getPresetFilename(Name, bands);
                // Existing preset files are kept unless Overwrite is set, so user edits to a
                // same-named preset survive a normal install.
                if((new File(filename)).exists() == false || Overwrite)
                {
                    double[] gains = new double[bands];
                    for (i = 0; i < bands; i++)
                    {
                        // The frequency calculation uses a one-based band number, hence i + 1.
                        int irplusone = i + 1;
                        // With two or three bands, the outer bands take the mean of the first two
                        // or last two resource gains instead of a single interpolated point; for
                        // three bands only the middle one is interpolated.
                        if (bands <= 3)
                        {
                            if (irplusone == 1)
                                gains[i] = (BandGains[0] + BandGains[1]) / 2.0;
                            else if (irplusone == bands)
                                gains[i] = (BandGains[BandGains.length - 2] + BandGains[BandGains.length - 1]) / 2.0;
                            else
                                gains[i] = interpolateGain(DspManager.calculateCenterFrequency(irplusone, bands), BandGains);
                        } else
                            gains[i] = interpolateGain(DspManager.calculateCenterFrequency(irplusone, bands), BandGains);
                        // Gains within 0.5 dB of zero are snapped to exactly 0 dB.
                        if (Math.abs(gains[i]) < 0.5)
                            gains[i] = 0.0;
                    }
                    DspEQPreset preset = new DspEQPreset(this);
                    if (!preset.save(filename, Name, PreampGain, gains))
                        GMLog.e(TAG, "Error installing eq preset");
                }
            }
        }
    }

    /**
     * Linear interpolation between neighbouring entries of BandGains, where entry k is treated as
     * the gain at 2^(k+5) Hz. Example: 1000 Hz gives (int)999, whose highest set bit makes highest
     * 10, so the span is 512 to 1024, fraction is 488/512 = 0.953, band_index is 5, and the result
     * lies 95% of the way from BandGains[4] to BandGains[5].
     */
    private double interpolateGain(double Frequency, double[] BandGains)
    {
        // Find the two powers of two that this frequency is between.
        int highest = 32 - Integer.numberOfLeadingZeros ((int) (Frequency - 1.));

        double freq_int1 = Math.pow(2, highest - 1);
        double freq_int2 = Math.pow(2, highest);
        double fraction = (Frequency - freq_int1) / (freq_int2 - freq_int1);
        // Frequencies below 64 Hz all clamp to the first pair of entries, BandGains[0] and
        // BandGains[1].
        int band_index = Math.max(highest - 5, 1);
        return ((BandGains[band_index] - BandGains[band_index-1]) * fraction + BandGains[band_index - 1]);
    }

    /************************************************************************/
    private boolean setFilterTypePreference(SharedPreferences Prefs)
    {
        // Returns whether the quality changed; values other than 0 to 2 are still cached but leave
        // filter type and order as they were.
        boolean changed = true;
        int quality = Integer.parseInt(Prefs.getString(PREF_DSP_QUALITY, "0"));
        if (quality != m_Quality)
        {
            m_Quality = quality;
            // Quality 0 uses filter family 1; qualities 1 and 2 use filter
            // family 0 with order 1 or 2.
            switch (m_Quality)
            {
                case 0:
                    m_FilterType = 1;
                    break;
                // Order is only set for filter family 0; quality 0 keeps whatever order was last
                // set.
                case 1:
                    m_FilterType = 0;
                    m_Order = 1;
                    break;
                case 2:
                    m_FilterType = 0;
                    m_Order = 2;
                    break;
            }

        }
        else
            changed = false;
        return changed;
    }


    /**
     * Loads engine choice, filter settings and band count from preferences, installs presets on
     * first run, and registers the listener; the listener calls this again on engine changes.
     */
    private void setupPreferences()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_MusicService);

        // Set eq preferences
        m_UseGMDsp = prefs.getBoolean(PREF_DSP_USE_GMMP_EQ, true);
        // If an external DSP is being used, and the user hasn't chosen
        // specifically on the GM equalizer, then enable it when the
        // external DSP is enabled.
        if (false == m_UseGMDsp && prefs.getBoolean("audio_dsp_use_external_dsp", false))
            m_UseGMDsp = true;
        // Quality default here is "0", giving filter family 1.
        setFilterTypePreference(prefs);
        // Band count is read as a string preference and parsed, so a non-numeric value throws
        // NumberFormatException.
        m_Bands = Integer.parseInt(prefs.getString(PREF_DSP_BANDS, "5"));

        // Install the prebuilt presets once.
        if (!prefs.getBoolean(PREF_DSP_PRESETS_INSTALLED, false))
        {
            //Presets have not been installed yet for this version.
            installPrebuiltPresets(false);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_DSP_PRESETS_INSTALLED, true);
            editor.commit();
        }
        // The listener is held in a field so it stays reachable while registered.
        prefs.registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);

        // The Android EQ choice is overridden and persisted as GM when the platform equalizer is
        // unavailable, so the preference matches the engine actually used.
        if (!m_UseGMDsp && !isAndroidEQSupported())
        {
            /* The Android eq is selected, but cannot be used on this
             * device, so instead use the GM eq.
             */
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_DSP_USE_GMMP_EQ, true);
            editor.commit();
            m_UseGMDsp = true;
        }
    }

    /**
     * Passes through only when a GM manager exists; callers pass a fixed 44100 Hz stereo layout.
     */
    private void setGMEqualizer(int FilterFamily, int Bands, int SampleRate, int ChannelCount, int Order)
    {
        GMLog.i(TAG, "Creating new GM equalizer");
        if (m_GMDspManager != null)
            m_GMDspManager.setEqualizer(FilterFamily, Bands, SampleRate, ChannelCount, Order);
    }

    /**
     * Writes the current engine state to the state file under the active preset name and stores
     * balance separately as a float preference; any exception is logged and swallowed.
     */
    public void saveEQState()
    {
        try
        {
            DspEQPreset state = new DspEQPreset(this);
            state.save(DspEQPreset.getEQStateFilename(), getActivePreset());
            float balance = (float)getBalance();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_MusicService).edit();
            editor.putFloat(PREF_DSP_BALANCE, balance);
            editor.commit();
        }
        catch(Exception e)
        {
            GMLog.e(TAG, "Failed to save EQ state");
        }
    }
    /************************************************************************/

    /* Switches between the GM DSP engine and the Android EQ. Nothing is
     * done unless the engine changes or Forced is set.
     */
    public void setDspEngine(boolean GMDsp, boolean Forced)
    {
        // Nothing happens unless Forced is set or the requested engine differs from the one last
        // built.
        if (Forced || GMDsp != m_GMDspEnabled)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_MusicService);
            if (!GMDsp)
            {
                if (m_AndroidEQWrapper != null)
                    m_AndroidEQWrapper.release();
                // The old wrapper is released before the new one is made, and m_Bands switches to
                // the Android band count.
                m_AndroidEQWrapper = new DspAndroidEQWrapper();
                m_Bands = DspAndroidEQWrapper.getBandCount();
                m_AndroidEQWrapper.setEnabled(prefs.getBoolean(PREF_DSP_ENABLED, true));
                if (m_GMDspManager != null)
                {
                    // The service's DSP flag is cleared before the GM manager is released, so
                    // playback stops using it first.
                    m_MusicService.setDSPEnabled(false);
                    m_GMDspManager.release();
                    m_GMDspManager = null;
                }
            }
            else if (GMDsp)
            {
                if (m_GMDspManager != null)
                    m_GMDspManager.release();
                // A new manager is built each time and then fully configured from preferences:
                // equalizer, balance, enabled flag and limiter.
                m_GMDspManager = new DspManager();
                setGMEqualizer(m_FilterType, m_Bands, 44100, 2, m_Order);
                double balance = prefs.getFloat(PREF_DSP_BALANCE, 0);
                // setBalance routes by m_UseGMDsp, so the balance reaches the new manager only
                // because callers here pass m_UseGMDsp as GMDsp.
                setBalance(balance);
                m_MusicService.setDSPEnabled(prefs.getBoolean(PREF_DSP_ENABLED, true));
                m_GMDspManager.setLimiterEnabled(prefs.getBoolean(PREF_DSP_LIMITER_ENABLED, true));
                m_GMDspManager.setLimiterParams(prefs.getInt(PREF_DSP_LIMITER_ATTACK, 0),
                        prefs.getInt(PREF_DSP_LIMITER_RELEASE, 500));
                if (m_AndroidEQWrapper != null)
                {
                    m_AndroidEQWrapper.release();
                    m_AndroidEQWrapper = null;
                }
            }
            // Both flags are updated only after the engine is set up, so a throw above leaves them
            // at their old values for the caller's fallback.
            m_UseGMDsp = GMDsp;
            m_GMDspEnabled = GMDsp;
        }
    }

    /************************************************************************/

    public void setEnabled(boolean Enabled)
    {
        // The preference is saved even when no engine exists, so the setting applies when an
        // engine is next built.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_MusicService).edit();
        editor.putBoolean(PREF_DSP_ENABLED, Enabled);
        editor.commit();
        // For the GM engine the enabled state is applied through the service rather than the
        // manager.
        if (m_UseGMDsp && m_GMDspManager != null)
        {
            m_MusicService.setDSPEnabled(Enabled);
        }
        else if (!m_UseGMDsp && m_AndroidEQWrapper != null)
        {
            m_AndroidEQWrapper.setEnabled(Enabled);
        }
    }

    /**
     * Reads the stored preference, not the engine, so it defaults to true before any value is
     * saved.
     */
    public boolean getEnabled()
    {
        return PreferenceManager.getDefaultSharedPreferences(m_MusicService).getBoolean(PREF_DSP_ENABLED, true);
    }

    /**
     * Band indices are passed through unchanged; their valid range depends on the active engine's
     * band count.
     */
    public void setBandGain(int BandIndex, double GainDb)
    {
        if (m_UseGMDsp && m_GMDspManager != null)
        {
            m_GMDspManager.setBandGain(BandIndex, GainDb);
        }
        else if (!m_UseGMDsp && m_AndroidEQWrapper != null)
        {
            m_AndroidEQWrapper.setBandGain(BandIndex, GainDb);
        }
    }

    public void setPreampGain(double GainDb)
    {
        if (m_UseGMDsp && m_GMDspManager != null)
        {
            m_GMDspManager.setPreampGain(GainDb);
        }
        else if (!m_UseGMDsp && m_AndroidEQWrapper != null)
        {
            m_AndroidEQWrapper.setPreampGain(GainDb);
        }
    }

    public void setBalance(double Balance)
    {
        if (m_UseGMDsp && m_GMDspManager != null)
        {
            m_GMDspManager.setBalance(Balance);
        }
        else if (!m_UseGMDsp && m_AndroidEQWrapper != null)
        {
            m_AndroidEQWrapper.setBalance(Balance);
        }
    }

    /**
     * Only stores the name; it does not load or apply the preset's gains.
     */
    public void setActivePreset(String ActivePreset)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_MusicService).edit();
        editor.putString(PREF_DSP_ACTIVE_PRESET, ActivePreset);
        editor.commit();
    }

    /************************************************************************/

    public double getBandGain(int BandIndex)
    {
        double result = 0.;
        if (m_UseGMDsp && m_GMDspManager != null)
        {
            result = m_GMDspManager.getBandGain(BandIndex);
        }
        else if (!m_UseGMDsp && m_AndroidEQWrapper != null)
        {
            result = m_AndroidEQWrapper.getBandGain(BandIndex);
        }
        return result;
    }

    public double getBandFreq(int BandIndex)
    {
        double result = 0.;
        if (m_UseGMDsp && m_GMDspManager != null)
        {
            result = m_GMDspManager.getBandFreq(BandIndex);
        }
        else if (!m_UseGMDsp && m_AndroidEQWrapper != null)
        {
            // The Android band frequency comes from a static call, but the instance check still
            // decides which engine is active.
            result = DspAndroidEQWrapper.getBandFreq(BandIndex);
        }
        return result;
    }

    public double getPreampGain()
    {
        double result = 0.;
        if (m_UseGMDsp && m_GMDspManager != null)
        {
            result = m_GMDspManager.getPreampGain();
        }
        else if (!m_UseGMDsp && m_AndroidEQWrapper != null)
        {
            result = m_AndroidEQWrapper.getPreampGain();
        }
        return result;
    }

    public double getBalance()
    {
        double result = 0.;
        if (m_UseGMDsp && m_GMDspManager != null)
        {
            result = m_GMDspManager.getBalance();
        }
        else if (!m_UseGMDsp && m_AndroidEQWrapper != null)
        {
            result = m_AndroidEQWrapper.getBalance();
        }
        return result;
    }

    /**
     * Cached value, not queried from the engine; it follows the preference in GM mode and the
     * Android count after switching to that engine.
     */
    public int getBandCount()
    {
        return m_Bands;
    }

    public String getActivePreset()
    {
        return PreferenceManager.getDefaultSharedPreferences(m_MusicService).getString(PREF_DSP_ACTIVE_PRESET, DEFAULT_PRESET);
    }

    /****************************************************************************/

    public void reset()
    {
        if (m_UseGMDsp && m_GMDspManager != null)
        {
            m_GMDspManager.reset();
        }
        else if (!m_UseGMDsp && m_AndroidEQWrapper != null)
        {
            m_AndroidEQWrapper.reset();
        }
        setActivePreset(DEFAULT_PRESET);
    }

    /****************************************************************************/

    public boolean getUseGMDsp()
    {
        return m_UseGMDsp;
    }

    /**
     * Limiter settings exist only in the GM engine; with the Android EQ these calls do nothing.
     */
    public void setLimiterEnabled(boolean Enabled)
    {
        if (m_UseGMDsp && m_GMDspManager != null)
            m_GMDspManager.setLimiterEnabled(Enabled);
    }

    public void setLimiterParams(int AttackMS, int ReleaseMS)
    {
        if (m_UseGMDsp && m_GMDspManager != null)
            m_GMDspManager.setLimiterParams(AttackMS, ReleaseMS);
    }

    /**********************************************************************************/

    public static boolean isAndroidEQSupported()
    {
        // API level 9 is where the platform audio effects framework became available; the wrapper
        // then does its own device check.
        return Build.VERSION.SDK_INT >= 9 && DspAndroidEQWrapper.isSupported();
    }

    /**
     * Any Throwable from AudioEngine.getInstance, or a null instance, counts as unsupported.
     */
    public static boolean isGMEQSupported()
    {
        boolean can_use_eq = false;

        try
        {
            AudioEngine engine = AudioEngine.getInstance();

            if (engine != null)
                can_use_eq = true;
        }
        catch(Throwable t)
        {
        }

        return can_use_eq;
    }

    public static boolean isEQSupported()
    {
        // False after both engines failed to load in this process, regardless of what the device
        // supports.
        return ((!sm_DisableDsp) && (isAndroidEQSupported() || isGMEQSupported()));
    }
}
