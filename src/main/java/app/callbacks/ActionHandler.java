/*
 * Runs one of eleven callback actions, chosen by the kind fixed at construction. Each branch casts
 * the stored target and the single argument to the types it expects. The actions are equalizer
 * gain entry, a snackbar text colour stream, context actions, a billing purchase refresh, album
 * track refresh, file deletion, opening the tag editor, limiter and DSP priority settings, a pause
 * when audio becomes noisy, and the widget invert-colours toggle. Kind 1 returns an observable and
 * every other branch returns Unit. A kind paired with the wrong target type fails with a
 * ClassCastException at the cast.
 */
package app.callbacks;

import app.media.Track2;

import app.functions.Aesthetic;

import app.nav.screens.TagEditorScreen;

import app.event.SeekPosition;
import app.event.DialogRequest;
import app.event.GenericEvent;

import android.content.Context;

import com.android.billingclient.api.QueryPurchasesParams;

import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.ui.widget.WidgetConfigPresenter;
import prirelor.gmmp.ui.widget.WidgetSetupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.work.OneTimeWorkRequest;

import kotlin.Unit;
import app.util.AppUtils;

import app.actions.FileDeleteActions;
import app.actions.MediaMapper;

import app.tageditor.TagEditorItem;
import app.tageditor.TagEditorSelectedFiles;

import app.billing2.BillingManager;
import app.billing2.PurchasesQueryListener;

import app.album.details.AlbumDetailsFragment2;

import app.ui.updates.EqualizerGainClick;

import app.ui.base.BasePresenter;

import app.views.PositionCheckable;

import app.colorpicker.ColorState;
import app.colorpicker.ColorPickerView;

import audio.AudioStateMonitor;
import audio.NoisyReceiverState;

import dsp.LimiterHolder;

import org.greenrobot.eventbus.EventBus;

import app.collections.ArrayUtils;
import collections.CollectionUtils;
import app.collections.ListUtils;
import kotlin.reflect.KProperty;
import kotlin.collections.EmptyList;

import app.functions.Callback;


/**
 * Callers must pair each kind with a matching target. Any kind outside 0 to 9 falls to the widget
 * branch, which expects a WidgetSetupActivity target and a Boolean argument.
 */
public final class ActionHandler implements Callback {
    public final int kind;
    public final Object target;

    public ActionHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // lambdas.Callback
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                EqualizerGainClick equalizerGainClick = (EqualizerGainClick) obj;
                EqualizerFragment equalizerFragment = (EqualizerFragment) this.target;
                KProperty[] propertyRefArr = null;
                EqualizerFragment2 settingsFragment = equalizerFragment.getPresenter();
                // With no presenter the click is dropped. Otherwise a dialog request is posted on
                // the default bus, prefilled with the band's current gain, and GainInputHandler
                // applies whatever value the user enters.
                if (settingsFragment != null) {
                    DialogRequest dialogRequest = new DialogRequest(settingsFragment.getString(R.string.eq_gain), null, 12290, settingsFragment.getString(R.string.eq_gain), String.valueOf(equalizerGainClick.gain), new GainInputHandler(settingsFragment, equalizerGainClick));
                    EventBus.getDefault().post(dialogRequest);
                }
                return Unit.INSTANCE;
            case 1:
                // The argument is the default used when snackbar_text_color is unset, and the
                // result is that preference exposed as an observable.
                return ((Aesthetic) this.target).preferences().intPreference((Integer) obj, "snackbar_text_color").asObservable();
            case 2:
                ((BasePresenter) this.target).dispatchContextAction((PositionCheckable) obj);
                return Unit.INSTANCE;
            case 3:
                // A refresh happens only on a true argument and only while the billing client is
                // connected; otherwise nothing is queried.
                if (((Boolean) obj).booleanValue()) {
                    BillingManager billingManager = (BillingManager) this.target;
                    if (billingManager.getConnected()) {
                        // In-app products and subscriptions are queried separately and
                        // asynchronously, each with its own listener tagged by product type.
                        QueryPurchasesParams inAppParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                        PurchasesQueryListener inAppListener = new PurchasesQueryListener(billingManager, "inapp");
                        billingManager.getBillingClient().queryPurchasesAsync(inAppParams, inAppListener);
                        QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder().setProductType("subs").build();
                        PurchasesQueryListener subsListener = new PurchasesQueryListener(billingManager, "subs");
                        billingManager.getBillingClient().queryPurchasesAsync(subsParams, subsListener);
                    }
                }
                return Unit.INSTANCE;
            case 4:
                ((AlbumDetailsFragment2) this.target).refreshTracks();
                return Unit.INSTANCE;
            case 5:
                List list = (List) obj;
                // The first track's file decides for the whole list. If the list is empty or that
                // file fails the MediaMapper check, no track is deleted.
                Track2 track2 = (Track2) ListUtils.firstOrNull(list);
                if (track2 != null) {
                    File file = new File(track2.filePath);
                    if (MediaMapper.isFileSafe((Context) this.target, file)) {
                        // In the flattened list, the file-deletion requests come before the
                        // track-record deletions keyed by id.
                        List<OneTimeWorkRequest> buildFileDeleteWork = FileDeleteActions.buildFileDeleteWork(list);
                        ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(list));
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            arrayList.add(Long.valueOf(((Track2) it.next()).id));
                        }
                        FileDeleteActions.enqueueWorkChain(CollectionUtils.flatten((List) ArrayUtils.listOf(new List[]{buildFileDeleteWork, FileDeleteActions.buildTrackDeleteRequests(arrayList)})));
                    }
                }
                return Unit.INSTANCE;
            case 6:
                List list2 = (List) obj;
                EventBus bus = EventBus.getDefault();
                int size = list2.size();
                EmptyList emptyList = EmptyList.INSTANCE;
                TagEditorScreen tagEditorScreen;
                // The bulk editor is used unless either the selection or the target list has
                // exactly one item. It has shared artist, album artist, album, genre and year
                // fields, each starting empty. Example: 3 selected out of 10 opens screen 5 with
                // those fields, while 1 selected opens screen 4 with no fields.
                if (size != 1 && ((List) this.target).size() != 1) {
                    List tagItems = ArrayUtils.listOf(new TagEditorItem[]{new TagEditorItem("artist", R.id.tag_artist, ""), new TagEditorItem("albumArtist", R.id.tag_album_artist, ""), new TagEditorItem("album", R.id.tag_album, ""), new TagEditorItem("genre", R.id.tag_genre, ""), new TagEditorItem("year", R.id.tag_year, "")});
                    // The selection is posted sticky, so subscribers that register after the
                    // screen event still receive it.
                    bus.postSticky(new TagEditorSelectedFiles(list2, emptyList, tagItems));
                    tagEditorScreen = new TagEditorScreen(5);
                    bus.post(tagEditorScreen);
                } else {
                    bus.postSticky(new TagEditorSelectedFiles(list2, emptyList, emptyList));
                    // If the target list has one item but several files are selected, screen 5
                    // opens with no shared fields. An empty selection posts the sticky data but
                    // opens no screen.
                    if (list2.size() > 1) {
                        tagEditorScreen = new TagEditorScreen(5);
                        bus.post(tagEditorScreen);
                    } else if (list2.size() == 1) {
                        tagEditorScreen = new TagEditorScreen(4);
                        bus.post(tagEditorScreen);
                    }
                }
                return Unit.INSTANCE;
            case 7:
                ((LimiterHolder) this.target).audioPlayer.setLimiterEnabled(((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            case 8:
                ((AudioPlayer) this.target).setDSPPriority(((Integer) obj).intValue());
                return Unit.INSTANCE;
            case 9:
                AudioStateMonitor audioStateMonitor = (AudioStateMonitor) this.target;
                // This branch acts only when SeekPosition reports 2. If pause-on-noisy is enabled,
                // it sets the paused-by-noise flag and then posts action 2.
                if (SeekPosition.getPosition() == 2) {
                    NoisyReceiverState noisyReceiverState = audioStateMonitor.settings;
                    KProperty[] propertyRefArr2 = NoisyReceiverState.delegates;
                    // Delegate slot 1 backs pauseOnNoisy and slot 0 backs pausedByNoise.
                    // SafeRunnable kind 7 clears the same slot 0.
                    KProperty<Object> propertyRef = propertyRefArr2[1];
                    if (noisyReceiverState.pauseOnNoisy.get(propertyRef)) {
                        AppUtils.logDebug(audioStateMonitor, "Becoming noisy.  Pausing playback");
                        KProperty<Object> propertyRef2 = propertyRefArr2[0];
                        noisyReceiverState.pausedByNoise.set(propertyRef2, true);
                        GenericEvent.postAction(2);
                    }
                }
                return Unit.INSTANCE;
            default:
                // Widget option toggle.
                final boolean booleanValue = ((Boolean) obj).booleanValue();
                final WidgetSetupActivity widgetSetupActivity = (WidgetSetupActivity) this.target;
                KProperty[] propertyRefArr3 = null;
                final WidgetConfigPresenter widgetConfigPresenter = widgetSetupActivity.presenter;
                if (widgetConfigPresenter != null) {
                    final ColorState colorState = widgetConfigPresenter.getState();
                    // The invert flag is written into the config before the preview refresh and
                    // the colour rebuild, so both see the new value.
                    colorState.config.setInvertColors(booleanValue);
                    ColorPickerView colorPickerView = widgetConfigPresenter.view;
                    if (colorPickerView != null) {
                        // The three listed layouts pass 2 to the preview; any other layout passes
                        // 4.
                        colorPickerView.setPlaylist(colorState.config.getMetadataModel(), colorState.metadata, (colorState.layoutId == R.layout.widget_2x1_layout || colorState.layoutId == R.layout.widget_4x1_constraint_img || colorState.layoutId == R.layout.widget_resize_4x1_layout) ? 2 : 4, colorState.extras);
                    }
                    widgetConfigPresenter.buildColorItems();
                }
                return Unit.INSTANCE;
        }
    }
}
