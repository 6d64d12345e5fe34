/*
 * Spinner whose click handling and window detachment catch any Exception from the framework,
 * report it through Logger.e with a fixed message, and carry on instead of letting it propagate.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import prirelor.gmmp.util.Logger;

public class GMSpinner extends Spinner {

  public GMSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean performClick() {
    // Stays false when super.performClick throws, so a failed click reports as not handled.
    boolean result = false;
    try {
      result = super.performClick();
    } catch (Exception e) {
      Logger.e("GMSpinner", "Caught exception in performClick");
    }
    return result;
  }

  @Override
  protected void onDetachedFromWindow() {
    try {
      super.onDetachedFromWindow();
    } catch (Exception e) {
      Logger.e("GMSpinner", "Caught exception in onDetachedFromWindow");
    }
  }
}
