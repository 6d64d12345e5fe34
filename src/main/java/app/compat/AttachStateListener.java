/*
 * Ties a set of Rx subscriptions to a view's window attachment. On each attach it invokes every
 * queued Function0 and collects the Disposables they return in one CompositeDisposable. On detach
 * it disposes them all, and the composite stays reusable for the next attach.
 */
package app.compat;

import android.view.View;

import app.widget.Widget4x2Settings;

import java.util.Iterator;
import java.util.List;
import kotlin.jvm.functions.Function0;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import kotlin.Lazy;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
   /**
    * Owned by this listener: it holds only the subscriptions made during the current attach.
    */
   public final CompositeDisposable disposables = new CompositeDisposable();
   public final Lazy pendingActions;

   public AttachStateListener() {
      // The list is built on the first getValue call, so the constructor only wraps the
      // Widget4x2Settings supplier.
      this.pendingActions = kotlin.LazyKt.lazy(new Widget4x2Settings(1));
   }

   public void onViewAttachedToWindow(View view) {
      // The queue is kept, so each attach runs every action again and resubscribes what the last
      // detach disposed.
      List actions = (List)this.pendingActions.getValue();
      Iterator iterator = actions.iterator();

      while(true) {
         if (!iterator.hasNext()) {
            return;
         }

         Object disposable = ((Function0)iterator.next()).invoke();
         RxExtensions.addDisposable(this.disposables, (Disposable)disposable);
      }
   }

   public void onViewDetachedFromWindow(View view) {
      // clear rather than dispose, because a disposed CompositeDisposable would at once dispose
      // anything added on the next attach.
      this.disposables.clear();
   }
}
