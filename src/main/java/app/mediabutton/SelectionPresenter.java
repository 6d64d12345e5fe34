/*
 * Keeps a MediaButtonView in step with the button configuration from a ButtonStateProvider.
 * syncItems runs on each update and pushes every button definition to the view, sending the
 * play/pause button to a positioned setter. bindLifecycle wires play/pause click ids to a
 * ButtonClickCallback until the owner is destroyed. onDestroy unregisters this presenter from the
 * default EventBus.
 */
package app.mediabutton;

import app.media2.AppHelpers;
import org.greenrobot.eventbus.EventBus;
import kotlin.Unit;
import app.event.SeekPosition;
import app.helpers.ObservableUtils;
import app.helpers.TaskHelpers;
import kotlin.jvm.functions.Function1;
import autodispose2.AutoDispose;
import app.media.controls.ButtonStateProvider;
import app.media.controls.MediaButtonDefinition;
import app.media.controls.MediaButtonState;
import app.media.controls.MediaButtonView;
import app.viewmodel.BaseAdViewModel;
import app.rx.subjects.LatestValueSubject;
import app.scope.ScopeHolder;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import app.events.EventSubscriber;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Map;

public final class SelectionPresenter extends BaseAdViewModel implements EventSubscriber {
    public final ButtonStateProvider model;
    public final MediaButtonView view;
    public final Function1<Integer, Unit> callbacks;

    public SelectionPresenter(MediaButtonView view, ButtonStateProvider model, Function1<Integer, Unit> callbacks) {
        this.view = view;
        this.model = model;
        this.callbacks = callbacks;
    }

    @Override
    public final void refresh() {
        this.view.invalidate();
    }

    public final void syncItems() {
        // The configuration is read once, so the play/pause id and the definitions come from the
        // same state.
        MediaButtonState state = this.model.getConfig();
        Map<Integer, MediaButtonDefinition> map = state.getDefinitions();
        // A null definition map leaves the view untouched.
        if (map != null) {
            ArrayList arrayList = new ArrayList(map.size());
            for (Map.Entry<Integer, MediaButtonDefinition> next : map.entrySet()) {
                int intValue = ((Number) next.getKey()).intValue();
                MediaButtonDefinition definition = next.getValue();
                // For example, if the play/pause id is 3, the entry with key 3 goes to
                // setButtonDefinition with the current SeekPosition position, and every other
                // entry goes to setDefinition.
                if (intValue == state.getPlayPauseButtonId()) {
                    this.view.setButtonDefinition(SeekPosition.getPosition(), definition);
                } else {
                    this.view.setDefinition(definition);
                }
                arrayList.add(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final void onUpdate() {
        syncItems();
    }

    @Override
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void bindLifecycle(LifecycleOwner lifecycleOwner) {
        LatestValueSubject clickIds = this.view.getPlayPauseClickIds();
        // The scope ends at ON_DESTROY of the given owner, so the click subscription ends when the
        // owner is destroyed.
        ScopeHolder scopeHolder = AppHelpers.wrapProvider(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY));
        TaskHelpers.emitPair(ObservableUtils.toConsumer(new ButtonClickCallback(this)), ObservableUtils.defaultConsumer(), (autodispose2.ObservableSubscribeProxy) clickIds.to(AutoDispose.autoDisposable(scopeHolder.scope)));
    }
}
