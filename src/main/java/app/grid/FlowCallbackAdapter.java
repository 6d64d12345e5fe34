/*
 * Wraps a presenter as a one-argument Kotlin function for use as a stream consumer. The
 * constructor that was called fixes which of two actions each call performs.
 */
package app.grid;

import kotlin.jvm.functions.Function1;

import app.selection.PathLoader;
import app.selection.SelectionOwner;
import app.ui.base.BasePresenter;
import app.views.PositionCheckable;

import kotlin.Unit;

public final class FlowCallbackAdapter implements Function1 {

     public final BasePresenter target;
     public final int mode;


     public FlowCallbackAdapter(BasePresenter basePresenter){
         mode=0;
         this.target=basePresenter;
     }
      public FlowCallbackAdapter(SelectionOwner owner){
          mode=1;
          this.target=(BasePresenter)owner;
      }

    @Override
    public final Object invoke(Object it) {
         // Mode 1 reads the argument as an Integer position and passes it to the owner's loader,
         // skipping the call when no loader is set. Mode 0 reads it as a PositionCheckable and
         // hands it to the presenter's context action.
         if(mode!=0) {
             Integer integer = (Integer) it;
             PathLoader pathLoader = ((SelectionOwner) target).getDelegate();
             if (pathLoader != null) {
                 pathLoader.onItemChanged(integer);
             }
             return Unit.INSTANCE;
         }
         PositionCheckable p = (PositionCheckable)it;
         target.dispatchContextAction(p);
    return Unit.INSTANCE;
    }
}
