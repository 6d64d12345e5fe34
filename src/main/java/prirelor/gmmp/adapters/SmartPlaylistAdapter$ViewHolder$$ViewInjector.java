/*
 * Binds SmartPlaylistAdapter.ViewHolder's name text and overflow button by id. The Object-typed
 * Injector methods cast the target and delegate to the typed overloads, and reset sets both fields
 * to null.
 */
package prirelor.gmmp.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.R;

public class SmartPlaylistAdapter$ViewHolder$$ViewInjector implements Injector {
  @Override
  public void inject(Finder finder, Object target, Object source) {
    inject(finder, (SmartPlaylistAdapter.ViewHolder) target, source);
  }

  @Override
  public void reset(Object target) {
    reset((SmartPlaylistAdapter.ViewHolder) target);
  }

  public void inject(Finder finder, SmartPlaylistAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails with the field description if the row layout lacks this id.
    view = finder.findRequiredView(source, R.id.smart_playlist_name, "field 'PlaylistName'");
    target.PlaylistName = finder.castView(view, R.id.smart_playlist_name, "field 'PlaylistName'");
    view = finder.findRequiredView(source, R.id.listitem_overflow_button, "field 'OverflowButton'");
    target.OverflowButton = finder.castView(view, R.id.listitem_overflow_button, "field 'OverflowButton'");
  }

  public void reset(SmartPlaylistAdapter.ViewHolder target) {
    target.PlaylistName = null;
    target.OverflowButton = null;
  }
}
