/*
 * Shows and edits audio effect settings: switch states, tempo and virtualizer levels kept in
 * preferences, plus the equalizer, balance and presets held by the current MusicService's
 * CastManager. onCreateView inflates the layout and injects the views. onActivityCreated then
 * takes the lifecycle helper from MainActivity, fills the views from preferences and registers a
 * preference listener, while onStart and onStop add and remove the fragment as a service listener.
 * Effects state is read only when a service is present, either during refreshSettings or later
 * through onServiceChanged; onDestroyView releases the views and preference listener, and
 * onDestroy the helper.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.EqualizerActivity;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.cast.CastManager;
import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceListener;
import prirelor.gmmp.loaders.FragmentVisitor;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.FileDeleter;
import prirelor.gmmp.util.ImageFileChecker;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EffectsFragment extends Fragment implements MusicServiceListener, NavigableFragment {
    /**
     * Shared by every instance. When it is non-null, refreshSettings shows these names in the
     * spinner until loadPresets replaces the adapter.
     */
    private static String[] presetNames;
    protected View rootView;
    /**
     * True while the spinner's current selection is the built-in flat entry; onClickEditPreset
     * reads it to decide which preset name to send.
     */
    private boolean isFlatPreset = false;
    /**
     * One-shot flag. It is set just before loadPresets selects the active preset in code, so that
     * onEQPresetSelected clears it instead of loading that preset again.
     */
    private boolean ignoreSelection;
    /**
     * Set in onActivityCreated and cleared in onDestroy; getEffects returns null outside that
     * window.
     */
    private ActivityLifecycleHelper controller;

    /**
     * Applied with View.VISIBLE or View.GONE to show or hide every view in m_EQLayouts together.
     */
    private static final ButterKnife.Setter visibilitySetter = new EffectsVisibilitySetter();

    static final ButterKnife.Setter enabledSetter = new EffectsEnabledSetter();

    @InjectView(R.id.effects_switch_equalizer)
    CompoundButton m_EqualizerSwitch;
    @InjectView(R.id.effects_switch_force_mono)
    CompoundButton m_ForceMonoSwitch;
    @InjectView(R.id.effects_switch_limiter)
    CompoundButton m_LimiterSwitch;
    @InjectView(R.id.effects_switch_pitch_correction)
    CompoundButton m_PitchCorrectionSwitch;
    @InjectView(R.id.effects_switch_bass_boost)
    CompoundButton m_BassBoostSwitch;
    @InjectView(R.id.effects_text_tempo)
    TextView m_TempoTextView;
    @InjectView(R.id.effects_text_balance)
    TextView m_BalanceTextView;
    @InjectView(R.id.effects_text_virtualizer)
    TextView m_VirtualizerTextView;
    /**
     * Rows that are shown only while the service reports DSP as available.
     */
    @InjectViews({R.id.effects_layout_force_mono, R.id.effects_layout_balance, R.id.effects_layout_limiter, R.id.effects_layout_pitch_correction, R.id.effects_layout_tempo})
    List m_EQLayouts;
    /**
     * Controls enabled only while the equalizer is on. Some of these views are also held in the
     * single fields above.
     */
    @InjectViews({R.id.effects_text_balance_title, R.id.effects_switch_limiter, R.id.effects_text_balance, R.id.effects_button_edit_balance, R.id.effects_switch_pitch_correction, R.id.effects_switch_force_mono})
    List m_EQControls;
    @InjectView(R.id.effects_spinner_equalizer_preset)
    Spinner m_EQPresetSpinner;
    @InjectView(R.id.effects_button_edit_balance)
    ImageButton m_BalanceButton;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new EffectsPreferenceListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = ViewInflater.inflate(getActivity(), R.layout.fragment_effects, null, false);
        // Fills the annotated fields and hooks up the OnClick and OnItemSelected handlers.
        // Everything below that touches a view depends on this call.
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity. onStart and onStop use this helper, so it
        // has to be set here first.
        controller = ((MainActivity) getActivity()).getLifecycleHelper();

        // The views are filled from preferences before the preference listener is registered.
        refreshSettings();
        PrefUtil.registerListener(getActivity(), preferenceListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        controller.addServiceListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so service callbacks arrive only between onStart and onStop.
        controller.removeServiceListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every injected field; the null check in onServiceChanged relies on this.
        ButterKnife.reset(this);
        rootView = null;
        // The same listener object given to registerListener is removed here, before onDestroy
        // nulls the field.
        PrefUtil.unregisterListener(getActivity(), preferenceListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller = null;
        preferenceListener = null;
    }

    /**
     * Fills the switches and the tempo and virtualizer labels from preferences. It then hands the
     * rest to updateEffects, but only if a service is already bound.
     */
    private void refreshSettings() {
        // Set EQ preset default text.
        m_EQPresetSpinner.setPrompt(getString(R.string.select_preset));

        if (presetNames != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_textitem, presetNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_EQPresetSpinner.setAdapter(adapter);
        }

        bindSwitch(m_ForceMonoSwitch, "audio_force_mono", false);
        bindSwitch(m_LimiterSwitch, "audio_dsp_limiter_enabled", true);
        bindSwitch(m_PitchCorrectionSwitch, "audio_auto_pitch_correction", false);
        bindSwitch(m_BassBoostSwitch, "audio_bass_boost", false);

        // Tempo is stored as a percentage where 100 is normal speed, so a stored 125 is shown as
        // "125%".
        final int tempo = PrefUtil.getInt(getActivity(), "audio_playback_tempo", 100);
        // Virtualizer strength is stored on a 0 to 1000 scale and shown divided by ten with
        // integer division, so 750 becomes "75%".
        final short virtualization = (short)PrefUtil.getInt(getActivity(), "audio_virtualizer", 0);

        m_TempoTextView.setText(String.format("%d%%", tempo));
        m_VirtualizerTextView.setText(String.format("%d%%", virtualization / 10));

        // Without a service, the effects part waits for onServiceChanged.
        CastManager effects = getEffects();
        if (effects != null)
            updateEffects();
    }

    /**
     * Binds the given switch to the given boolean preference.
     */
    private void bindSwitch(CompoundButton control, String prefName, boolean defaultEnabled) {
        // The switch's starting state and its listener use the same key and default, so an unset
        // preference reads the same in both.
        control.setChecked(PrefUtil.getBoolean(getActivity(), prefName, defaultEnabled));
        control.setOnCheckedChangeListener(new PreferenceSwitchListener(this, prefName, defaultEnabled));
    }

    /**
     * Return the active MusicService's Effects object.
     */
    final CastManager getEffects() {
        // Null when the helper is gone or no MusicService is bound yet; each caller checks for
        // that.
        CastManager effects = null;

        if (null != controller) {
            MusicService musicService = controller.getMusicService();

            if (null != musicService) {
                effects = musicService.getCastManager();
            }
        }

        return effects;
    }

    /**
     * Copies equalizer state, presets and balance from the service's CastManager into the views,
     * and does nothing when there is no service.
     */
    private void updateEffects() {
        CastManager effects;

        if ((null != (effects = getEffects()))) {
            // The checked state is set before the listener is created and attached, so this
            // restore does not reach the new listener.
            m_EqualizerSwitch.setChecked(effects.isEqualizerEnabled());
            m_EqualizerSwitch.setOnCheckedChangeListener(new EqualizerSwitchListener(this));

            // Load EQ presets.
            loadPresets();

            // Balance
            m_BalanceTextView.setText(balanceLabel(effects.getBalance()));

            // EQ specific information
            if (effects.isDspAvailable()) {
                // The DSP rows are shown or hidden together according to isDspAvailable.
                ButterKnife.apply(m_EQLayouts, visibilitySetter, View.VISIBLE);
            } else {
                ButterKnife.apply(m_EQLayouts, visibilitySetter, View.GONE);
            }

            boolean eqEnabled = effects.isEqualizerEnabled();
            // The equalizer state is read once and applied both to the control list and to the
            // balance button.
            ButterKnife.apply(m_EQControls, enabledSetter, eqEnabled);

            ViewInflater.setViewEnabled(m_BalanceButton, eqEnabled);
        }
    }

    /**
     * Load any presets from the preset directory, then try to find the active
     * preset and define it as active for the spinner. Uses the active EQ project
     * file name as the selection.
     */
    private void loadPresets() {
        CastManager effects = getEffects();

        if (effects != null) {
            try {
                final String activePreset = effects.getActivePreset();
                final File[] presets = effects.getPresetFiles();
                // Index 0 is the flat entry, so the spinner falls back to it when no file name
                // matches the active preset.
                int activeIndex = 0;
                final List<String> final_presets = new ArrayList<>();
                // Add the "flat" preset.
                final_presets.add("Default (Flat)");

                if (presets != null) {
                    // Files start at position 1 because the flat entry occupies 0. With two files
                    // normalizing to a and b, and b active, the list becomes [flat, a, b] and
                    // activeIndex 2. If two names match, the later one wins.
                    int current_position = 1;

                    for (File presetFile : presets) {
                        String preset = ImageFileChecker.normalizeName(presetFile.getName());

                        if (preset.equals(activePreset)) {
                            activeIndex = current_position;
                        }

                        final_presets.add(preset);
                        current_position++;
                    }
                } else {
                    // A null file array still yields a spinner holding only the flat entry.
                    Logger.logError("EffectsFragment", "Cannot find any equalizer presets");
                }

                final String[] finalPresetsArray = final_presets.toArray(new String[final_presets.size()]);

                // This adapter replaces any adapter that refreshSettings set from presetNames.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ThemeManager.getInstance().getContext(), R.layout.spinner_textitem, finalPresetsArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                m_EQPresetSpinner.setAdapter(adapter);

                if (activeIndex >= 0) {
                    // The flag must be set before setSelection, so that the resulting selection
                    // callback is treated as automatic and consumed.
                    ignoreSelection = true;
                    m_EQPresetSpinner.setSelection(activeIndex, true);
                }
            } catch (Exception ex) {
                // A failure here is only logged; the spinner keeps whatever adapter it had when
                // the exception occurred.
                Logger.logException("EffectsFragment", ex);
            }
        }
    }

    /**
     * Take a float value between -1 and + 1 and turn it into a balance label.
     */
    private String balanceLabel(double proportion) {
        // convert to percentage
        return balanceLabel((int)(100 * proportion));
    }

    /**
     * Return a left/right balance label for the given percentage. Accepts
     * ranges between -100 and 100.
     */
    private String balanceLabel(int percentage) {
        final Activity activity = getActivity();

        // Zero gives the center label. Otherwise the sign picks the side and the magnitude is
        // printed, so -34 becomes the left label followed by "34%". Coming from a proportion, the
        // cast truncates toward zero: -0.347 gives -34, and anything strictly between -0.01 and
        // 0.01 gives the center label.
        return (percentage == 0) ? activity.getString(R.string.center)
                : (percentage < 0) ? String.format("%s %d%%", activity.getString(R.string.left), Math.abs(percentage))
                : String.format("%s %d%%", activity.getString(R.string.right), Math.abs(percentage));
    }

    @Override
    public void accept(FragmentVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getQuickNavName() {
        // A user-set name stored under ui_quicknav_name_8 takes precedence over the default
        // effects string.
        return PrefUtil.getString(getActivity(), "ui_quicknav_name_8", getString(R.string.effects));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onHideUi() {

    }

    @Override
    public void onResumeUi() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onMenuPrepared(Menu menu) {

    }

    @Override
    public void onPlaybackUpdate() {
    }

    @Override
    public void onServiceChanged(MusicService service) {
        // Skips the refresh once the views have been reset or the helper released, since
        // updateEffects writes to the injected views.
        if (null != controller && null != rootView && null != m_EqualizerSwitch) {
            updateEffects();
        }
    }

    @OnClick(R.id.effects_button_add_eq_preset)
    protected void onClickAddPreset() {
        // Launch an activity for saving the preset
        Intent intent = new Intent(getActivity(), EqualizerActivity.class);
        // With FLAG_ACTIVITY_NO_HISTORY, the editor activity is not kept on the back stack after
        // the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @OnClick(R.id.effects_button_edit_eq_preset)
    protected void onClickEditPreset() {
        // Launch an activity for editing the current preset
        String preset = isFlatPreset ? getActivity().getString(R.string.custom) : (String)m_EQPresetSpinner.getSelectedItem();

        // When the flat entry is selected, the localized custom string is sent as the preset name
        // instead of the spinner text.
        Intent intent = new Intent(getActivity(), EqualizerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("preset", preset);
        startActivity(intent);
    }

    @OnClick(R.id.effects_button_edit_balance)
    protected void onEditBalance() {
        final CastManager effects = getEffects();

        if (effects != null) {
            final double startBalance = effects.getBalance();

            // Balance is edited as a whole percentage from -100 to 100 in steps of 5. It starts
            // from the current proportion times 100, truncated, and the listener receives the
            // effects object and that starting proportion.
            FileDeleter.showSeekDialog(getActivity(),
                    new BalanceSeekListener(this, effects, startBalance),
                    -100, 100, 5, (int)(startBalance * 100), R.string.balance,
                    balanceLabel(startBalance));
        }
    }

    @OnClick(R.id.effects_button_edit_tempo)
    protected void onEditTempo() {
        final int startTempo = PrefUtil.getInt(getActivity(), "audio_playback_tempo", 100);

        // Tempo ranges from 50 to 200 in steps of 5. The dialog label shows it as a multiplier, so
        // 125 reads "1.25x", while refreshSettings shows the same value as "125%".
        FileDeleter.showSeekDialog(getActivity(),
                new TempoSeekListener(this, startTempo),
                50, 200, 5, startTempo, R.string.tempo,
                String.format("%.2fx", startTempo / 100.0));
    }

    @OnClick(R.id.effects_button_edit_virtualizer)
    protected void onEditVirtualizer() {
        final int startVirtualization = PrefUtil.getInt(getActivity(), "audio_virtualizer", 0);

        // The range 0 to 1000 in steps of 50 matches the stored scale, and the label divides by
        // ten, so 500 reads "50%".
        FileDeleter.showSeekDialog(getActivity(),
                new VirtualizerSeekListener(this, startVirtualization),
                0, 1000, 50, startVirtualization, R.string.virtualizer,
                String.format("%d%%", startVirtualization / 10));

    }

    @OnItemSelected(R.id.effects_spinner_equalizer_preset)
    protected void onEQPresetSelected(AdapterView parent, View view, int position, long id) {
        final CastManager effects = getEffects();

        if (effects != null) {
            try {
                // The flat entry is recognised by its exact display text, which is the same
                // literal that loadPresets adds.
                String selection = (String)parent.getItemAtPosition(position);
                // Updated for automatic selections too, so it always tracks what the spinner
                // shows.
                isFlatPreset = selection.equals("Default (Flat)");

                // If this wasn't an automatic selection, go ahead and load the preset.
                if (!ignoreSelection) {
                    // Only a user selection loads a preset. The flat entry uses loadFlatPreset;
                    // any other name is both loaded and recorded as active, so the next
                    // loadPresets selects it again.
                    if (isFlatPreset) {
                        effects.loadFlatPreset();
                    } else {
                        effects.loadPreset(selection);
                        effects.setActivePreset(selection);
                    }

                    // Refresh the balance label
                    m_BalanceTextView.setText(balanceLabel(effects.getBalance()));
                } else {
                    // An automatic selection consumes the flag, so the next change counts as the
                    // user's.
                    ignoreSelection = false;
                }
            } catch (Exception ex) {
                // Any exception is only logged, and the spinner keeps the selection as shown.
                Logger.logException("EffectsFragment", ex);
            }
        }
    }
}
