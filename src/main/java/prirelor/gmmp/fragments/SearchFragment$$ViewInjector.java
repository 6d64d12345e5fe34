/*
 * Looks up the search field and result list by id in the given source and assigns them to the
 * `SearchFragment` fields; `reset` sets both back to null.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.R;

/**
 * Binds SearchFragment's search field and result list from its root view.
 */
public class SearchFragment$$ViewInjector<T extends prirelor.gmmp.fragments.SearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // `findRequiredView` fails when the id is absent from the layout; the field description is
    // only used in that error message.
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'm_SearchText'");
    target.m_SearchText = finder.castView(view, R.id.search_edit_text, "field 'm_SearchText'");
    view = finder.findRequiredView(source, android.R.id.list, "field 'm_ResultList'");
    target.m_ResultList = finder.castView(view, android.R.id.list, "field 'm_ResultList'");
  }

  /**
   * Called from the fragment's `onDestroyView`, so the fragment keeps no reference to destroyed
   * views.
   */
  @Override public void reset(T target) {
    target.m_SearchText = null;
    target.m_ResultList = null;
  }
}
