/*
 * Binds PlaylistsAdapter.ViewHolder's name text and overflow button by id. The Object-typed
 * Injector methods cast the target and delegate to the typed overloads, and reset sets both fields
 * to null.
 */
package prirelor.gmmp.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.R;

public class PlaylistsAdapter$ViewHolder$$ViewInjector implements Injector {
  @Override
  public void inject(Finder finder, Object target, Object source) {
    inject(finder, (PlaylistsAdapter.ViewHolder) target, source);
  }

  @Override
  public void reset(Object target) {
    reset((PlaylistsAdapter.ViewHolder) target);
  }

  public void inject(Finder finder, PlaylistsAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails with the field description if this id is absent from the row layout.
    view = finder.findRequiredView(source, R.id.playlist_file_listitem_name, "field 'NameText'");
    target.NameText = finder.castView(view, R.id.playlist_file_listitem_name, "field 'NameText'");
    view = finder.findRequiredView(source, R.id.listitem_overflow_button, "field 'OverflowButton'");
    target.OverflowButton = finder.castView(view, R.id.listitem_overflow_button, "field 'OverflowButton'");
  }

  public void reset(PlaylistsAdapter.ViewHolder target) {
    target.NameText = null;
    target.OverflowButton = null;
  }
}
