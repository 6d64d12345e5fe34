/*
 * Listener that AlbumArtPresenter.loadArtwork hands to Glide through InvokeCallback. invoke starts
 * the fragment's postponed enter transition and sets the app bar, without animation, to the
 * expanded state chosen by the presenter. When the uiSettings_transitionAnimations preference is
 * on, which is the default, it also schedules an ActionRunnable for the presenter's fragment on
 * the main thread at a series of delays. It returns Unit.INSTANCE.
 */
package app.ui.album;

import app.ranges.LongProgression;
import app.ranges.RangesKt;

import app.artist.AlbumArtPresenterFragment;
import settings.AppPreferences;
import app.tasks.ActionRunnable;

import com.google.android.material.appbar.AppBarLayout;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public final class TransitionStarter implements Function0 {
    public final AlbumArtPresenter presenter;
    public final boolean expanded;
    public final AlbumArtPresenterFragment fragment;

    public TransitionStarter(AlbumArtPresenterFragment fragment, boolean expanded, AlbumArtPresenter presenter) {
        this.fragment = fragment;
        this.expanded = expanded;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke() {
        AlbumArtPresenterFragment fragment = this.fragment;
        fragment.startPostponedEnterTransition();
        AppBarLayout appBarLayout4 = fragment.getAppBarLayout();
        if (appBarLayout4 != null) {
            appBarLayout4.setExpanded(this.expanded, false);
        }
        AlbumArtPresenter presenter = this.presenter;
        // getClass() throws NullPointerException if presenter is null, after the transition and
        // app bar steps have already run.
        presenter.getClass();
        if (AppPreferences.getPreferences().getBoolean("uiSettings_transitionAnimations", true)) {
            // Schedules the action once for every delay of the progression.
            LongProgression progression = RangesKt.withStep200(RangesKt.longRangeUntil(975L));
            long step = progression.step;
            long current = progression.first;
            long last = progression.last;
            // Walks the progression from first to last inclusive by step, each value being a delay
            // in milliseconds. The guard skips an empty progression, such as a positive step with
            // first greater than last, so nothing is scheduled in that case.
            if (step > 0L && current <= last || step < 0L && last <= current) {
                while (true) {
                    AndroidSchedulers.mainThread().scheduleDirect(new ActionRunnable(presenter.fragment, 6), current, TimeUnit.MILLISECONDS);
                    if (current == last) {
                        break;
                    }
                    current += step;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
