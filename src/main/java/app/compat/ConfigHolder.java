/*
 * Keeps one Object field whose meaning depends on the role the instance plays. As an Rx Function
 * it strips value, read as a String, from the front of each input. As a Glide TransitionFactory it
 * caches a cross-fade in value. As a ViewStateOwner it returns value as a ContainerBehaviorState.
 * Each role casts value to its own type, so an instance works only in the role its value was set
 * up for.
 */
package app.compat;

import app.container.ContainerBehaviorState;
import app.container.ViewStateOwner;
import io.reactivex.rxjava3.functions.Function;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

public final class ConfigHolder implements Function, TransitionFactory<Drawable>, ViewStateOwner {
   /**
    * Holds a String prefix, a cached DrawableCrossFadeTransition or a ContainerBehaviorState,
    * depending on the role.
    */
   public Object value;

   public ConfigHolder(int kind) {
      // Kind 3 leaves value null, which lets build create its cross-fade on first use.
      if (kind != 3) {
         ContainerBehaviorState state = new ContainerBehaviorState();
         state.fragmentTag = "Container";
         this.value = state;
      }
   }

   public Object apply(Object input) {
      // Example: input "ContainerMain" with value "Container" gives "Main"; input without the
      // prefix comes back unchanged.
      return kotlin.text.StringsKt.removePrefix((String)input, (String)this.value);
   }

   /**
    * Memory-cache loads get no transition. Other sources get a cross-fade that is created on
    * first use, stored in value and reused.
    */
   @Override
   public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
      if (dataSource == DataSource.MEMORY_CACHE) {
         return NoTransition.get();
      } else {
         DrawableCrossFadeTransition transition;
         if (this.value == null) {
            // 300 ms duration; this single instance serves every later non-memory load.
            transition = new DrawableCrossFadeTransition(300, false);
            this.value = transition;
         } else {
            transition = (DrawableCrossFadeTransition)this.value;
         }

         return transition;
      }
   }

   @Override
   public ContainerBehaviorState getViewState() {
      // Null when created with kind 3 or with the no-arg constructor.
      return (ContainerBehaviorState)this.value;
   }

   public ConfigHolder() {
   }
}
