/*
 * Keeps a media button view in step with the shared button state and the current seek position,
 * and routes the view's click streams to actions. bindLifecycle must run first: it registers this
 * object on the default EventBus, which onDestroy undoes. It also subscribes both click streams
 * until the owner's ON_DESTROY. Position events update the view only while started, and onStart
 * resynchronises so positions reached while stopped still reach the view.
 */
package app.media.controls;

import app.functions.ConfigureDialogFunction;

import app.event.SeekPosition;

import app.helpers.TaskHelpers;
import app.helpers.ObservableUtils;

import app.rx.CallbackLambdaObserver;

import app.viewmodel.BaseAdViewModel;

import app.player3.Refreshable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.media2.AppHelpers;

import scope.ScopedObservable;


import io.reactivex.rxjava3.functions.Consumer;
import app.rx.subjects.LatestValueSubject;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import kotlin.Unit;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;

public final class MediaSessionPresenter extends BaseAdViewModel implements Refreshable {
    public final MediaButtonView view;
    public final ButtonStateProvider state;

    public MediaSessionPresenter(MediaButtonView view, ButtonStateProvider state) {
        this.view = view;
        this.state = state;
    }

    @Override
    public final void refresh() {
        // Delegates to refreshSelection, so a generic refresh redraws every button definition.
        refreshSelection();
    }

    /**
     * Pushes every stored definition to the view, and the entry whose id equals the play/pause
     * button id also gets the current position. A null definitions map leaves the view unchanged.
     */
    public final void refreshSelection() {
        MediaButtonState presetResources = state.getConfig();
        Map<Integer, MediaButtonDefinition> busPresets = presetResources.getDefinitions();
        if (busPresets != null) {
            List<Unit> listArrayList = new ArrayList<>(busPresets.size());
            for (Map.Entry<Integer, MediaButtonDefinition> entry : busPresets.entrySet()) {
                int id = entry.getKey();
                MediaButtonDefinition config = entry.getValue();
                if (id == presetResources.getPlayPauseButtonId()) {
                    view.setButtonDefinition(SeekPosition.getPosition(), config);
                } else {
                    view.setDefinition(config);
                }
                listArrayList.add(Unit.INSTANCE);
            }
        }
    }

    /**
     * Copies the current position into the shared state and the view only when it differs from the
     * stored play state. For example, stored 2 and position 3 set both to 3, while equal values
     * skip both calls.
     */
    public final void syncSelectedValue() {
        int config = SeekPosition.getPosition();
        Number num = config;
        if (config == state.getConfig().getPlayState()) {
            num = null;
        }
        if (num != null) {
            int value = num.intValue();
            state.getConfig().setPlayState(value);
            view.setPlayState(value);
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(SeekPosition event) {
        // Events that arrive while not started are dropped; onStart catches up afterwards.
        if (isStarted()) {
            syncSelectedValue();
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        syncSelectedValue();
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        // Invalidates the view on stop; the next onStart pushes the latest play state again.
        view.invalidate();
    }

    @Override
    public final void bindLifecycle(LifecycleOwner owner) {
        EventBus.getDefault().register(this);
        MediaButtonView d = view;
        LatestValueSubject playPauseClickIds = d.getPlayPauseClickIds();
        Lifecycle.Event destroyEvent = Lifecycle.Event.ON_DESTROY;
        AndroidLifecycleScopeProvider playbackManagerAsProvider = AndroidLifecycleScopeProvider.from(owner, destroyEvent);

        // Type 0 looks up the clicked id's definition and runs its action only when that
        // definition's visibility is 0.
        ServiceAction handler = new ServiceAction(this, 0);
        Consumer onNext = ObservableUtils.wrap(handler);
        Consumer<Throwable> onError = ObservableUtils.zeroCounter();

        // Scoped to ON_DESTROY, so this subscription lasts until the owner is destroyed rather
        // than stopped.
        new ScopedObservable<>(playPauseClickIds, playbackManagerAsProvider)
                .subscribe(new CallbackLambdaObserver<>(onNext, onError));

        LatestValueSubject pauseClickIds = d.getPauseClickIds();
        AndroidLifecycleScopeProvider scope = AndroidLifecycleScopeProvider.from(owner, destroyEvent);

        // Pause clicks go through the same wrapping and error handler, scoped to their own
        // ON_DESTROY provider.
        TaskHelpers.subscribe(ObservableUtils.wrap(new ConfigureDialogFunction(this, 2)), ObservableUtils.zeroCounter(),
                new ScopedObservable<>(pauseClickIds, scope));
    }
}
