/*
 * Bundles sixteen small callbacks into one class: kind picks the branch, and receiver is the
 * object that branch casts and acts on. Each branch expects one receiver type and one input shape,
 * so kind and receiver must be paired when the object is built, or invoke throws
 * ClassCastException. Most branches push data into a presenter's view or post events and return
 * Unit.INSTANCE. Kinds 0 and 3 return a value, and the default branch returns whatever
 * onEnabledChanged returns.
 */
package app.functions;

import app.actions.ResourceUtils;
import adapters.HeaderAdapter;
import album.AlbumDetails;
import browser.BrowserPresenter;
import app.collections.ListUtils;
import app.compat.MiscUtilsKt;
import details.DetailsPresenter;
import details.DetailsView;
import dialogs.TrackDialog;
import dispatch.EventDispatcher;
import app.info.view.SmartPlaylistInfoItem;
import app.event.MessageEvent;
import app.event.ProgressBarEvent;
import app.event.RefreshEvent;
import flags.FlagUtils;
import gestures.GesturePresenter;
import prirelor.gmmp.R;
import prirelor.gmmp.ui.effect.view.EffectLimiterEntryView;
import prirelor.gmmp.ui.main.MainActivity;
import prirelor.gmmp.ui.widget.WidgetConfigPresenter;
import prirelor.gmmp.ui.widget.WidgetSetupActivity;
import handlers.ToggleHandler;
import app.functions.Callback;
import lists.ListPresenter;
import lists.ListScreen;
import prirelor.gmmp.util.Logger;
import media.MediaItem;
import app.media.Track2;
import messaging.MessageBus;
import models.PlayerState;
import app.nowplaying.NowPlayingPresenter;
import nowplaying.NowPlayingView;
import optional.Preference;
import panels.PanelPresenter;
import app.playinginfo.PlayingInfoPresenter;
import kotlin.reflect.KProperty;
import scheduling.AppSchedulers;
import app.nav.screens.TrackListScreen;
import settings.SettingsPresenter;
import app.smartplaylist.ConfigElement;
import subjects.ValueRelay;
import tasks.TrackTask;
import text.StringUtils;
import app.util6.Pair2;
import kotlin.Unit;

import java.util.List;
import androidx.recyclerview.widget.DiffUtil;

public final class ActionFunction implements Callback {
    /**
     * Branch selector: values 0 to 14 have their own case, and every other value falls to the
     * EffectLimiterEntryView branch.
     */
    public final int kind;
    /**
     * Held untyped and cast inside each branch, so its runtime type must match what the chosen
     * kind expects.
     */
    public final Object receiver;

    public ActionFunction(Object receiver, int kind) {
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke(Object obj) {
        Object receiver = this.receiver;
        switch (this.kind) {
            case 0:
                // A dark input color yields -16777216 (opaque black) and any other color yields -1
                // (white). That value is passed along with the "toolbar_title_color" key.
                int textColor = MiscUtilsKt.isDarkColor(((Integer) obj).intValue()) ? -16777216 : -1;
                return ((Aesthetic) receiver).prefStore().getInteger(textColor, "toolbar_title_color").asObservable();
            case 1:
                Pair2 itemsPair = (Pair2) obj;
                List items = (List) itemsPair.first;
                DiffUtil.DiffResult diff = (DiffUtil.DiffResult) itemsPair.second;
                ListPresenter listPresenter = (ListPresenter) receiver;
                ListScreen listScreen = listPresenter.view;
                // When no view is attached, the computed list and diff are dropped.
                if (listScreen != null) {
                    listScreen.updateItems(items, diff, listPresenter.state.config.mode);
                }
                return Unit.INSTANCE;
            case 2:
                List lines = (List) obj;
                PlayingInfoPresenter playingInfoPresenter = (PlayingInfoPresenter) receiver;
                Logger.debug(playingInfoPresenter, "Updating playing info metadata");
                int size = lines.size();
                // Each list entry is the option set for the slot with the same index: entry 0 goes
                // to slot 0, entry 1 to slot 1, and so on.
                for (int index = 0; index < size; index++) {
                    CharSequence[] sequences = (CharSequence[]) lines.get(index);
                    playingInfoPresenter.getView().setOptions(index, sequences);
                }
                return Unit.INSTANCE;
            case 3:
                // Describes the rule for the config element and trims surrounding whitespace
                // before converting it to a String.
                return StringUtils.trim(((SmartPlaylistInfoItem) receiver).describeRule((ConfigElement) obj)).toString();
            case 4:
                SettingsPresenter settingsPresenter = (SettingsPresenter) receiver;
                ((ValueRelay) settingsPresenter.changes).accept(((Preference) settingsPresenter.state.preference.getValue()).getValue());
                return Unit.INSTANCE;
            case 5:
                int flagValue = ((Integer) obj).intValue();
                NowPlayingPresenter nowPlayingPresenter = (NowPlayingPresenter) receiver;
                NowPlayingView nowPlayingView = (NowPlayingView) nowPlayingPresenter.view;
                // FlagUtils decides from the input flags whether controls show the set state. The
                // view model is passed twice, once cast to PlayerState.
                boolean isSet = FlagUtils.isSet(flagValue);
                nowPlayingView.updateControls((PlayerState) nowPlayingPresenter.getViewModel(), isSet, nowPlayingPresenter.getViewModel());
                return Unit.INSTANCE;
            case 6:
                ((ToggleHandler) receiver).invoke((Boolean) obj);
                return Unit.INSTANCE;
            case 7:
                Pair2 albumPair = (Pair2) obj;
                AlbumDetails albumDetails = (AlbumDetails) albumPair.first;
                int position = ((Number) albumPair.second).intValue();
                DetailsPresenter detailsPresenter = (DetailsPresenter) receiver;
                // The album is stored in state before the view check, so it is kept even while no
                // view is attached.
                detailsPresenter.state.album = albumDetails;
                DetailsView detailsView = detailsPresenter.view;
                if (detailsView != null) {
                    HeaderAdapter headerAdapter = detailsPresenter.getHeaderAdapter();
                    if (headerAdapter != null) {
                        headerAdapter.setAlbum(albumDetails);
                    }
                    // Adds one when a header row precedes the items; for example, position 3 with
                    // a header scrolls to row 4.
                    detailsView.scrollToPosition(detailsPresenter.hasHeader() ? position + 1 : position);
                    detailsView.setLoading(false);
                }
                return Unit.INSTANCE;
            case 8:
                ((GesturePresenter) receiver).updateGesture((Integer) obj, "tap_double_1");
                return Unit.INSTANCE;
            case 9:
                // Runs a TrackTask of kind 2 for the receiver track on the shared executor instead
                // of the calling thread.
                AppSchedulers.executor.execute(new TrackTask((Track2) receiver, 2));
                return Unit.INSTANCE;
            case 10:
                BrowserPresenter browserPresenter = (BrowserPresenter) receiver;
                browserPresenter.reload();
                browserPresenter.refreshView();
                return Unit.INSTANCE;
            case 11:
                List tracks = (List) obj;
                // An empty result opens no dialog; otherwise the dialog shows only the first track
                // of the list.
                if (!tracks.isEmpty()) {
                    TrackDialog trackDialog = new TrackDialog((TrackListScreen) receiver);
                    trackDialog.item = (MediaItem) ListUtils.first(tracks);
                    trackDialog.show();
                }
                return Unit.INSTANCE;
            case 12:
                ((PanelPresenter) receiver).refresh();
                return Unit.INSTANCE;
            case 13:
                // Posts events that hide the progress bar and request a refresh, then a sticky
                // message whose text embeds the input as the updated track count.
                ProgressBarEvent progressBarEvent = new ProgressBarEvent(false);
                EventDispatcher.Companion.post(progressBarEvent);
                EventDispatcher.Companion.post(new RefreshEvent());
                String message = ResourceUtils.getString(R.string.x_tracks_updated, (Integer) obj);
                MessageBus.getDefault().postSticky(new MessageEvent(message));
                return Unit.INSTANCE;
            case 14:
                KProperty<Object>[] widgetProperties = WidgetSetupActivity.delegatedProperties;
                WidgetConfigPresenter widgetConfigPresenter = ((WidgetSetupActivity) receiver).presenter;
                // If the presenter is not set yet, the widget setup action is skipped.
                if (widgetConfigPresenter != null) {
                    widgetConfigPresenter.handleAction(R.id.widget_setup_action);
                }
                return Unit.INSTANCE;
            default:
                // Unknown kinds land here, so the receiver must be an EffectLimiterEntryView and
                // the input a Boolean.
                return EffectLimiterEntryView.onEnabledChanged((EffectLimiterEntryView) receiver, ((Boolean) obj).booleanValue());
        }
    }
}
