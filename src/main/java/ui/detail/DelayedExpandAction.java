/*
 * Runs as the Glide listener action from the base presenter's art request. It resumes the
 * postponed enter transition and sets the app bar expansion without animation. When transition
 * animations are enabled, it also queues repeated fragment tasks on io.
 */
package ui.detail;

import app.albumdetail.MainView;

import settings.AppPreferences;


import app.functions.ActionCallback;

import app.ranges.LongProgression;

import app.ranges.RangesKt;

import app.tasks.DispatchRunnable;

import kotlin.Unit;
import com.google.android.material.appbar.AppBarLayout;

import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class DelayedExpandAction implements ActionCallback {

    public final MainView fragment;
    public final boolean expanded;
    /**
     * Only the presenter's fragment is used, as the target of each scheduled DispatchRunnable.
     */
    public final DetailPresenter presenter;

    public DelayedExpandAction(MainView fragment, boolean expanded, DetailPresenter presenter) {
        this.fragment = fragment;
        this.expanded = expanded;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke() {
        MainView mainView = fragment;
        mainView.startPostponedEnterTransition();
        AppBarLayout appBarLayout = mainView.getAppBarLayout();
        if (appBarLayout != null) {
            appBarLayout.setExpanded(expanded, false);
        }
        DetailPresenter detailPresenter = presenter;
        // The preference defaults to true, so an unset key still schedules the tasks.
        if (AppPreferences.getPreferences().getBoolean("uiSettings_transitionAnimations", true)) {
            // Schedules the fragment task once for every delay in the progression
            LongProgression progression = RangesKt.withStep200(RangesKt.longRangeUntil(975L));
            long step = progression.step;
            long delay = progression.first;
            long last = progression.last;
            // This guard skips an empty progression. The loop then goes from first to last
            // inclusive, so first 0, last 800 and step 200 schedule five tasks at 0, 200, 400, 600
            // and 800 ms.
            if (step > 0L && delay <= last || step < 0L && last <= delay) {
                while (true) {
                    Schedulers.io().scheduleDirect(new DispatchRunnable(detailPresenter.fragment, 2), delay, TimeUnit.MILLISECONDS);
                    if (delay == last) {
                        break;
                    }
                    delay += step;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
