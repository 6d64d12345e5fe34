/*
 * Binds the lockscreen view holder's unlock button and its two background image views by resource
 * id, casting each to its field type. reset sets all three fields to null. The string passed with
 * each lookup names the field, so a missing view in the lockscreen layout is reported against that
 * field.
 */
package prirelor.gmmp.fragments;

import android.view.View;

import butterknife.ButterKnife;

import prirelor.gmmp.R;

public class LockscreenFragment$ViewHolder$$ViewInjector<T extends prirelor.gmmp.fragments.LockscreenFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lockscreen_unlock_button, "field 'unlockButton'");
    target.unlockButton = finder.castView(view, R.id.lockscreen_unlock_button, "field 'unlockButton'");
    view = finder.findRequiredView(source, R.id.now_playing_background, "field 'background'");
    target.background = finder.castView(view, R.id.now_playing_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.now_playing_background_crossfade, "field 'crossfadeBackground'");
    target.crossfadeBackground = finder.castView(view, R.id.now_playing_background_crossfade, "field 'crossfadeBackground'");
  }

  @Override public void reset(T target) {
    target.unlockButton = null;
    target.background = null;
    target.crossfadeBackground = null;
  }
}
