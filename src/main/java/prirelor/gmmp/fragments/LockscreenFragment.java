/*
 * Shows the now playing screen as a lockscreen with an unlock button and a crossfading background.
 * onActivityCreated flags the inherited state as lockscreen, binds a ViewHolder, wires the unlock
 * button and starts the crossfade over the two background views. onDestroyView stops the crossfade
 * and clears the background before the views are released.
 */
package prirelor.gmmp.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.core.CrossfadeManager;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.ViewUtils;

public class LockscreenFragment extends NowPlayingFragment
{
  private ViewHolder holder;
  private boolean readyToStop;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = ViewInflater.inflate(getActivity(), R.layout.fragment_lockscreen, null, false);
    ButterKnife.inject(this, rootView);
    return rootView;
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    isLockscreen = true;

    holder = new ViewHolder(rootView);
    holder.unlockButton.setOnClickListener(new UnlockClickListener(this));

    holder.background.setVisibility(View.VISIBLE);
    CrossfadeManager.getInstance().start(getActivity(), holder.background, holder.crossfadeBackground);

    // Only the first onStop after onActivityCreated sets wasStopped; the flag then stays false
    // until onActivityCreated runs again.
    readyToStop = true;
  }

  public void onStart()
  {
    super.onStart();
    ViewUtils.applyBackground(getActivity(), rootView);
  }

  public void onStop()
  {
    super.onStop();

    if (readyToStop) {
      wasStopped = true;
      readyToStop = false;
    }
  }

  public void onDestroyView()
  {
    // The crossfade is stopped and the background cleared before super and the holder reset, while
    // the holder still references the views.
    CrossfadeManager.getInstance().stop(holder.background);
    ViewUtils.setBackgroundDrawable(holder.background, (Drawable) null);

    super.onDestroyView();

    ButterKnife.reset(holder);
    holder = null;
  }	

  @Override
  protected void setupActionBar()
  {
  }

  public static class ViewHolder
  {
    @InjectView(R.id.lockscreen_unlock_button)
    ImageButton unlockButton;
    @InjectView(R.id.now_playing_background)
    ImageView background;
    @InjectView(R.id.now_playing_background_crossfade)
    ImageView crossfadeBackground;

    public ViewHolder(View view)
    {
      ButterKnife.inject(this, view);
    }
  }
}
