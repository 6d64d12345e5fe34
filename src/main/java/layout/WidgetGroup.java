/*
 * A widget that owns a list of child widgets. It adds itself to the solver and then each child,
 * empties the list on reset, and walks down into any child groups through resolveNestedGroups.
 */
package layout;

import solver.Solver;
import java.util.ArrayList;

public class WidgetGroup extends ConstraintWidget {
   public ArrayList<ConstraintWidget> children = new ArrayList<>();

   @Override
   public final void addToSolver(Solver solver) {
      // The group's own variables go into the solver before any child's.
      super.addToSolver(solver);
      int size = this.children.size();

      for(int index = 0; index < size; ++index) {
         this.children.get(index).addToSolver(solver);
      }

   }

   @Override
   public void reset() {
      // The list is cleared before the base reset, so the group no longer refers to its old
      // children.
      this.children.clear();
      super.reset();
   }

   /**
    * Only recurses into child groups; at this level nothing else is done.
    */
   public void resolveNestedGroups() {
      if (this.children != null) {
         int size = this.children.size();

         for(int index = 0; index < size; ++index) {
            ConstraintWidget child = this.children.get(index);
            if (child instanceof WidgetGroup) {
               ((WidgetGroup)child).resolveNestedGroups();
            }
         }

      }
   }
}
