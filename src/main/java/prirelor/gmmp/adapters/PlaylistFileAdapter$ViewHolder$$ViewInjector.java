/*
 * Binds the row views of PlaylistFileAdapter.ViewHolder by id. The Object-typed inject and reset
 * meet ButterKnife's Injector interface. They cast the target and delegate to the typed overloads,
 * so a target of another type fails with a ClassCastException. inject looks up each required view
 * in source and casts it to its field's type, and reset sets the same five fields to null.
 */
package prirelor.gmmp.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import prirelor.gmmp.R;

public class PlaylistFileAdapter$ViewHolder$$ViewInjector implements Injector {
  @Override
  public void inject(Finder finder, Object target, Object source) {
    inject(finder, (PlaylistFileAdapter.ViewHolder) target, source);
  }

  @Override
  public void reset(Object target) {
    reset((PlaylistFileAdapter.ViewHolder) target);
  }

  public void inject(Finder finder, PlaylistFileAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails with the given field description if the row layout lacks this id, so
    // every id bound here must exist in that layout.
    view = finder.findRequiredView(source, R.id.playlist_item_title, "field 'TitleText'");
    target.TitleText = finder.castView(view, R.id.playlist_item_title, "field 'TitleText'");
    view = finder.findRequiredView(source, R.id.playlist_item_artist, "field 'ArtistText'");
    target.ArtistText = finder.castView(view, R.id.playlist_item_artist, "field 'ArtistText'");
    view = finder.findRequiredView(source, R.id.playlist_item_trackduration, "field 'DurationText'");
    target.DurationText = finder.castView(view, R.id.playlist_item_trackduration, "field 'DurationText'");
    view = finder.findRequiredView(source, R.id.picker, "field 'Picker'");
    // Picker is declared as a plain View, so no cast is needed.
    target.Picker = view;
    view = finder.findRequiredView(source, R.id.listitem_overflow_button, "field 'OverflowButton'");
    target.OverflowButton = finder.castView(view, R.id.listitem_overflow_button, "field 'OverflowButton'");
  }

  public void reset(PlaylistFileAdapter.ViewHolder target) {
    target.TitleText = null;
    target.ArtistText = null;
    target.DurationText = null;
    target.Picker = null;
    target.OverflowButton = null;
  }
}
