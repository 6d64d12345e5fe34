package app.compat;

import app.container.ContainerBehaviorState;
import app.container.ViewStateOwner;
import io.reactivex.rxjava3.functions.Function;

public final class ConfigHolder implements Function, f2.c_2, ViewStateOwner {
   public Object value;

   /**
    * Kind 3 leaves value null. Any other kind starts with a state tagged "Container".
    */
   public ConfigHolder(int kind) {
      if (kind != 3) {
         ContainerBehaviorState state = new ContainerBehaviorState();
         state.fragmentTag = "Container";
         this.value = state;
      }
   }

   public Object apply(Object input) {
      return Ba.j_2.o((String)input, (String)this.value);
   }

   /**
    * Memory-cache loads get the fixed f2.a_2.q. Other sources get a Ba.j_2 that is created on
    * first use, stored in value and reused.
    */
   public f2.b_2 b(L1.a_2 dataSource) {
      if (dataSource == L1.a_2.MEMORY_CACHE) {
         return f2.a_2.q;
      } else {
         Ba.j_2 transition;
         if (this.value == null) {
            transition = new Ba.j_2();
            this.value = transition;
         } else {
            transition = (Ba.j_2)this.value;
         }

         return transition;
      }
   }

   /**
    * Returns null when value was never set, as with kind 3 or the no-argument constructor.
    */
   @Override
   public ContainerBehaviorState getViewState() {
      return (ContainerBehaviorState)this.value;
   }

   public ConfigHolder() {
   }
}
