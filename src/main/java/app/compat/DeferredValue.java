package app.compat;

import app.album.details.AlbumDetailsFragment2;
import app.contracts.BaseContainerFragment;
import app.helpers.LogTagged;

import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.functions.Function0;
import io.reactivex.rxjava3.disposables.Disposable;
import kotlin.Unit;

/**
 * kind decides how source is cast and what invoke returns.
 */
public final class DeferredValue implements Function0 {
   public final int kind;
   public final Object source;

   /**
    * disposable must be an AtomicReference, otherwise this cast throws ClassCastException.
    */
   public DeferredValue(Disposable disposable) {
      this.kind = 0;
      this.source = (AtomicReference)disposable;
   }

   public DeferredValue(LogTagged logTagged, int kind) {
      this.kind = kind;
      this.source = logTagged;
   }

   /**
    * Kind 0 returns source as-is. Kind 1 needs an AlbumDetailsFragment2 source and returns
    * Unit.INSTANCE. Any other kind needs a BaseContainerFragment source and returns its child fragment
    * manager.
    */
   public final Object invoke() {
      Object target = this.source;
      switch(this.kind) {
      case 0:
         return target;
      case 1:
         ((AlbumDetailsFragment2)target).onPlay();
         return Unit.INSTANCE;
      default:
         int defaultIndex = BaseContainerFragment.defaultIndex;
         return ((BaseContainerFragment)target).getChildFragmentManager();
      }
   }
}
