/*
 * Used by ButterKnife.inject and reset for QueueFragment: inject finds the required view with id
 * android.R.id.list in the source and stores it in m_QueueList, and reset clears that field.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds QueueFragment's queue list from its root view.
 */
public class QueueFragment$$ViewInjector<T extends prirelor.gmmp.fragments.QueueFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'm_QueueList'");
    target.m_QueueList = finder.castView(view, android.R.id.list, "field 'm_QueueList'");
  }

  @Override public void reset(T target) {
    target.m_QueueList = null;
  }
}
