/*
 * Looks up the split overflow button and menu bar text in the genre page's view and stores them on
 * the fragment. reset nulls both fields so the fragment stops holding views after teardown.
 */
package prirelor.gmmp.fragments.split;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.R;

public class SplitGenresFragment$$ViewInjector<T extends SplitGenresFragment> implements Injector<T>
{
  @Override
  public void inject(Finder finder, T target, Object source)
  {
    View view;
    // The lookup fails when the inflated layout lacks a view with this id.
    view = finder.findRequiredView(source, R.id.split_overflow_button, "field 'm_OverflowButton'");
    target.m_OverflowButton = ((ImageButton)finder.castView(view, R.id.split_overflow_button, "field 'm_OverflowButton'"));
    view = finder.findRequiredView(source, R.id.split_menu_bar_text, "field 'm_MenuBarText'");
    target.m_MenuBarText = ((TextView)finder.castView(view, R.id.split_menu_bar_text, "field 'm_MenuBarText'"));
  }

  @Override
  public void reset(T target)
  {
    target.m_OverflowButton = null;
    target.m_MenuBarText = null;
  }
}
