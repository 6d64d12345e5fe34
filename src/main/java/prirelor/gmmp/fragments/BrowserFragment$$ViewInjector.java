/*
 * Binds BrowserFragment's current-location TextView from the given source by id, and
 * findRequiredView reports the field name when that view is absent. reset clears the field.
 */
package prirelor.gmmp.fragments;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.R;

public class BrowserFragment$$ViewInjector<T extends prirelor.gmmp.fragments.BrowserFragment> implements Injector<T> {
  @Override public void inject(Finder finder, T target, Object source) {
    target.m_CurrentLocationTextView = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.browser_current_location_text, "field 'm_CurrentLocationTextView'"), R.id.browser_current_location_text, "field 'm_CurrentLocationTextView'");
  }

  @Override public void reset(T target) {
    // Dropping the reference keeps the fragment from holding a view from a destroyed layout.
    target.m_CurrentLocationTextView = null;
  }
}
