/*
 * Adapts a single-argument Callback to one of twelve unrelated actions, picked by the type code
 * stored at construction. target and the invoke argument are cast to whatever the chosen case
 * expects, so a wrong pairing fails with ClassCastException at invoke time. Most cases act for
 * effect and return Unit.INSTANCE. Case 4 returns a regex group or null, case 5 returns null when
 * a binding is missing, and case 6 returns a new handler. MediaSessionPresenter uses type 0 for
 * button clicks.
 */
package app.media.controls;

import app.support.ErrorLogger;

import app.media.Track2;
import app.media.TrackUtils;

import app.action.MediaAction;

import app.util.AppUtils;
import app.util.DeviceUtilKt;

import app.functions.Callback;

import kotlin.reflect.KProperty;

import app.room.SqlQueryFactory;

import app.event.RequestPermissionEvent;

import app.rxcoroutine.RxBridge;

import com.afollestad.materialdialogs.MaterialDialog;

import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.ui.main.MainActivity;

import app.ui.base.BasePresenter;
import app.ui.base.BaseFragment;

import app.selection.PathLoader;

import app.views.ButtonHolder;

import app.purchase2.PurchaseManager;

import app.ranges.IntRange2;
import app.ranges.RangesKt;

import app.regex.RegexGroup;
import app.regex.RegexGroups;
import app.regex.RegexMatch;

import app.playback.PlaybackSettings;

import app.queue4.QueueManager;

import app.fennonia.FennoNiaFragment;

import ui.nowplaying.NowPlayingPresenter;

import androidx.sqlite.SQLiteStatement;

import app.collections.ListUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kotlin.Unit;
public final class ServiceAction implements Callback {
    public final int type;
    public final Object target;

    /**
     * Builds a type-7 action; the cast requires pathLoader to also be a BaseFragment, and invoke
     * casts it back to PathLoader to close it.
     */
    public ServiceAction(PathLoader pathLoader) {
        type = 7;
        target = (BaseFragment) pathLoader;
    }

    public ServiceAction(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        // Stays null unless case 0 finds a definition with visibility 0.
        MediaButtonDefinition defOrNull = null;

        switch (type) {
            case 0 -> {
                Integer num = (Integer) obj;
                Map<Integer, MediaButtonDefinition> definitions = ((MediaSessionPresenter) target).state.getConfig().getDefinitions();
                if (definitions != null) {
                    MediaButtonDefinition definition = definitions.get(num);
                    if (definition != null) {
                        // Any other visibility value leaves defOrNull null, and the click does
                        // nothing.
                        if (definition.getVisibility() == 0) {
                            defOrNull = definition;
                        }
                        if (defOrNull != null) {
                            MediaAction action = defOrNull.getAction();
                            // A definition may carry no action, in which case the click is
                            // dropped.
                            if (action != null) {
                                action.execute();
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 1 -> {
                ButtonHolder buttonHolder = (ButtonHolder) obj;
                ((BasePresenter) target).showContextMenu(buttonHolder);
                return Unit.INSTANCE;
            }
            case 2 -> {
                MaterialDialog materialDialog = (MaterialDialog) obj;
                MainActivity mainActivity = (MainActivity) target;

                // Store types 1 and 2 start the in-app purchase; every other value opens a store
                // listing instead.
                int n = DeviceUtilKt.getStoreType(mainActivity);
                if (n != 1 && n != 2) {
                    DeviceUtilKt.openStoreListing(mainActivity, "prirelor.gmmp.unlocker");
                } else {
                    PurchaseManager.startPurchase(mainActivity, "prirelor.gmmp.iap.full_version_unlock", "");
                }
                // The activity shuts down after either branch.
                mainActivity.shutdown();
                return Unit.INSTANCE;
            }
            case 3 -> {
                Boolean bool = (Boolean) obj;
                ((RequestPermissionEvent) target).handler.invoke(bool);
                return Unit.INSTANCE;
            }
            case 4 -> {
                int intValue = (Integer) obj;
                RegexMatch match = ((RegexGroups) target).match;
                Matcher matcher = match.matcher;
                // Matcher gives -1 for a group that took no part in the match, so such a group
                // yields null. For example, pattern (a)|(b) on the input b gives null for group 1.
                // The end index is exclusive, like the until range.
                IntRange2 range = RangesKt.intRangeUntil(matcher.start(intValue), matcher.end(intValue));
                if (range.first >= 0) {
                    return new RegexGroup(match.matcher.group(intValue), range);
                }
                return null;
            }
            case 5 -> {
                SQLiteStatement sqlStatement = (SQLiteStatement) obj;
                SqlQueryFactory content = (SqlQueryFactory) target;
                int content_count = content.argCount;
                // Binding positions are 1-based and run from 1 through argCount inclusive, so an
                // argCount of 0 binds nothing. Type codes: 1 null, 2 long, 3 double, 4 text, 5
                // blob; any other code leaves that position unbound.
                if (1 <= content_count) {
                    int index = 1;
                    while (true) {
                        int content_type = content.bindingTypes[index];
                        if (content_type != 1) {
                            if (content_type == 2) {
                                sqlStatement.bindLong(index, content.longBindings[index]);
                            } else if (content_type == 3) {
                                sqlStatement.bindDouble(index, content.doubleBindings[index]);
                            } else if (content_type == 4) {
                                String str = content.stringBindings[index];
                                if (str == null) {
                                    // A text or blob slot holding null logs a failure and returns
                                    // null, leaving every later position unbound.
                                    ErrorLogger.fail("Required value was null.");
                                    return null;
                                }
                                sqlStatement.bindText(index, str);
                            } else if (content_type == 5) {
                                byte[] bArr = content.blobBindings[index];
                                if (bArr == null) {
                                    ErrorLogger.fail("Required value was null.");
                                    return null;
                                }
                                sqlStatement.bindBlob(index, bArr);
                            }
                        } else {
                            sqlStatement.bindNull(index);
                        }
                        // Checked after binding so position argCount itself is bound before the
                        // loop ends; for example, argCount 2 binds 1 then 2.
                        if (index == content_count) {
                            break;
                        }
                        index++;
                    }
                }
                return Unit.INSTANCE;
            }
            case 6 -> {
                Callback callback = (Callback) obj;
                // Wraps the given callback in a handler tied to the target subscriber.
                return new RxBridge.Subscriber.Handler((RxBridge.Subscriber) target, callback);
            }
            case 7 -> {
                // The integer argument is ignored; any value closes the loader.
                Integer num = (Integer) obj;
                ((PathLoader) (BaseFragment) target).onClose();
                return Unit.INSTANCE;
            }
            case 8 -> {
                // The text argument is ignored; every change saves the header info.
                CharSequence charSequence = (CharSequence) obj;
                ((FennoNiaFragment) target).saveHeaderInfo();
                return Unit.INSTANCE;
            }
            case 9 -> {
                // The integer is passed on unchanged as the player's crossfade time.
                int intValue = (Integer) obj;
                ((AudioPlayer) target).setCrossfadeTime(intValue);
                return Unit.INSTANCE;
            }
            case 10 -> {
                // The flag is ignored; every emission refreshes the playing colors.
                Boolean bool = (Boolean) obj;
                ((NowPlayingPresenter) target).refreshPlayingColors();
                return Unit.INSTANCE;
            }
            default -> {
                List list = (List) obj;
                MusicService musicService = (MusicService) target;
                // Picks one random track from the list; when shuffling yields no first track, the
                // service is left untouched.
                AppUtils.logDebug(musicService, "Initializing queue with random track");
                Track2 track2 = (Track2) ListUtils.firstOrNull(TrackUtils.shuffled(list));
                if (track2 != null) {
                    PlaybackSettings playbackSettings = musicService.getServiceState();
                    // The property metadata from index 1 of PlaybackSettings.properties is passed
                    // as the delegate's key when initialQueue is set to true.
                    KProperty<Object> initialQueue = PlaybackSettings.properties[1];
                    playbackSettings.initialQueue.setValue(initialQueue, true);
                    QueueManager queue = musicService.getQueueManager();
                    // The queue is reset before the random track is enqueued. The audio source is
                    // then prepared from that same track, before the art refresh and next-track
                    // preparation.
                    queue.reset();
                    musicService.getQueueManager().enqueue(track2);
                    musicService.prepareAudioSource(musicService.createAudioSource(track2));
                    musicService.getNowPlaying().refreshTrackArt(track2, false);
                    MusicService.prepareNextTrack(musicService);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
