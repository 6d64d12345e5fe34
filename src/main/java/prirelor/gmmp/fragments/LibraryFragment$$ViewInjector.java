/*
 * Binds the library screen's tab strip and view pager into a LibraryFragment by resource id,
 * casting each found view to its field type. reset clears both fields so the fragment keeps no
 * reference to destroyed views.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.R;

public class LibraryFragment$$ViewInjector<T extends prirelor.gmmp.fragments.LibraryFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.library_pager_tab_strip, "field 'm_PagerTabStrip'");
    target.m_PagerTabStrip = finder.castView(view, R.id.library_pager_tab_strip, "field 'm_PagerTabStrip'");
    view = finder.findRequiredView(source, R.id.library_view_pager, "field 'm_ViewPager'");
    target.m_ViewPager = finder.castView(view, R.id.library_view_pager, "field 'm_ViewPager'");
  }

  @Override public void reset(T target) {
    target.m_PagerTabStrip = null;
    target.m_ViewPager = null;
  }
}
