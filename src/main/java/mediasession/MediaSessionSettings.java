package mediasession;

import app.callbacks.DspDefaultsSupplier;
import app.callbacks.NowPlayingDefaultsSupplier;
import app.cast2.PlayerStateHolder;
import app.folderbrowser.DefaultPrefsFirst;
import app.folderbrowser.DefaultPrefsSecond;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

import preferences.BooleanPreference;
import settings.AppPreferences;

/**
 * The settings of the media session: how media keys are handled, what playing an item from a
 * media browser queues, and the four action slots the session offers (from SDK 33). The playback
 * speed and its switch come from PlayerStateHolder.
 */
public final class MediaSessionSettings extends PlayerStateHolder {

    /**
     * The property references handed to the boolean settings, by index: 0 headsetHookEnabled,
     * 1 advancedEnabled (= bypassKeyRouting), 2 mediaButtonEnabled, 3 playTrackInList,
     * 4 playFileInFolder. The settings do not read them.
     */
    @SuppressWarnings("unchecked")
    public static final KProperty<Object>[] keyProperties = new KProperty[5];
    public static final KProperty<Object>[] PROPERTIES = keyProperties;
    public static final KProperty<Object>[] delegatedProperties = keyProperties;

    /** Presses of the headset hook are counted (single, double, triple, with hold). */
    public final BooleanPreference headsetHookEnabled =
            new BooleanPreference("musicSessionSettings_headsetHookMultiPress", true);

    /** Each button and press kind does what the user chose in the advanced media controls. */
    public final BooleanPreference advancedEnabled =
            new BooleanPreference("musicSessionSettings_advancedControls", false);

    /** With the advanced controls on, every media key goes through the press counting. */
    public final BooleanPreference bypassKeyRouting = advancedEnabled;

    /** Media keys are handled at all. */
    public final BooleanPreference mediaButtonEnabled =
            new BooleanPreference("musicSessionSettings_mediaButtonsEnabled", true);

    /** A track played from a browsed list queues the whole list. */
    public final BooleanPreference playTrackInList =
            new BooleanPreference("musicSessionSettings_playTrackInList", true);

    /** A file played from the browser plays inside its playlist or folder. */
    public final BooleanPreference playFileInFolder =
            new BooleanPreference("musicSessionSettings_playFileInFolder", true);

    /** The four action slots (mediaControlSettings_buttonActions_0 to _3), each a Preference2. */
    public final Lazy firstAction = LazyKt.lazy(new DspDefaultsSupplier(14));
    public final Lazy secondAction = LazyKt.lazy(new NowPlayingDefaultsSupplier(13));
    public final Lazy thirdAction = LazyKt.lazy(new DefaultPrefsFirst(11));
    public final Lazy fourthAction = LazyKt.lazy(new DefaultPrefsSecond(11));

    /** The track's cover art goes to the session's metadata (lock screen, car, watch); a Preference2<Boolean>. */
    public final Lazy showCoverArt = LazyKt.lazy(
            () -> AppPreferences.get().provide("musicSessionSettings_showCoverArt", true));
}
