/*
 * Binds LibraryPresenter's header field to the required library_header view taken from the given
 * source, casting it to the field's type, and sets that field back to null on reset.
 */
package prirelor.gmmp.ui.presenter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import prirelor.gmmp.R;

public class LibraryPresenter$$ViewInjector implements ButterKnife.Injector<LibraryPresenter> {
  @Override public void inject(Finder finder, LibraryPresenter target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.library_header, "field 'm_HeaderView'");
    target.m_HeaderView = finder.castView(view, R.id.library_header, "field 'm_HeaderView'");
  }

  @Override public void reset(LibraryPresenter target) {
    target.m_HeaderView = null;
  }
}
