/*
 * Binds the views of an EffectsFragment's inflated layout to its fields and wires its click and
 * item-selected handlers, then clears those fields again. inject looks up each id in source
 * through the finder, casts the view to the field's type and stores it. Views that carry a handler
 * also get a listener object built from this injector and the target. reset nulls only the fields
 * and leaves the listeners on the views; EffectsFragment calls it from onDestroyView, after which
 * its null checks on those fields hold.
 */
package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import prirelor.gmmp.R;

public class EffectsFragment$$ViewInjector implements ButterKnife.Injector<EffectsFragment> {
  /**
   * Every lookup is required. With ButterKnife's Finder, an id missing from source makes
   * findRequiredView fail, and the quoted description naming the field or method goes into that
   * error. The layout and the fragment must therefore agree on every id below.
   */
  public void inject(ButterKnife.Finder finder, final EffectsFragment target, Object source) {
    target.m_ForceMonoSwitch = finder.castView((View) finder.findRequiredView(source, R.id.effects_switch_force_mono, "field 'm_ForceMonoSwitch'"), R.id.effects_switch_force_mono, "field 'm_ForceMonoSwitch'");
    target.m_LimiterSwitch = finder.castView((View) finder.findRequiredView(source, R.id.effects_switch_limiter, "field 'm_LimiterSwitch'"), R.id.effects_switch_limiter, "field 'm_LimiterSwitch'");
    target.m_EqualizerSwitch = finder.castView((View) finder.findRequiredView(source, R.id.effects_switch_equalizer, "field 'm_EqualizerSwitch'"), R.id.effects_switch_equalizer, "field 'm_EqualizerSwitch'");
    target.m_PitchCorrectionSwitch = finder.castView((View) finder.findRequiredView(source, R.id.effects_switch_pitch_correction, "field 'm_PitchCorrectionSwitch'"), R.id.effects_switch_pitch_correction, "field 'm_PitchCorrectionSwitch'");
    target.m_BassBoostSwitch = finder.castView((View) finder.findRequiredView(source, R.id.effects_switch_bass_boost, "field 'm_BassBoostSwitch'"), R.id.effects_switch_bass_boost, "field 'm_BassBoostSwitch'");
    target.m_TempoTextView = finder.castView((View) finder.findRequiredView(source, R.id.effects_text_tempo, "field 'm_TempoTextView'"), R.id.effects_text_tempo, "field 'm_TempoTextView'");
    target.m_BalanceTextView = finder.castView((View) finder.findRequiredView(source, R.id.effects_text_balance, "field 'm_BalanceTextView'"), R.id.effects_text_balance, "field 'm_BalanceTextView'");
    target.m_VirtualizerTextView = finder.castView((View) finder.findRequiredView(source, R.id.effects_text_virtualizer, "field 'm_VirtualizerTextView'"), R.id.effects_text_virtualizer, "field 'm_VirtualizerTextView'");
    // Views that need both a field and a handler are looked up once. The description names both,
    // the cast result goes to the field, and the raw view receives the listener.
    View view;
    view = finder.findRequiredView(source, R.id.effects_spinner_equalizer_preset, "field 'm_EQPresetSpinner' and method 'onEQPresetSelected'");
    // The spinner gets an item-selected listener built from this injector and target; the lookup
    // description names onEQPresetSelected as its handler.
    target.m_EQPresetSpinner = finder.castView(view, R.id.effects_spinner_equalizer_preset, "field 'm_EQPresetSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new EffectsPresetSelectedListener(this, target));
    view = finder.findRequiredView(source, R.id.effects_button_edit_balance, "field 'm_BalanceButton' and method 'onEditBalance'");
    target.m_BalanceButton = finder.castView(view, R.id.effects_button_edit_balance, "field 'm_BalanceButton'");
    view.setOnClickListener(new EffectsEditBalanceClickListener(this, target));
    // The add-preset, edit-preset, tempo and virtualizer buttons have no field, so only their
    // click listener is attached.
    view = finder.findRequiredView(source, R.id.effects_button_add_eq_preset, "method 'onClickAddPreset'");
    view.setOnClickListener(new EffectsAddPresetClickListener(this, target));
    view = finder.findRequiredView(source, R.id.effects_button_edit_eq_preset, "method 'onClickEditPreset'");
    view.setOnClickListener(new EffectsEditPresetClickListener(this, target));
    view = finder.findRequiredView(source, R.id.effects_button_edit_tempo, "method 'onEditTempo'");
    view.setOnClickListener(new EffectsEditTempoClickListener(this, target));
    view = finder.findRequiredView(source, R.id.effects_button_edit_virtualizer, "method 'onEditVirtualizer'");
    view.setOnClickListener(new EffectsEditVirtualizerClickListener(this, target));
    // The five layouts are looked up one by one and gathered into a single list, in the same order
    // as the fragment's InjectViews annotation.
    target.m_EQLayouts = finder.listOf((View) finder.findRequiredView(source, R.id.effects_layout_force_mono, "field 'm_EQLayouts'"), (View) finder.findRequiredView(source, R.id.effects_layout_balance, "field 'm_EQLayouts'"), (View) finder.findRequiredView(source, R.id.effects_layout_limiter, "field 'm_EQLayouts'"), (View) finder.findRequiredView(source, R.id.effects_layout_pitch_correction, "field 'm_EQLayouts'"), (View) finder.findRequiredView(source, R.id.effects_layout_tempo, "field 'm_EQLayouts'"));
    // Several views in this list are already stored in single fields above, such as the limiter
    // and force mono switches, the pitch correction switch and the balance button. The list and
    // those fields therefore refer to the same view objects.
    target.m_EQControls = finder.listOf((View) finder.findRequiredView(source, R.id.effects_text_balance_title, "field 'm_EQControls'"), (View) finder.findRequiredView(source, R.id.effects_switch_limiter, "field 'm_EQControls'"), (View) finder.findRequiredView(source, R.id.effects_text_balance, "field 'm_EQControls'"), (View) finder.findRequiredView(source, R.id.effects_button_edit_balance, "field 'm_EQControls'"), (View) finder.findRequiredView(source, R.id.effects_switch_pitch_correction, "field 'm_EQControls'"), (View) finder.findRequiredView(source, R.id.effects_switch_force_mono, "field 'm_EQControls'"));
  }

  /**
   * Nulls each field that inject set, the two lists included, so the fragment's null checks see
   * the views as gone.
   */
  public void reset(EffectsFragment target) {
    target.m_ForceMonoSwitch = null;
    target.m_LimiterSwitch = null;
    target.m_EqualizerSwitch = null;
    target.m_PitchCorrectionSwitch = null;
    target.m_BassBoostSwitch = null;
    target.m_TempoTextView = null;
    target.m_BalanceTextView = null;
    target.m_VirtualizerTextView = null;
    target.m_EQPresetSpinner = null;
    target.m_BalanceButton = null;
    target.m_EQLayouts = null;
    target.m_EQControls = null;
  }
}
