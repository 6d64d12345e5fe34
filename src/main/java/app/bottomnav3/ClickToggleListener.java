/*
 * Click handler that calls action.invoke() only when model.isBusy() returns false at the moment of
 * the click, so clicks made while busy are dropped, not queued; kind is read in onClick, but
 * either branch of its test makes the same isBusy() check.
 */
package app.bottomnav3;

import app.info.view.ActionSupplier;
import app.menu.ScrollableView;

import android.view.View;

/**
 * Click listener that runs the action unless the model reports it is busy.
 */
public final class ClickToggleListener implements View.OnClickListener {


   public final ScrollableView model;
   public final ActionSupplier action;
   public final int kind;
   public ClickToggleListener(ScrollableView model, ActionSupplier action, int kind) {
      this.kind = kind;
        this.model = model;
        this.action = action;
     }
     @Override
     public final void onClick(View view) {
      int styleId = this.kind;
      ScrollableView model = this.model;

      if(styleId != 0 ? !model.isBusy(): !model.isBusy()) {
         this.action.invoke();
      }
   }
}
