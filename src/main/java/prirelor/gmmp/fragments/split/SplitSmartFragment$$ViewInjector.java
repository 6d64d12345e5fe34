/*
 * Binds the overflow button and the menu bar text of the split smart-playlist layout onto a
 * SplitSmartFragment. It implements Injector directly, so it binds only these two fields and calls
 * no parent injector.
 */
package prirelor.gmmp.fragments.split;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.R;

public class SplitSmartFragment$$ViewInjector implements Injector<prirelor.gmmp.fragments.split.SplitSmartFragment> {
  @Override public void inject(final Finder finder, final prirelor.gmmp.fragments.split.SplitSmartFragment target, Object source) {
    // Both views are required. A missing id or a mismatched type makes the lookup fail, and the
    // message names the quoted field.
    target.m_OverflowButton = (android.widget.ImageButton) finder.castView(finder.findRequiredView(source, R.id.split_overflow_button, "field 'm_OverflowButton'"), R.id.split_overflow_button, "field 'm_OverflowButton'");
    target.m_MenuBarText = (android.widget.TextView) finder.castView(finder.findRequiredView(source, R.id.split_menu_bar_text, "field 'm_MenuBarText'"), R.id.split_menu_bar_text, "field 'm_MenuBarText'");
  }

  /**
   * ButterKnife.reset in the fragment's onDestroyView reaches this method, which leaves both
   * fields null after the view is destroyed.
   */
  @Override public void reset(prirelor.gmmp.fragments.split.SplitSmartFragment target) {
    target.m_OverflowButton = null;
    target.m_MenuBarText = null;
  }
}
