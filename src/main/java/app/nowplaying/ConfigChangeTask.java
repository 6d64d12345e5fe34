/*
 * Runnable that dispatches by opcode on three untyped slots, so each caller must put objects of
 * the matching types in extra, target and payload. Opcode 0 builds an art style from the screen's
 * preferences and posts a background-config dialog event; opcode 1 hands a Unity Ads load error to
 * LoadOperationState.b; any other opcode reports a failure to a Retrofit callback.
 */
package app.nowplaying;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.operation.load.LoadOperationState;

import app.event.BackgroundConfigDialogEvent;

import app.playinginfo.PlayingInfoArtStyle;

import optional.Preference2;

import org.greenrobot.eventbus.EventBus;

public final class ConfigChangeTask implements Runnable {
    public final int opcode;
    public final Object extra;
    public final Object target;
    public final Object payload;

    /**
     * Always opcode 1: the state goes to target, the error to payload and the string to extra.
     */
    public ConfigChangeTask(LoadOperationState loadOperationState, UnityAds.UnityAdsLoadError loadError, String str) {
        this.opcode = 1;
        this.target = loadOperationState;
        this.payload = loadError;
        this.extra = str;
    }

    /**
     * Argument order differs from field order: first goes to extra, second to target, third to
     * payload; NowPlayingMenuController passes a release label, the screen and itself with opcode
     * 0.
     */
    public ConfigChangeTask(Object object, Object object2, Object object3, int i) {
        this.opcode = i;
        this.extra = object;
        this.target = object2;
        this.payload = object3;
    }

    @Override
    public final void run() {
        int i = this.opcode;
        if (i == 0) {
            EventBus instance = EventBus.getDefault();
            NowPlayingBase screen = (CastNowPlayingScreen) this.target;
            int columnCount = ((Number) screen.getColumnCount().getValue()).intValue();
            // Each lazy holder yields a Preference2 whose value is read; the float here comes from
            // iconScale and the three ints below from iconSize, iconPadding and spacing, in that
            // order.
            float spacing = ((Number) ((Preference2) screen.iconScale.getValue()).getValue()).floatValue();
            int iconScale = ((Number) ((Preference2) screen.iconSize.getValue()).getValue()).intValue();
            int iconSize = ((Number) ((Preference2) screen.iconPadding.getValue()).getValue()).intValue();
            int iconPadding = ((Number) ((Preference2) screen.spacing.getValue()).getValue()).intValue();
            PlayingInfoArtStyle artStyle = new PlayingInfoArtStyle(columnCount, iconScale, iconSize, iconPadding, spacing, 65);
            NowPlayingMenuController controller = (NowPlayingMenuController) this.payload;
            FieldSyncLambda callback = new FieldSyncLambda(1, controller,
                                                           NowPlayingMenuController.class, "onBackgroundConfigChange",
                                                           "onBackgroundConfigChange(Lgonemad/gmmp/ui/shared/behavior/lifecycle/playinginfo/PlayingInfoArtStyle;)V",
                                                           0);
            String key = (String) this.extra;
            instance.post(new BackgroundConfigDialogEvent(key, artStyle, callback));
        } else if (i != 1) {
            retrofit2.Call call = (retrofit2.Call) this.extra;
            ((retrofit2.Callback) this.target).onFailure(call, (Throwable) this.payload);
        } else {
            LoadOperationState.b((LoadOperationState) this.target, (UnityAds.UnityAdsLoadError) this.payload, (String) this.extra);
        }
    }
}
