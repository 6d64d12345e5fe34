/*
 * Fixes the size of a widget that is MATCH_PARENT on an axis where its container does not wrap
 * content. It pins the widget's two anchors on that axis to the container edges less their margins
 * through solver equalities. The size becomes the gap between the anchors, raised to the widget's
 * minimum when smaller. Index 0 of the dimension behaviours is horizontal and index 1 is vertical;
 * hasFlag is a separate bit test.
 */
package layout;

import solver.LinearSystem;

public final class ConstraintMeasurer {
   public static final boolean[] flags = new boolean[3];

   public static void applyMatchConstraints(ConstraintWidgetContainer container, LinearSystem system, ConstraintWidget widget) {
      // Both axes start at -1, so an axis that is not handled below keeps -1, while a handled axis
      // is set to 2.
      widget.horizontalMatchType = -1;
      widget.verticalMatchType = -1;
      ConstraintWidget.DimensionBehaviour containerHorizontal = container.dimensionBehaviours[0];
      ConstraintWidget.DimensionBehaviour wrapContent = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
      ConstraintWidget.DimensionBehaviour matchParent = ConstraintWidget.DimensionBehaviour.MATCH_PARENT;
      int value;
      if (containerHorizontal != wrapContent && widget.dimensionBehaviours[0] == matchParent) {
         ConstraintAnchor left = widget.left;
         value = left.margin;
         int end = container.getWidth();
         ConstraintAnchor right = widget.right;
         end = end - right.margin;
         left.solverVariable = system.createObjectVariable(left);
         right.solverVariable = system.createObjectVariable(right);
         system.addEquality(left.solverVariable, value);
         system.addEquality(right.solverVariable, end);
         widget.horizontalMatchType = 2;
         widget.horizontalMatchOffset = value;
         // With a container width of 400, a left margin of 16 and a right margin of 24, the right
         // anchor sits at 376 and the width is 360; with a minWidth of 380 the width becomes 380.
         value = end - value;
         widget.width = value;
         int minWidth = widget.minWidth;
         if (value < minWidth) {
            widget.width = minWidth;
         }
      }

      if (container.dimensionBehaviours[1] != wrapContent && widget.dimensionBehaviours[1] == matchParent) {
         ConstraintAnchor top = widget.top;
         int offset = top.margin;
         int end = container.getHeight();
         ConstraintAnchor bottom = widget.bottom;
         end = end - bottom.margin;
         top.solverVariable = system.createObjectVariable(top);
         bottom.solverVariable = system.createObjectVariable(bottom);
         system.addEquality(top.solverVariable, offset);
         system.addEquality(bottom.solverVariable, end);
         // visibility 8 means the widget is gone
         if (widget.baselineDistance > 0 || widget.visibility == 8) {
            ConstraintAnchor baseline = widget.baseline;
            baseline.solverVariable = system.createObjectVariable(baseline);
            // The baseline is pinned at the top margin plus the baseline distance, so it moves
            // with the top anchor.
            system.addEquality(widget.baseline.solverVariable, offset + widget.baselineDistance);
         }

         widget.verticalMatchType = 2;
         widget.verticalMatchOffset = offset;
         value = end - offset;
         widget.height = value;
         offset = widget.minHeight;
         if (value < offset) {
            widget.height = offset;
         }
      }

   }

   /**
    * True only when every bit of flag is set in flags: 0b110 holds flag 0b100 but not 0b101, and a
    * flag of 0 always passes.
    */
   public static final boolean hasFlag(int flags, int flag) {
      boolean result = false;
      if ((flags & flag) == flag) {
         result = true;
      }

      return result;
   }
}
