/*
 * Holds the cast player's state: flags for playing and seeking, the current index, the Cast
 * context and its session listener, and which PlayerBase type is active. It also keeps a set of
 * Lazy holders built from numbered suppliers. The constructor only prepares fields: castContext is
 * assigned elsewhere, and SessionAttach later fills sessionListener.
 */
package app.cast2;

import com.google.android.gms.cast.framework.CastContext;

import app.callbacks.DspDefaultsSupplier;
import app.callbacks.NowPlayingDefaultsSupplier;
import app.callbacks.PlayerDefaultsSupplier;
import app.callbacks2.PlayerSettingsSupplier;
import app.folderbrowser.DefaultPrefsFirst;
import app.folderbrowser.DefaultPrefsSecond;
import app.folderbrowser.DefaultPrefsThird;
import app.library2.CastSessionHandler;
import app.support.CommonUtils;
import kotlin.Lazy;
import app.widget.SettingSupplier;
import app.widget.Widget4x1Settings;
import app.widget.Widget4x2Settings;
import app.widget.Widget4x4Settings;
import app.widget.WidgetResize4x1Settings;

import kotlin.reflect.KClass;

import app.collections.ListUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CastPlayer2 extends PlayerStateHolder {
    /**
     * Not set by the constructor. SessionAttach.apply calls getSessionManager on it, so it must be
     * assigned before apply runs, or apply throws a NullPointerException.
     */
    public CastContext castContext;
    public final Lazy executorState;
    public boolean isPlaying;
    public boolean isSeeking;
    public int currentIndex;
    /**
     * Read from the same registry entry as playerType at construction, but final, so it keeps that
     * type while playerType is reassigned.
     */
    public final KClass<? extends PlayerBase> defaultPlayerType;
    public final Lazy readyState;
    public final Lazy bufferState;
    public final Lazy metadataState;
    public final Lazy pageState;
    public final Lazy trackState;
    public final Lazy errorState;
    public final Lazy queueState;
    public final Lazy statusState;
    public final Lazy positionState;
    public final Lazy durationState;
    public final Lazy streamState;
    public final Lazy seekState;
    public final Lazy muteState;
    public final Lazy volumeState;
    /**
     * Replaced by each SessionAttach.apply call, which also registers the new handler with the
     * session manager for CastSession events.
     */
    public CastSessionHandler sessionListener;
    public KClass<? extends PlayerBase> playerType;
    public final Lazy activeState;
    public final Lazy loadState;

    public CastPlayer2() {
        // PlayerStateHolder's field initializers run inside super(), so its four Lazy holders
        // exist before any holder assigned here.
        super();
        CommonUtils.newLazyState(new PlayerDefaultsSupplier(9));
        CommonUtils.newLazyState(new DspDefaultsSupplier(9));

        volumeState = CommonUtils.newLazyState(new NowPlayingDefaultsSupplier(9));
        muteState = CommonUtils.newLazyState(new DefaultPrefsFirst(7));
        seekState = CommonUtils.newLazyState(new DefaultPrefsSecond(7));
        streamState = CommonUtils.newLazyState(new DefaultPrefsThird(10));
        durationState = CommonUtils.newLazyState(
                new app.ui.preferences.PreferenceSupplier(10)
        );

        positionState = CommonUtils.newLazyState(
                new app.callbacks2.SettingsSupplier(8)
        );

        statusState = CommonUtils.newLazyState(
                new app.callbacks2.UiSettingsSupplier(6)
        );

        queueState = CommonUtils.newLazyState(
                new PlayerSettingsSupplier(8)
        );

        errorState = CommonUtils.newLazyState(
                new SettingSupplier(9)
        );

        trackState = CommonUtils.newLazyState(
                new app.player.PreferenceSupplier(10)
        );

        metadataState = CommonUtils.newLazyState(
                new Widget4x1Settings(9)
        );

        pageState = CommonUtils.newLazyState(
                new Widget4x2Settings(4)
        );

        loadState = CommonUtils.newLazyState(
                new Widget4x4Settings(4)
        );

        activeState = CommonUtils.newLazyState(
                new WidgetResize4x1Settings(4)
        );

        bufferState = CommonUtils.newLazyState(new PlayerDefaultsSupplier(10));
        readyState = CommonUtils.newLazyState(new DspDefaultsSupplier(10));
        executorState = CommonUtils.newLazyState(new NowPlayingDefaultsSupplier(10));
        // Starts at -1 rather than the default 0 of an int field.
        this.currentIndex = -1;
        // A LinkedHashMap iterates in insertion order, so the entry order follows the order of
        // PlayerBase's static registration.
        LinkedHashMap registry = PlayerBase.registry;
        this.playerType = (KClass<? extends PlayerBase>)
                ((Map.Entry) ListUtils.first(registry.entrySet())).getKey();
        this.defaultPlayerType = (KClass<? extends PlayerBase>)
                ((Map.Entry) ListUtils.first(registry.entrySet())).getKey();
    }
}
