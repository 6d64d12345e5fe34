/*
 * Extends the browser fragment's binder. inject binds the inherited fields first and then the
 * split overflow button. reset clears them in the same order.
 */
package prirelor.gmmp.fragments.split;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;

import prirelor.gmmp.R;
import prirelor.gmmp.fragments.BrowserFragment$$ViewInjector;

public class SplitBrowserFragment$$ViewInjector<T extends SplitBrowserFragment> extends BrowserFragment$$ViewInjector<T>
{
  @Override
  public void inject(Finder finder, T target, Object source)
  {
    // The parent runs first so every field the browser fragment declares is bound before the
    // split-only button.
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.split_overflow_button, "field 'm_OverflowButton'");
    target.m_OverflowButton = ((ImageButton)finder.castView(view, R.id.split_overflow_button, "field 'm_OverflowButton'"));
  }

  @Override
  public void reset(T target)
  {
    super.reset(target);
    target.m_OverflowButton = null;
  }
}
