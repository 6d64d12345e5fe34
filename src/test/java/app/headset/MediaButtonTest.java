package app.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.bottomnav2.BottomNavState;
import app.core.ServiceConnections;
import app.event.CurrentTrackEvent;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import app.media.Track2;
import app.mediabutton.PlayerFragment;
import app.nav.screens.NowPlayingPage;
import app.nowplaying.NowPlayingFragment;
import app.settings2.SettingsFragment;
import mediasession.MediaSessionCallback;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;
import settings.AppPreferences;

/**
 * Headset button presses reach the media session; by default a single press of the hook plays/pauses and a
 * double press skips to the next track, also right after a hold, and a press-and-hold does what the user chose for it
 * on the media controls settings page;
 * a button set up on the now playing menu's button setup screen carries and runs its new action on the now playing page.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonTest {

    static void key(MediaSessionCallback session, int action) {
        Intent i = new Intent("android.intent.action.MEDIA_BUTTON");
        i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        session.onMediaButtonEvent(i);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Lets the 500 ms press window pass (the press counting reads the wall clock, its handler the looper's). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); }
    }

    /** Holds the hook past the press window, then lets it go. */
    static void hold(MediaSessionCallback session) throws InterruptedException {
        key(session, KeyEvent.ACTION_DOWN);
        settle();
        key(session, KeyEvent.ACTION_UP);
    }

    /** Taps the settings list's row of the preference [key]. */
    static void tapRow(SettingsFragment settings, String key) {
        settings.scrollToPreference(key);
        ShadowLooper.idleMainLooper();
        RecyclerView list = settings.getListView();
        int at = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    static long current() {
        return EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class).currentTrack.id;
    }

    /** One method: the program's singletons outlive a Robolectric test, so a second method here would see stale ones. */
    @Test
    public void singleDoubleAndMappedHoldPressesAndTheButtonSetup() throws Exception {
        Activity a = ServiceTests.startActivity();
        MusicService s = ServiceConnections.getConnection().service;
        List<Track2> t = ServiceTests.addTracks(3);
        EventBus.getDefault().post(new PlayItemsEvent(0, t));
        await(() -> SeekPosition.getPosition() == 2);
        MediaSessionCallback session = s.getMediaSession();

        key(session, KeyEvent.ACTION_DOWN);
        key(session, KeyEvent.ACTION_UP);
        settle();
        await(() -> SeekPosition.getPosition() == 1);

        // After a hold (mapped to nothing by default) a single press plays again and a double press skips.
        hold(session);
        key(session, KeyEvent.ACTION_DOWN);
        key(session, KeyEvent.ACTION_UP);
        settle();
        await(() -> SeekPosition.getPosition() == 2);
        hold(session);
        for (int i = 0; i < 2; i++) { key(session, KeyEvent.ACTION_DOWN); key(session, KeyEvent.ACTION_UP); }
        settle();
        await(() -> current() == t.get(1).id);

        // The media controls settings page (routed to by its key): custom button actions on, and the hook's
        // press-and-hold set to "Previous track"; a hold then goes back.
        EventBus.getDefault().post(BottomNavState.Companion.getAdvancedSettingsStack());
        await(() -> LibraryFixture.shown(a) instanceof SettingsFragment);
        SettingsFragment settings = (SettingsFragment) LibraryFixture.shown(a);
        settings.findPreference("settings_screen_advanced_media_controls").performClick();
        ShadowLooper.idleMainLooper();
        tapRow(settings, "musicSessionSettings_advancedControls");
        await(() -> AppPreferences.preferences().getBoolean("musicSessionSettings_advancedControls", false));
        tapRow(settings, "musicSessionSettings_advancedControls_headsetHook_singleClickhold");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++)
            if ("Previous track".equals(String.valueOf(choices.getItemAtPosition(i)))) choices.performItemClick(null, i, i);
        await(() -> AppPreferences.preferences().getInt("musicSessionSettings_advancedControls_headsetHook_singleClickhold", -1) == 1);
        hold(session);
        await(() -> current() == t.get(0).id);

        // The now playing menu's button setup: tapping the first button opens its editor, whose press action
        // becomes "Next track" and is saved.
        EventBus.getDefault().post(new NowPlayingPage());
        await(() -> LibraryFixture.shown(a) instanceof NowPlayingFragment);
        Toolbar toolbar = LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_mb_default, 0));
        await(() -> LibraryFixture.shown(a) instanceof PlayerFragment);
        View setup = LibraryFixture.shown(a).requireView();
        setup.findViewById(R.id.media_button_1).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        Spinner press = (Spinner) ((ViewGroup) dialog.findViewById(R.id.edit_button)).getChildAt(3);
        for (int i = 0; i < press.getCount(); i++) if ("Next track".equals(press.getItemAtPosition(i))) press.setSelection(i);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        await(() -> "Next track".equals(String.valueOf(setup.findViewById(R.id.media_button_1).getContentDescription())));

        // Back on the now playing page, the first button carries the new action and skips to the next track.
        a.onBackPressed();
        await(() -> LibraryFixture.shown(a) instanceof NowPlayingFragment);
        View button = LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_media_button_1);
        assertEquals("Next track", String.valueOf(button.getContentDescription()));
        button.performClick();
        await(() -> current() == t.get(1).id);
    }
}
