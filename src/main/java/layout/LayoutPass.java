/*
 * A widget container that measures its children through a measurer. The measurer is taken from the
 * parent container when this one has none. For each call it fills one reused Measure object with
 * both behaviours and dimensions, passes it to the measurer, and copies the measured width, height
 * and baseline back onto the widget. It also holds inset and result sizes, and can mark every
 * child visible.
 */
package layout;

import androidx.constraintlayout.widget.ConstraintLayout;

import measure.MeasureSupport;

public class LayoutPass extends WidgetContainer {
   public int insetTop = 0;
   public int insetBottom = 0;
   public int insetLeft = 0;
   public int insetRight = 0;
   public int insetStart = 0;
   public int insetEnd = 0;
   public boolean needsSolverPass = false;
   public int resultWidth = 0;
   public int resultHeight = 0;
   /**
    * One shared object is overwritten by each measureWidget call, so results must be copied out
    * before the next call.
    */
   public final MeasureSupport.Measure measureCache = new MeasureSupport.Measure();
   public MeasureSupport.Measurer measurer = null;

   /**
    * Does nothing here; being public and non-final, it can be overridden.
    */
   public void onBoundsChanged(int left, int top, int right, int bottom) {
   }

   @Override
   public final void markAllVisible() {
      int index = 0;

      for(int count = this.childCount; index < count; ++index) {
         ConstraintWidget child = this.children[index];
         // Empty slots in the child array are skipped.
         if (child != null) {
            child.visible = true;
         }
      }

   }

   public final void measureWidget(ConstraintWidget widget, ConstraintWidget.DimensionBehaviour horizontalBehavior, int horizontalDimension, ConstraintWidget.DimensionBehaviour verticalBehavior, int verticalDimension) {
      while(this.measurer == null && this.parent != null) {
         this.measurer = ((ConstraintWidgetContainer)this.parent).measurer;
      }

      MeasureSupport.Measure measure = this.measureCache;
      measure.horizontalBehavior = horizontalBehavior;
      measure.verticalBehavior = verticalBehavior;
      measure.horizontalDimension = horizontalDimension;
      measure.verticalDimension = verticalDimension;
      ((ConstraintLayout.Measurer)this.measurer).measure(widget, measure);
      // Results are read from the shared cache right after the measurer returns, before any other
      // call can overwrite them.
      widget.setWidth(this.measureCache.measuredWidth);
      widget.setHeight(this.measureCache.measuredHeight);
      widget.hasBaseline = this.measureCache.measuredHasBaseline;
      widget.setBaselineDistance(this.measureCache.measuredBaseline);
   }
}
