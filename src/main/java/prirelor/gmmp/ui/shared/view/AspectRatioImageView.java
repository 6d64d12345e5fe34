/*
 * Image view that keeps a fixed shape. After the normal measure pass it keeps the measured width
 * and derives the height from it, or keeps the height and derives the width, depending on
 * vertical.
 */
package prirelor.gmmp.ui.shared.view;

import app.helpers.LogTagged;

import styleable.MetadataStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class AspectRatioImageView extends AppCompatImageView implements LogTagged {

  /**
   * Width divided by height; the one-argument constructor keeps 1, which gives a square.
   */
  public float aspectRatio = 1f;
  public boolean vertical = true;

  public AspectRatioImageView(Context context) {
    super(context);
  }

  public AspectRatioImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, MetadataStyleable.AspectRatioImageView, 0, 0);

    aspectRatio = typedArray.getFloat(0, 1);
    // Attribute value 0, also the default, selects vertical mode; any other value makes the width
    // follow the height.
    vertical = typedArray.getInt(1, 0) == 0;

    typedArray.recycle();
  }

  public final float getAspectRatio() {
    return aspectRatio;
  }

  @Override
  public String getLogTag() {
    return LogTagged.DefaultImpls.getLogTag(this);
  }

  public final boolean getVertical() {
    return vertical;
  }

  /**
   * Vertical with width 300 and ratio 1.5 gives height 200; horizontal with height 200 gives width
   * 300. The int cast drops fractions, so width 301 still yields height 200.
   */
  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    if (vertical) {
      height = (int) (width / aspectRatio);
    } else {
      width = (int) (height * aspectRatio);
    }

    setMeasuredDimension(width, height);
  }

  /**
   * Changing the ratio or the orientation takes effect on the next measure pass; neither setter
   * requests a new layout.
   */
  public final void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
  }

  public final void setVertical(boolean vertical) {
    this.vertical = vertical;
  }
}
