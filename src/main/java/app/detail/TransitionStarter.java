package app.detail;

import app.album.details.MediaListView;
import app.callbacks2.DeferredRunnable;
import app.functions.ActionCallback;
import app.drawer.view.DrawerViewHolder;
import app.events.EventSubscriber;
import app.nav.screens.NavigationEntryParams;
import settings.AppPreferences;
import app.ranges.LongProgression;
import app.ranges.RangesKt;
import kotlin.Unit;
import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Kind 0: starts the postponed enter transition of a MediaListView (used as the cover load callback).
 * Other kinds: forwards a navigation entry key to a drawer item's event manager.
 */
public final class TransitionStarter implements ActionCallback {
   public final Object host;
   public final Object target;      // NavigationEntryParams for kind != 0, DetailPresenter for kind 0
   public final int kind;

   public TransitionStarter(Object host, Object target, int kind) {
      this.kind = kind;
      this.host = host;
      this.target = target;
   }

   @Override
   public final Object invoke() {
	   Object obj = target;
       Object eventSubscriber = host;

       if (kind != 0) {

           // For a nonzero kind, host must be a DrawerViewHolder and target a
           // NavigationEntryParams. Any other pairing throws ClassCastException.
           DrawerViewHolder vh = (DrawerViewHolder) eventSubscriber;
           app.nav.screens.NavigationEntry key =  ((NavigationEntryParams) obj).getKey();
           vh.openEntry(key, null);
          
        } else {
      // For kind 0, host must be a MediaListView and target a DetailPresenter.
      MediaListView detailsView = (MediaListView) eventSubscriber;
      // Start postponed shared element enter transition
      detailsView.startPostponedEnterTransition();

      DetailPresenter detailsPresenter = (DetailPresenter) obj;
      // Schedule a refresh for every delay of the progression when transition animations are enabled
      if (AppPreferences.getPrefs()
         .getBoolean("uiSettings_transitionAnimations", true)) {
         LongProgression postDelay = RangesKt.withStep200(
            RangesKt.longRangeUntil(975L));
         long step = postDelay.step;
         long delay = postDelay.first;
         long maxDelay = postDelay.last;
         // An empty progression, one whose step points away from last, schedules nothing.
         if (step > 0 && delay <= maxDelay || step < 0 && maxDelay <= delay) {
            // The loop ends only when delay equals last exactly. So last must lie on the step grid
            // from first, or the loop never ends.
            while (true) {
               // Each delay gets its own DeferredRunnable on the presenter's host.
               DeferredRunnable runnable = new DeferredRunnable(detailsPresenter.host, 1);
               AndroidSchedulers.mainThread().scheduleDirect(runnable, delay, TimeUnit.MILLISECONDS);
               if (delay == maxDelay) break;
               delay += step;
            }
         }
      }


      return  Unit.INSTANCE;
   }
   return Unit.INSTANCE;

   }
}
