/*
 * Builds the settings screen from the preferences XML resource and adapts it to the device,
 * disabling items that the API level, audio effect support or unlock state cannot serve. On a
 * device with the DSP but no built-in equalizer, it also forces the GMMP equalizer switch off.
 * onCreate attaches click and change handlers, each built with this activity, and seeds summaries
 * from stored values. It then registers a shared-preferences listener, which onDestroy
 * unregisters. The EqualizerController is bound in onStart and unbound in onStop, so it is
 * connected only while the screen is visible. The image picker started by pickBackgroundImage
 * reports back through onActivityResult under request code 100, and the chosen path is stored as
 * the custom background filename.
 */
package prirelor.gmmp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;

import prirelor.gmmp.R;
import prirelor.gmmp.core.EqualizerController;
import prirelor.gmmp.core.audio.AudioCapabilities;
import prirelor.gmmp.data.art.AlbumArtDownloadService;
import prirelor.gmmp.data.LibraryManager;
import prirelor.gmmp.data.stats.LibraryStats;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.unlocker.UnlockerCheck;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.util.AudioUtils;
import app.media2.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.views.LoadingDialog;

import java.util.Locale;

/**
 * Settings screen
 *
 */
@SuppressWarnings("deprecation")
public class PrefsActivity extends PreferenceActivity
{
    /**
     * Created in onCreate, bound only between onStart and onStop, and set to null in onDestroy. It
     * is package-private, so other classes in this package can reach it.
     */
    EqualizerController serviceBinder;
    /**
     * Registered on the default SharedPreferences near the end of onCreate and unregistered in
     * onDestroy before being set to null.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new PrefsChangeListener(this);
    /**
     * Static, so every instance shares one listener. initPreferenceDefault attaches it to each
     * keyed preference and also calls it once by hand with the stored value.
     */
    private static Preference.OnPreferenceChangeListener summaryChangeListener = new DefaultSummaryListener();

    // Events
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Below Honeycomb the theme and legacy fixes are applied before super.onCreate and before
        // the preferences are inflated; onDestroy releases the theme under the same API check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            ActivityHooks.getInstance().applyTheme(this);
            ActivityHooks.getInstance().applyLegacyFixes(this);
        }

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        serviceBinder = new EqualizerController(getApplicationContext());

        // setup DSP options
        boolean isEqSupported = AudioCapabilities.isEqualizerSupported();
        boolean isDspSupported = AudioCapabilities.isDspSupported();

        // The choice between the built-in equalizer and the GMMP one can be changed only when both
        // the equalizer and the DSP are supported.
        findPreference("audio_dsp_use_gmmp_eq").setEnabled(isEqSupported && isDspSupported);

        // turn off the built-in eq preference when only the dsp is supported
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        if(!isEqSupported && isDspSupported)
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("audio_dsp_use_gmmp_eq", false);
            editor.commit();
        }

        // The DSP band, quality and limiter items are enabled only when the equalizer is supported
        // and the switch is on, and an unset switch counts as on. Example: with both supported and
        // the switch never set, they are enabled; with no equalizer support, they are disabled
        // whatever is stored.
        setDspPrefsEnabled(isEqSupported && sp.getBoolean("audio_dsp_use_gmmp_eq", true));

        // setup headset plug playpause resume
        setHeadsetResumeEnabled(!"".equals(sp.getString("gen_headset_plug_pauseplay3", "0,1,2")));

        // Items are disabled by API level: below Eclair the lockscreen player, below Honeycomb the
        // A2DP-only detection and the notification style and album art, and below Ice Cream
        // Sandwich the lockscreen disable and OpenSL options.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) setPreferenceEnabled("gen_lockscreen_player", false);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            setPreferenceEnabled("gen_bluetooth_detect_only_a2dp", false);
            setPreferenceEnabled("gen_notification_style", false);
            setPreferenceEnabled("gen_notification_show_album_art", false);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            setPreferenceEnabled("gen_ics_disable_lockscreen2", false);
            setPreferenceEnabled("audio_enable_opensl", false);
        }

        // Expanded notifications stay enabled only from Jelly Bean up to, but not including,
        // Lollipop.
        if(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP))
        {
            setPreferenceEnabled("gen_expanded_notifications", false);
        }

        // check if old navigation style is turned on
        if(sp.getBoolean("pref_ui_old_nav_style", false))
        {
            // With the old navigation style on, the album-art background option is disabled.
            setPreferenceEnabled("background_use_album_art", false);
        }

        // setup auto pitch correction settings
        if(AudioUtils.getPitchCorrectionLevel() == 0)
        {
            // A pitch correction level of 0 disables the automatic pitch correction option.
            setPreferenceEnabled("audio_auto_pitch_correction", false);
        }

        // Both split-mode items are always set, so a true result re-enables them as well. Split
        // mode needs Honeycomb or later plus the allowSplit resource flag, and its action item
        // needs Honeycomb plus the isTablet flag.
        setPreferenceEnabled("ui_tablet_split_mode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getResources().getBoolean(R.bool.allowSplit));
        setPreferenceEnabled("ui_tablet_split_mode_show_action", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getResources().getBoolean(R.bool.isTablet)));

        // Registered after the forced equalizer write above, so that setup commit does not reach
        // the listener.
        sp.registerOnSharedPreferenceChangeListener(prefsChangeListener);

        // setup preference click handlers for standalone items
        bindPreferenceListeners();

        // The orientation is stored as a string with a default of 2. A non-numeric value would
        // make parseInt throw NumberFormatException out of onCreate.
        int lockOrientationVal = Integer.parseInt(sp.getString("ui_lock_orientation", "2"));

        // A stored 4 is passed on as 2; every other value goes to setRequestedOrientation
        // unchanged.
        if(lockOrientationVal == 4) lockOrientationVal = 2;

        setRequestedOrientation(lockOrientationVal);

        // initSummaries fills list-style and custom summaries from stored values, and
        // updateLimiterSummaries shows the limiter attack and release times.
        initSummaries();
        updateLimiterSummaries();
    }

    private void setPreferenceEnabled(String preference, boolean enabled)
    {
        // There is no null check, so every key passed here must exist in the loaded preferences;
        // otherwise setEnabled throws NullPointerException.
        Preference pref = findPreference(preference);
        pref.setEnabled(enabled);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Each bind here is matched by the unbind in onStop, so the controller is connected only
        // while the activity is started.
        serviceBinder.bind();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        serviceBinder.unbind();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters from the same default preferences the listener was registered on in
        // onCreate, then drops both references.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
        prefsChangeListener = null;
        serviceBinder = null;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            ActivityHooks.getInstance().releaseTheme(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, so a cancelled picker leaves the stored filename
        // unchanged.
        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
                // 100 is the request code that pickBackgroundImage passes to
                // startActivityForResult.
                case 100:
                    String fileName = FileUtils.getPathFromUri(this, data.getData());

                    // When the URI cannot be turned into a path, an empty string is stored instead
                    // of null, so the key always holds a string.
                    if(fileName == null)
                    {
                        fileName = "";
                    }

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putString("background_custom_image_filename", fileName);
                    // commit writes synchronously and notifies registered listeners, including
                    // prefsChangeListener, of the new filename.
                    editor.commit();
            }
        }
    }

    /**
     * Switches the band count, quality and limiter screen items together. All three keys must
     * exist, because the results are used without null checks.
     */
    private void setDspPrefsEnabled(boolean enabled)
    {
        Preference p1 = findPreference("audio_dsp_bands");
        Preference p2 = findPreference("audio_dsp_quality");
        Preference p3 = findPreference("audio_dsp_limiter_screen");

        p1.setEnabled(enabled);
        p2.setEnabled(enabled);
        p3.setEnabled(enabled);
    }

    /**
     * Package-private, so it can be called from outside this class. onCreate enables the resume
     * option only when the pause-play setting is not an empty string; its default is "0,1,2".
     */
    final void setHeadsetResumeEnabled(boolean enabled)
    {
        findPreference("gen_headset_plug_pauseplay_resume3").setEnabled(enabled);
    }

    private void bindPreferenceListeners()
    {
        findPreference("audio_dsp_restore_presets").setOnPreferenceClickListener(new RestorePresetsClick(this));
        findPreference("gen_albumart_clear_cache").setOnPreferenceClickListener(new ClearCacheClick(this));
        findPreference("bookmarks_folders").setOnPreferenceClickListener(new BookmarkFoldersClick(this));

        // The settings and stats backup and restore items each get their click handler only when
        // UnlockerCheck reports unlocked. Otherwise the item is disabled and its summary is
        // replaced with the unlocker-needed text; the check runs once per item.
        Preference p = findPreference("gen_backup_settings");
        if(UnlockerCheck.isUnlocked(this))
        {
            p.setOnPreferenceClickListener(new BackupSettingsClick(this));
        }
        else
        {
            p.setEnabled(false);
            p.setSummary(R.string.unlocker_needed);
        }

        p = findPreference("gen_restore_settings");
        if(UnlockerCheck.isUnlocked(this))
        {
            p.setOnPreferenceClickListener(new RestoreSettingsClick(this));
        }
        else
        {
            p.setEnabled(false);
            p.setSummary(R.string.unlocker_needed);
        }

        p = findPreference("gen_backup_stats");
        if(UnlockerCheck.isUnlocked(this))
        {
            p.setOnPreferenceClickListener(new BackupStatsClick(this));
        }
        else
        {
            p.setEnabled(false);
            p.setSummary(R.string.unlocker_needed);
        }

        p = findPreference("gen_restore_stats");
        if(UnlockerCheck.isUnlocked(this))
        {
            p.setOnPreferenceClickListener(new RestoreStatsClick(this));
        }
        else
        {
            p.setEnabled(false);
            p.setSummary(R.string.unlocker_needed);
        }

        // The email, statistics and clean-database items each get a click handler built with this
        // activity.
        findPreference("gen_email_database").setOnPreferenceClickListener(new EmailDbClick(this));
        findPreference("scanner_db_stats").setOnPreferenceClickListener(new DbStatsClick(this));
        findPreference("scanner_clean_db").setOnPreferenceClickListener(new CleanDbClick(this));

        // set links for other applications
        p = findPreference("market_link_prirelor_gmmp");
        setMarketLink(p, "prirelor.gmmp");

        p = findPreference("market_link_simple_lastfm");
        setMarketLink(p, "com.example.simplescrobbler");

        p = findPreference("market_link_scrobble_droid");
        setMarketLink(p, "net.example.android.scrobbler");

        p = findPreference("ui_download_skins");
        p.setOnPreferenceClickListener(new DownloadSkinsClick(this));

        // In a change listener the new value arrives before it is saved, and the boolean it
        // returns decides whether the preference stores it.
        p = findPreference("gen_ics_disable_lockscreen2");
        p.setOnPreferenceChangeListener(new DisableLockscreenChange(this));

        p = findPreference("gen_keep_device_on");
        p.setOnPreferenceChangeListener(new KeepDeviceOnChange(this));

        p = findPreference("audio_dsp_quality");
        p.setOnPreferenceChangeListener(new DspQualityChange(this));

        p = findPreference("np_background");
        p.setOnPreferenceChangeListener(new BackgroundChange(this));

        p = findPreference("gen_albumart_download_service");
        p.setOnPreferenceClickListener(new AlbumArtServiceClick(this));
    }

    /**
     * Attaches a MarketLinkClick that carries the given package name.
     */
    private void setMarketLink(Preference p, String marketLink)
    {
        p.setOnPreferenceClickListener(new MarketLinkClick(this, marketLink));
    }

    /**
     * Each step reads stored values directly and none depends on another having run; the steps
     * cover metadata slots, gestures, the long-track length, headset buttons and custom metadata.
     */
    private void initSummaries()
    {
        initMetadataSlots();

        // gestures
        initGestureDefaults();
        updateLongTracksSummary();

        initSingleButtonDefaults();
        initMediaButtonDefaults();

        // custom metadata
        initCustomMetadata();
    }

    /**
     * Initializes all metadata slots
     */
    private void initMetadataSlots()
    {
        // Each of the six slot keys gets the shared summary listener and an initial summary taken
        // from its stored value, falling back to the resource default.
        initPreferenceDefault("np_metadata_slot1_2",
                              getString(R.string.pref_default_metadata_slot1));

        initPreferenceDefault("np_metadata_slot2_2",
                              getString(R.string.pref_default_metadata_slot2));

        initPreferenceDefault("np_metadata_slot3_2",
                              getString(R.string.pref_default_metadata_slot3));

        initPreferenceDefault("np_metadata_slot4_2",
                              getString(R.string.pref_default_metadata_slot4));

        initPreferenceDefault("np_metadata_slot5_2",
                              getString(R.string.pref_default_metadata_slot5));

        initPreferenceDefault("np_metadata_slot6_2",
                              getString(R.string.pref_default_metadata_slot6));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // show the chosen value of each slot on its screen
        updateMetadataSlotScreen(1, sp.getString("np_metadata_slot1_2",
                                                 getString(R.string.pref_default_metadata_slot1)));

        updateMetadataSlotScreen(2, sp.getString("np_metadata_slot2_2",
                                                 getString(R.string.pref_default_metadata_slot2)));

        updateMetadataSlotScreen(3, sp.getString("np_metadata_slot3_2",
                                                 getString(R.string.pref_default_metadata_slot3)));

        updateMetadataSlotScreen(4, sp.getString("np_metadata_slot4_2",
                                                 getString(R.string.pref_default_metadata_slot4)));

        updateMetadataSlotScreen(5, sp.getString("np_metadata_slot5_2",
                                                 getString(R.string.pref_default_metadata_slot5)));

        updateMetadataSlotScreen(6, sp.getString("np_metadata_slot6_2",
                                                 getString(R.string.pref_default_metadata_slot6)));


        // Init defaults for styling options for custom metadata
        String[] defaultSizes = getResources().getStringArray(R.array.pref_default_metadata_font_sizes);

        // Five per-slot keys are built for slots 1 to 6 under Locale.US, so the digits stay ASCII
        // on any device locale; i = 0 gives, for example, np_metadata_display_style_slot1. The
        // font size default is taken from index i of the size array, so that array needs at least
        // six entries.
        for(int i = 0; i < 6; i++)
        {
            // display style
            initPreferenceDefault(String.format(Locale.US, "np_metadata_display_style_slot%d", i + 1),
                                  getString(R.string.pref_default_metadata_display_style));

            // font size
            initPreferenceDefault(String.format(Locale.US, "np_metadata_slot%d_font_size", i + 1),
                                  defaultSizes[i]);

            // max lines
            initPreferenceDefault(String.format(Locale.US, "np_metadata_slot%d_max_lines", i + 1),
                                  getString(R.string.pref_default_metadata_max_lines));

            // alignment
            initPreferenceDefault(String.format(Locale.US, "np_metadata_slot%d_alignment", i + 1),
                                  getString(R.string.pref_default_metadata_alignment));

            // bold/italic
            initPreferenceDefault(String.format(Locale.US, "np_metadata_slot%d_font_style", i + 1),
                                  getString(R.string.pref_default_metadata_font_style));
        }
    }

    /**
     * Shows the stored string as the summary. A preference missing from the screen, or a null
     * value, leaves everything untouched.
     */
    private void setSummaryFromPref(String pref, String defaultVal)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String prefVal = sp.getString(pref, defaultVal);
        Preference p = findPreference(pref);

        if(p != null && prefVal != null)
        {
            p.setSummary(prefVal);
        }
    }

    /**
     * forces update of the metadata slot screen summary
     *
     * @param slotNum The slot number of the string
     * @param slotNewVal The new value for the slot string
     */
    private void updateMetadataSlotScreen(int slotNum, String slotNewVal)
    {
        // Slot 3, for example, targets the key np_metadata_slot3_screen.
        String preference = String.format(Locale.US, "np_metadata_slot%d_screen", slotNum);
        String[] values = getResources().getStringArray(R.array.pref_np_displayed_metadata_values);
        String[] entries = getResources().getStringArray(R.array.pref_np_displayed_metadata_entries);
        String newTitle = null;

        // The values and entries arrays are parallel, so values[i] is displayed as entries[i]. The
        // loop stops at the first match; with no match newTitle stays null and nothing changes.
        for(int i = 0; i < values.length; i++)
        {
            if(values[i].equals(slotNewVal))
            {
                newTitle = entries[i];
                break;
            }
        }

        PreferenceScreen ps = (PreferenceScreen) findPreference(preference);

        if(ps != null && newTitle != null)
        {
            ps.setSummary(newTitle);
            // Cast to BaseAdapter so that notifyDataSetChanged can be called, asking the screen's
            // list to redraw with the new summary.
            BaseAdapter ba = (BaseAdapter) ps.getRootAdapter();
            if(ba != null)
            {
                ba.notifyDataSetChanged();
            }
        }
    }

    /**
     * sets default gesture action
     */
    private void initGestureDefaults()
    {
        // Each gesture, single-button and media-button action key gets the shared summary listener
        // and an initial summary from its stored value or its resource default.
        initPreferenceDefault("np_gesture_doubletap_action", getString(R.string.pref_default_gesture_doubletap_action));
        initPreferenceDefault("np_gesture_fling_down_action", getString(R.string.pref_default_gesture_fling_down_action));
        initPreferenceDefault("np_gesture_fling_left_action", getString(R.string.pref_default_gesture_fling_left_action));
        initPreferenceDefault("np_gesture_fling_right_action", getString(R.string.pref_default_gesture_fling_right_action));
        initPreferenceDefault("np_gesture_fling_up_action", getString(R.string.pref_default_gesture_fling_up_action));
        initPreferenceDefault("np_gesture_long_press_action", getString(R.string.pref_default_gesture_long_press_action));
        initPreferenceDefault("np_gesture_singletap_action", getString(R.string.pref_default_gesture_singletap_action));
    }

    /**
     * sets default single button actions
     */
    private void initSingleButtonDefaults()
    {
        initPreferenceDefault("gen_headset_singlebutton_single_click_action", getString(R.string.pref_default_headset_singlebutton_single_click_action));
        initPreferenceDefault("gen_headset_singlebutton_double_click_action", getString(R.string.pref_default_headset_singlebutton_double_click_action));
        initPreferenceDefault("gen_headset_singlebutton_triple_click_action", getString(R.string.pref_default_headset_singlebutton_triple_click_action));
        initPreferenceDefault("gen_headset_singlebutton_single_clickhold_action", getString(R.string.pref_default_headset_singlebutton_single_clickhold_action));
        initPreferenceDefault("gen_headset_singlebutton_double_clickhold_action", getString(R.string.pref_default_headset_singlebutton_double_clickhold_action));
        initPreferenceDefault("gen_headset_singlebutton_triple_clickhold_action", getString(R.string.pref_default_headset_singlebutton_triple_clickhold_action));
    }

    private void initMediaButtonDefaults()
    {
        initPreferenceDefault("gen_headset_mediabutton_next_track_action", getString(R.string.pref_default_headset_mediabutton_next_track_action));
        initPreferenceDefault("gen_headset_mediabutton_prev_track_action", getString(R.string.pref_default_headset_mediabutton_prev_track_action));
        initPreferenceDefault("gen_headset_mediabutton_ffwd_action", getString(R.string.pref_default_headset_mediabutton_ffwd_action));
        initPreferenceDefault("gen_headset_mediabutton_rwd_action", getString(R.string.pref_default_headset_mediabutton_rwd_action));
        initPreferenceDefault("gen_headset_mediabutton_stop_action", getString(R.string.pref_default_headset_mediabutton_stop_action));
    }

    /**
     * sets default custom metadata summaries
     */
    final void initCustomMetadata()
    {
        // Custom metadata items get their summary from stored text but no change listener here.
        // The method is package-private and final, so other classes in the package can call it to
        // refresh these summaries.
        setSummaryFromPref("np_metadata_custom1", "");
        setSummaryFromPref("np_metadata_custom2", "");
        setSummaryFromPref("np_metadata_custom3", "");
        setSummaryFromPref("np_metadata_custom4", "");
        setSummaryFromPref("np_metadata_custom5", "");
        setSummaryFromPref("np_metadata_custom6", "");
    }

    /**
     * Updates the long track detection summary
     */
    final void updateLongTracksSummary()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A trailing space is appended to the resource text before the length is added.
        String base = getString(R.string.pref_bookmarks_auto_long_tracks_length_summary) + " ";
        // Stored as an int, with a default of 20 minutes.
        int len = sp.getInt("bookmarks_auto_long_tracks_length", 20);
        String newSummary = null;

        // If the localized text has a %1$d placeholder, the length is formatted into it. Otherwise
        // the number and the lowercased word for minutes are appended; for example, text "Length"
        // with the default 20 gives "Length 20 minutes". Lowercasing uses the device's default
        // locale.
        if(base.contains("%1$d"))
        {
            newSummary = String.format(base, len);
        }
        else
        {
            newSummary = base + len + " " + getString(R.string.minutes).toLowerCase(Locale.getDefault());
        }

        Preference autoLongTrack = findPreference("bookmarks_auto_long_tracks_length");

        if(autoLongTrack != null && newSummary != null)
        {
            autoLongTrack.setSummary(newSummary);
        }
    }

    /**
     * Updates dsp limiter summaries
     */
    final void updateLimiterSummaries()
    {
        // Attack defaults to 0 and release to 500. Each summary is a space, the number, a space
        // and the ms resource text, so an unset release shows " 500 " followed by that text.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // attack
        String attackBase = " " + sp.getInt("audio_dsp_limiter_attack", 0) + " " + getString(R.string.ms);
        Preference attackPref = findPreference("audio_dsp_limiter_attack");

        if(attackPref != null && attackBase != null)
        {
            attackPref.setSummary(attackBase);
        }

        // release
        String releaseBase = " " + sp.getInt("audio_dsp_limiter_release", 500) + " " + getString(R.string.ms);
        Preference releasePref = findPreference("audio_dsp_limiter_release");

        if(releasePref != null && releaseBase != null)
        {
            releasePref.setSummary(releaseBase);
        }
    }

    /**
     * shows a warning
     */
    private void showWarning(String title)
    {
        // The title argument is shown as the dialog message under the fixed warning title. OK has
        // no listener, so it only dismisses the dialog.
        AlertDialog.Builder dlgWarn = new AlertDialog.Builder(this);
        dlgWarn.setTitle(getString(R.string.warning));
        dlgWarn.setMessage(title);
        dlgWarn.setPositiveButton(getString(R.string.ok), null);
        final AlertDialog alert = dlgWarn.create();
        alert.show();
    }

    final void showDbStats()
    {
    	// The counts are read once, when the dialog is built, and the dialog does not update
    	// afterwards.
    	LibraryStats stats = LibraryManager.getInstance().getStats();
            
        // Builds five newline-separated "label: count" lines, for songs, artists, album artists,
        // albums and genres.
        final String info = String.format("%s: %d\n%s: %d\n%s: %d\n%s: %d\n%s: %d",
                  getString(R.string.songs), stats.getSongCount(),
                  getString(R.string.artists), stats.getArtistCount(),
                  getString(R.string.albumartists), stats.getAlbumArtistCount(),
                  getString(R.string.albums), stats.getAlbumCount(),
                  getString(R.string.genres), stats.getGenreCount());

        final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.db_stats);
        dlg.setMessage(info);
        dlg.setPositiveButton(getString(R.string.ok), new DbStatsOkClick(this));
        final AlertDialog alert = dlg.create();
        alert.show();
    }

    /**
     * Starts FileScanService with the delete_dead action. startService returns at once and the
     * service does the work.
     */
    final void startDeleteDeadScan()
    {
        Intent i = new Intent(getApplicationContext(), FileScanService.class);
        i.setAction("prirelor.gmmp.filescanservice.delete_dead");
        startService(i);
    }

    /**
     * opens image picker
     */
    final void pickBackgroundImage()
    {
        // An exception from starting the picker, such as ActivityNotFoundException when nothing
        // handles ACTION_PICK for images, is logged and swallowed. On success the result arrives
        // in onActivityResult under request code 100.
        try
        {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, 100);
        }
        catch(Exception ex)
        {
            Logger.logException("Prefs", ex);
        }
    }

    final void startAlbumArtDownload()
    {
        // Starts AlbumArtDownloadService with a fixed action string.
        Intent i = new Intent(getApplicationContext(), AlbumArtDownloadService.class);
        i.setAction("whatever");
        startService(i);
    }

    /**
     * Sets the update callback for a preference based on the preference key
     *
     * @param key The preference key to bind
     * @param defaultVal The default value if preference was not set
     */
    private void initPreferenceDefault(String key, String defaultVal)
    {
        // Keys absent from the loaded screen are skipped. For keys that exist, the shared static
        // listener is attached and then called by hand with the stored string, or defaultVal when
        // unset, so it sees the current value before any user change.
        Preference pref = findPreference(key);

        if(pref != null)
        {
            pref.setOnPreferenceChangeListener(this.summaryChangeListener);
            this.summaryChangeListener.onPreferenceChange(pref, PreferenceManager.getDefaultSharedPreferences(this).getString(pref.getKey(), defaultVal));
        }
    }

    /**
     * shows the waiting for send alert
     */
    final void showSendingDialog()
    {
        // The loading dialog gets a SendCallback built with this activity, and its title is set
        // before start is called.
        LoadingDialog dlgLoading = new LoadingDialog(this, new SendCallback(this));
        dlgLoading.setTitle(R.string.sending);
        dlgLoading.start();
    }
}
