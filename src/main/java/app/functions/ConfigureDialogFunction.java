/*
 * Dispatches one of fourteen callbacks, chosen by the int passed with a captured target object, so
 * a single class can stand in for many unrelated lambdas. The constructor fixes both fields, and
 * invoke casts the argument and the target to the types the chosen case expects. Some cases read
 * settings or lookups and return a value, such as a preference observable, a settings store list
 * or a track number. The others forward to the target (run a media button action, save themes,
 * change a rating, dispose, shut down) and return Unit.INSTANCE.
 */
package app.functions;

import app.action.MediaAction;
import app.action.TrackActionItem;

import android.content.Context;
import android.view.View;

import bundle.BundleArgs;

import app.cache.TrackMap;

import app.collections.ListUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import datastore.DataStoreKeys;
import datastore.KeyFilter;
import datastore.ValueTransform;

import app.helpers.DialogColors;

import disposables.Disposer;

import events.AlbumArtChangedEvent;
import app.event.BackgroundConfigDialogEvent;
import app.event.MessageEvent;

import app.files.FileEntry;
import app.files.LocalFile;

import app.folderbrowser.FolderFragment;
import folderbrowser.FolderListFragment;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.main.MainActivity;
import prirelor.gmmp.ui.shared.view.ConfigureBackgroundView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

import app.media.AppUtils;
import app.media.Track2;

import app.media.controls.MediaButtonDefinition;
import app.media.controls.MediaSessionPresenter;

import app.ui.menu2.ArtistArtMenuHandler;

import app.events.EventSubscriber;

import app.nowplaying.NowPlayingPresenter;

import optional.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import app.palette.model.ThemeColorScheme;
import app.palette.model.ThemeManager;

import app.cast2.AudioPlayerController;

import app.playinginfo.PlayingInfoArtStyle;

import prefs.PrefsDefaults;
import prefs.PrefsStore;

import settings.SettingsFragment;

import app.fennonia.FennoNiaFragment;

import app.tags.AudioTag;
import app.tags.AudioTagCache;

import theme.ThemeKeys;

import util.AppUtils2;

import app.views.PositionCheckable;

/**
 * Each instance is bound to one case for its lifetime, since type and target are final and set
 * only in the constructor.
 */
public final class ConfigureDialogFunction implements Function1 {
    /**
     * Selects the branch of invoke; 0 to 12 have their own cases and any other value falls to the
     * crossfade branch.
     */
    public final int type;

    public ConfigureDialogFunction(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    /**
     * The object the chosen case acts on; its runtime type must match the cast in that case, or
     * invoke throws ClassCastException.
     */
    public final Object target;

    /**
     * The argument type also depends on the case, for example an Integer for 0, 2 and 6, a
     * MaterialDialog for 4 and 8, and a List for 12.
     */
    @Override // Function1
    public final Object invoke(Object obj) {
        ConfigureBackgroundView configureBackgroundView = null;
        switch (this.type) {
            case 0:
                Integer defaultMode = (Integer) obj;
                Aesthetic aesthetic = (Aesthetic) this.target;
                PreferenceStore preferenceStore = aesthetic.getPreferenceStore();
                String key = ThemeKeys.getStatusBarColorName(aesthetic);
                // The incoming Integer is the default for the status bar colour preference, so the
                // observable emits that value until a stored one exists.
                return preferenceStore.getInteger(defaultMode, key).asObservable();
            case 1:
                PositionCheckable it = (PositionCheckable) obj;
                KProperty<Object>[] properties = FolderListFragment.delegatedProperties;
                ((FolderFragment) this.target).startActionMode(it);
                return Unit.INSTANCE;
            case 2:
                Integer num = (Integer) obj;
                // The Integer argument is a key into the current button configuration; an unknown
                // key or a null map leaves nothing to run.
                Map<Integer, MediaButtonDefinition> buttonDefinitionMap = ((MediaSessionPresenter) this.target).state.getConfig().getDefinitions();
                if (buttonDefinitionMap != null) {
                    MediaButtonDefinition mediaButtonDefinition = buttonDefinitionMap.get(num);
                    MediaButtonDefinition definition = null;
                    if (mediaButtonDefinition != null) {
                        // Only a definition whose visibility is 0 can fire, so a button with any
                        // other visibility value is treated as absent and its action is skipped.
                        if (mediaButtonDefinition.getVisibility() != 0) {
                            mediaButtonDefinition = null;
                        }
                        definition = mediaButtonDefinition;
                    }
                    if (definition != null) {
                        MediaAction mediaAction = definition.getAction();
                        if (mediaAction != null) {
                            mediaAction.execute();
                        }
                    }
                }
                return Unit.INSTANCE;
            case 3:
                Context receiver = (Context) obj;
                // Builds a single settings store named after the bundle argument, with the default
                // keys, a filter over all data store keys and a value transform of kind 3, and
                // returns it wrapped in a list.
                return AppUtils.wrapInList(new PrefsStore(receiver, ((BundleArgs) this.target).name, PrefsDefaults.DEFAULT_KEYS, new KeyFilter(DataStoreKeys.ALL_KEYS, null), new ValueTransform(3, null)));
            case 4:
                MaterialDialog it2 = (MaterialDialog) obj;
                ((MainActivity) this.target).shutdown();
                return Unit.INSTANCE;
            case 5:
                LocalFile it3 = (LocalFile) obj;
                // The map from path to track is checked first; a path that is missing, or mapped
                // to null, falls back to the tag cache lookup for the same path.
                Track2 track2 = (Track2) ((LinkedHashMap) this.target).get(it3.getPath());
                if (track2 != null) {
                    return Integer.valueOf(track2.trackNo);
                }
                TrackMap<String, Pair<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                return Integer.valueOf(AudioTagCache.getTag(it3.getPath()).getTrackNo());
            case 6:
                Integer bgRes = (Integer) obj;
                ((NowPlayingPresenter) this.target).updateGestures(bgRes, "swipe_right_1");
                return Unit.INSTANCE;
            case 7:
                Throwable error = (Throwable) obj;
                ((Disposer) this.target).dispose();
                return Unit.INSTANCE;
            case 8:
                // The custom view must be a ConfigureBackgroundView; if the dialog holds anything
                // else, the callback is never called and the dialog's values are dropped.
                View findViewById = DialogCustomViewExtKt.getCustomView((MaterialDialog) obj).findViewById(R.id.customView);
                if (findViewById instanceof ConfigureBackgroundView) {
                    configureBackgroundView = (ConfigureBackgroundView) findViewById;
                }
                if (configureBackgroundView != null) {
                    BackgroundConfigDialogEvent event = (BackgroundConfigDialogEvent) this.target;
                    float brightness = configureBackgroundView.getBrightness();
                    int radius = configureBackgroundView.getRadius();
                    int downSample = configureBackgroundView.getDownsample();
                    int gradient = configureBackgroundView.getGradientStyle();
                    // The user's radius, downsample, gradient and brightness go into the style,
                    // and the event's callback receives it as the chosen background configuration.
                    PlayingInfoArtStyle playingInfoArtStyle = new PlayingInfoArtStyle(0, radius, downSample, gradient, brightness, 67);
                    event.getCallback().invoke(playingInfoArtStyle);
                }
                return Unit.INSTANCE;
            case 9:
                Boolean result = (Boolean) obj;
                AppUtils2.logDebug((ArtistArtMenuHandler) this.target, "Changing album art result: " + result);
                // A false result shows a message, but the album art changed event below is posted
                // either way so listeners refresh after every attempt.
                if (!result.booleanValue()) {
                    MessageEvent.MessageHelper.showFormattedMessage(R.string.set_theme);
                }
                EventSubscriber.EventSubscriberRegistry.post(new AlbumArtChangedEvent());
                return Unit.INSTANCE;
            case 10:
                String theme = (String) obj;
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                Aesthetic aesthetic2;
                // light themes are saved without the final flag, all others with it
                switch (theme) {
                    case "Material Black":
                        aesthetic2 = Aesthetic.get();
                        DialogColors.saveThemeDefaults(aesthetic2, settingsFragment.context, R.style.GMTE_Theme_Black, true);
                        break;
                    case "Material Light":
                        aesthetic2 = Aesthetic.get();
                        DialogColors.saveThemeDefaults(aesthetic2, settingsFragment.context, R.style.GMTE_Theme_Light, false);
                        break;
                    case "Material Dark 2":
                        aesthetic2 = Aesthetic.get();
                        DialogColors.saveThemeDefaults(aesthetic2, settingsFragment.context, R.style.GMTE_Theme_Material_Dark2, true);
                        break;
                    case "Material Black 2":
                        aesthetic2 = Aesthetic.get();
                        DialogColors.saveThemeDefaults(aesthetic2, settingsFragment.context, R.style.GMTE_Theme_Material_Black2, true);
                        break;
                    case "Material Light 2":
                        aesthetic2 = Aesthetic.get();
                        DialogColors.saveThemeDefaults(aesthetic2, settingsFragment.context, R.style.GMTE_Theme_Material_Light2, false);
                        break;
                    default:
                        aesthetic2 = Aesthetic.get();
                        DialogColors.saveThemeDefaults(aesthetic2, settingsFragment.context, R.style.GMTE_Theme_Dark, true);
                        break;
                }
                // After the theme defaults are saved, the cached entries are cleared, first_time
                // is set to false, and a fresh colour scheme is built from the context and posted
                // so EventBus subscribers can restyle.
                settingsFragment.entries.clear();
                Context context2 = settingsFragment.context;
                ThemeManager instance = ThemeManager.ThemeManagerFactory.getInstance(context2);
                aesthetic2.edit().putBoolean("first_time", false).apply();
                instance.colorTheme = new ThemeColorScheme(context2);
                EventBus.getDefault().post(instance.colorTheme);
                return Unit.INSTANCE;
            case 11:
                CharSequence text = (CharSequence) obj;
                KProperty<Object>[] properties3 = FennoNiaFragment.delegatedProperties;
                ((FennoNiaFragment) this.target).saveHeaderInfo();
                return Unit.INSTANCE;
            case 12:
                // Only the first track of the list is rated; an empty list leaves everything
                // unchanged.
                Track2 track = (Track2) ListUtils.firstOrNull((List) obj);
                if (track != null) {
                    TrackActionItem trackActionItem = (TrackActionItem) this.target;
                    // ratings step by one within 0..10
                    if (trackActionItem.isSingle && track.rating < 10) {
                        TrackActionItem.updateRating(track, track.rating + 1.0f);
                    } else if (!trackActionItem.isSingle && track.rating > 0) {
                        TrackActionItem.updateRating(track, track.rating - 1.0f);
                    }
                }
                return Unit.INSTANCE;
            default:
                // The Boolean argument is not consulted; any change of the setting simply asks the
                // player controller to recompute its crossfade.
                Boolean enabled = (Boolean) obj;
                ((AudioPlayerController) this.target).updateCrossfade();
                return Unit.INSTANCE;
        }
    }
}
