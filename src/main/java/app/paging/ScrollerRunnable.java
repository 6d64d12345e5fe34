/*
 * One Runnable that does one of four separate jobs, picked by kind and run against target. Kind 2
 * fills the track database only while its row count is below the configured limit. Kind 1 takes
 * the first list from the view model state's item stream, maps it through SortedListMapper, and
 * hands the result to an EventHandler on the io scheduler, leaving the subscription with the
 * state. Kind 0 starts the fast scroller's hide animation unless a drag is in progress, and any
 * other kind runs the DeferredTask.
 */
package app.paging;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import app.rx.single.SingleOperator;

import app.helpers.ObservableUtils;

import app.ui.updates.EventHandler;

import app.playlistlist.PlaylistListViewModel;

import app.ui.presenter.BaseDataSource;

import app.fentebex.FenteBexManager;

import app.library.dao.FenteBexDao;

import app.anim.FastScrollInterpolator;

import app.rx.android.AppExecutors;

import app.device.DeviceInfo;

import io.reactivex.rxjava3.disposables.Disposable;

import app.tasks.DeferredTask;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import app.playlistlist.SortedListMapper;

/**
 * kind picks the branch, and target must match it or the cast throws: 0 FastScroller, 1
 * PlaylistListViewModel, 2 FenteBexManager, anything else DeferredTask.
 */
public final class ScrollerRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ScrollerRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    DeferredTask.execute((DeferredTask) target);
                } else {
                    FenteBexManager manager = (FenteBexManager) target;
                    FenteBexDao dao = manager.trackDao;
                    // At or above the limit nothing is loaded, so repeated runs do not keep
                    // growing the table.
                    if (dao.count() < manager.settings.getTrackLimit()) {
                        manager.populateDatabase();
                    }
                }
            }
            else {
                PlaylistListViewModel VM = (PlaylistListViewModel) target;
                BaseDataSource state = VM.getState();
                Observable flow = state.itemsFlow;
                // With no item stream yet, nothing is subscribed and the run does nothing.
                if (flow != null) {
                    // If the stream completes without emitting, the empty list is used in its
                    // place.
                    Single single = flow.first(java.util.Collections.emptyList());
                    Single mapped = new SingleOperator<>(single).map(new SortedListMapper(VM));
                    // The EventHandler receives the mapped list on the io scheduler.
                    Single subscribeOn = mapped.observeOn(AppExecutors.io());
                    Disposable subscription = ObservableUtils.subscribeSink(subscribeOn, new EventHandler(3, state, VM));
                    // The subscription is kept with the state, which holds it alongside its other
                    // subscriptions.
                    state.subscriptions.add(subscription);
                }
            }
        }
        else {
            FastScroller fastScroller = (FastScroller) target;
            // While the thumb is being dragged the scroller is not hidden.
            if (!fastScroller.dragging) {
                Animator animator = fastScroller.hideAnimator;
                if (animator != null) {
                    // A hide already running is stopped so two animators do not both drive
                    // offsetX.
                    animator.cancel();
                }
                int offset = fastScroller.hideOffset;
                int layoutDirection = fastScroller.recyclerView.getResources().getConfiguration().getLayoutDirection();
                int direction;
                // Right-to-left layouts negate the offset, so hideOffset = 48 animates to -48.
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    direction = -1;
                } else {
                    direction = 1;
                }
                // ObjectAnimator drives the offsetX property by name, so FastScroller needs a
                // matching setOffsetX(int) method or the animation does nothing.
                ObjectAnimator animator2 = ObjectAnimator.ofInt(fastScroller, "offsetX", new int[]{direction * offset});
                // Stored so the next run can cancel this animation.
                fastScroller.hideAnimator = animator2;
                animator2.setInterpolator(new FastScrollInterpolator());
                fastScroller.hideAnimator.setDuration(200L);
                fastScroller.hideAnimator.start();
            }
        }
    }
}
