/*
 * Binds the equalizer screen's four views into an EqualizerFragment. inject looks up each required
 * view by resource id in the source and casts it into the matching field, and reset sets the same
 * fields back to null. The string passed with each lookup names the field, so a missing or wrongly
 * typed view is reported against that field.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.R;

public class EqualizerFragment$$ViewInjector<T extends prirelor.gmmp.fragments.EqualizerFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.eq_balance_layout, "field 'm_BalanceLayout'");
    target.m_BalanceLayout = finder.castView(view, R.id.eq_balance_layout, "field 'm_BalanceLayout'");
    view = finder.findRequiredView(source, R.id.eq_vert_layout, "field 'm_VertLayout'");
    target.m_VertLayout = finder.castView(view, R.id.eq_vert_layout, "field 'm_VertLayout'");
    view = finder.findRequiredView(source, R.id.eq_preamp_layout, "field 'm_PreampLayout'");
    target.m_PreampLayout = finder.castView(view, R.id.eq_preamp_layout, "field 'm_PreampLayout'");
    view = finder.findRequiredView(source, R.id.eq_preset_name, "field 'm_PresetEditText'");
    target.m_PresetEditText = finder.castView(view, R.id.eq_preset_name, "field 'm_PresetEditText'");
  }

  @Override public void reset(T target) {
    target.m_BalanceLayout = null;
    target.m_VertLayout = null;
    target.m_PreampLayout = null;
    target.m_PresetEditText = null;
  }
}
