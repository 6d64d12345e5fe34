package app.compat;

import android.view.View;

import app.widget.Widget4x2Settings;

import java.util.Iterator;
import java.util.List;

/**
 * Queued actions run on each attach, and their disposables are collected so detach can dispose
 * them.
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
   public final M9.a_2 disposables = new M9.a_2();
   public final qa.l_2 pendingActions;

   public AttachStateListener() {
      this.pendingActions = A.e_2.v(new Widget4x2Settings(1));
   }

   public void onViewAttachedToWindow(View view) {
      // The queue is cleared after one pass, so each action runs once. Later attaches run only
      // actions queued since then.
      List actions = (List)this.pendingActions.getValue();
      Iterator iterator = actions.iterator();

      while(true) {
         if (!iterator.hasNext()) {
            actions.clear();
            return;
         }

         Object disposable = ((Ea.a_2)iterator.next()).invoke();
         RxExtensions.addDisposable(this.disposables, (M9.b_2)disposable);
      }
   }

   public void onViewDetachedFromWindow(View view) {
      this.disposables.e();
   }
}
