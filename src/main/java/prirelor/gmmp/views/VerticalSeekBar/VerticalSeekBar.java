/*
 * Vertical seek bar that forwards progress and touch-tracking callbacks from AbstractSeekBar to
 * one optional listener, passing itself as the source.
 */
package prirelor.gmmp.views.VerticalSeekBar;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends AbstractSeekBar
{

  /** The listener the equalizer views implement. */
  public interface OnSeekBarChangeListener extends OnSeekChangeListener {
  }

  /**
   * Only receiver of the callbacks; while null, all three callbacks are silently dropped.
   */
  private OnSeekChangeListener listener;

  public VerticalSeekBar(final Context context)
  {
    this(context, null);
  }

  public VerticalSeekBar(final Context context, final AttributeSet attrs)
  {
    // Falls back to the platform's default seek bar style attribute.
    this(context, attrs, android.R.attr.seekBarStyle);
  }

  public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  void onProgressChanged(final float progress, final boolean fromUser)
  {
    // The base handling runs before the listener is told, and the listener gets getProgress()
    // rather than the raw float.
    super.onProgressChanged(progress, fromUser);
    if (this.listener != null)
    {
      this.listener.onProgressChanged(this, getProgress(), fromUser);
    }
  }

  public void setOnSeekBarChangeListener(final OnSeekChangeListener listener)
  {
    // Replaces any earlier listener; passing null stops forwarding.
    this.listener = listener;
  }

  @Override
  void onStartTrackingTouch()
  {
    if (this.listener != null)
    {
      this.listener.onStartTrackingTouch(this);
    }
  }

  @Override
  void onStopTrackingTouch()
  {
    if (this.listener != null)
    {
      this.listener.onStopTrackingTouch(this);
    }
  }
}
