package prirelor.gmmp.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;

/**
 * Holds the lockscreen's views, bound in the constructor from the fragment's root view.
 */
public class LockscreenFragment$ViewHolder
{
  @InjectView(R.id.lockscreen_unlock_button)
  ImageButton unlockButton;
  @InjectView(R.id.now_playing_background)
  ImageView background;
  @InjectView(R.id.now_playing_background_crossfade)
  ImageView crossfadeBackground;

  public LockscreenFragment$ViewHolder(View view)
  {
    ButterKnife.inject(this, view);
  }
}
