/*
 * Binds the split layout's overflow button onto a SplitSearchFragment after the parent search
 * injector has bound the inherited views, and reset clears it after the parent reset.
 */
package prirelor.gmmp.fragments.split;

import butterknife.ButterKnife.Finder;

import prirelor.gmmp.R;

public class SplitSearchFragment$$ViewInjector<T extends prirelor.gmmp.fragments.split.SplitSearchFragment> extends prirelor.gmmp.fragments.SearchFragment$$ViewInjector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    // The view is required: a missing id or a wrong view type makes this lookup fail, and the
    // quoted field name labels the error.
    target.m_OverflowButton = (android.widget.ImageButton) finder.castView(finder.findRequiredView(source, R.id.split_overflow_button, "field 'm_OverflowButton'"), R.id.split_overflow_button, "field 'm_OverflowButton'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.m_OverflowButton = null;
  }
}
