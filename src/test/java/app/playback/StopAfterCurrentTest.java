package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;

import app.action.JumpToTimeOption;
import app.mediabutton.PlayerFragment;
import app.nav.screens.NowPlayingPage;
import app.nowplaying.NowPlayingFragment;
import prirelor.gmmp.LibraryFixture;
import event.PlaybackCommands;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.PlayingService;

/**
 * "Stop after current" (command 100, as the now-playing menu sends it) drops the next track; again, restores it.
 * "Jump to time" opens the time picker for the playing track and seeks the player to the chosen time. Both "stop after
 * current" and "jump to playing" (the buttons' and gestures' actions 16 and 20) can be set on a now playing button.
 */
@RunWith(RobolectricTestRunner.class)
public class StopAfterCurrentTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    @Rule public PlayingService playing = new PlayingService();

    @Test
    public void stopAfterCurrentDropsTheNextTrackAndTogglesBack() throws Exception {
        MusicService service = playing.start();
        File first = PlayingService.audio(dir.getRoot(), "1.mp3");
        File second = PlayingService.audio(dir.getRoot(), "2.mp3");
        PlayingService.play(service, first, second);
        PlayingService.await(() -> second.getPath().equals(PlayingService.nextPath(service)));

        PlaybackCommands.sendCommand(100);
        PlayingService.await(() -> PlayingService.nextPath(service) == null);
        assertTrue("the current track plays on", service.getPlayer().isPlaying());

        PlaybackCommands.sendCommand(100);
        PlayingService.await(() -> second.getPath().equals(PlayingService.nextPath(service)));
    }

    /** On the now playing menu's button setup page, the button's editor sets its press action to [action]. */
    static void setButton(Activity activity, int button, String action) throws Exception {
        LibraryFixture.shown(activity).requireView().findViewById(button).performClick();
        PlayingService.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        Spinner press = (Spinner) ((ViewGroup) dialog.findViewById(R.id.edit_button)).getChildAt(3);
        for (int i = 0; i < press.getCount(); i++) if (action.equals(press.getItemAtPosition(i))) press.setSelection(i);
        assertEquals(action, press.getSelectedItem());
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        PlayingService.await(() -> !dialog.isShowing());
    }

    /**
     * "Jump to time" seeks the playing track to the chosen time. Now playing buttons set on the button setup page to
     * "Stop after current track" and "Jump to playing": the first drops the next track, the second lists the playing
     * track's artist, album artist, album, genre and folder; the album entry opens the album's page.
     */
    @Test
    public void jumpToTimeAndNowPlayingButtonsStopAfterCurrentAndJumpToPlaying() throws Exception {
        // An earlier test of this class leaves its database open and its sticky events (statics): this device starts
        // with none.
        prirelor.gmmp.data.database.GMDatabase.instance = null;
        EventBus.getDefault().removeAllStickyEvents();
        Activity activity = LibraryFixture.startWithLibrary();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200000, 0));
        MusicService service = app.core.ServiceConnections.getConnection().service;
        File music = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
        File second = new File(music, "track1.mp3"), third = new File(music, "track2.mp3");
        PlayingService.play(service, second, third);
        PlayingService.await(() -> third.getPath().equals(PlayingService.nextPath(service)));

        new JumpToTimeOption(() -> activity).execute();
        PlayingService.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog time = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((com.shawnlin.numberpicker.NumberPicker) DialogCustomViewExtKt.getCustomView(time).findViewById(R.id.timeselect_seconds_pw)).setValue(3);
        DialogActionExtKt.getActionButton(time, WhichButton.POSITIVE).performClick();
        PlayingService.await(() -> service.getCurrentPosition() >= 3000);

        EventBus.getDefault().post(new NowPlayingPage());
        PlayingService.await(() -> LibraryFixture.shown(activity) instanceof NowPlayingFragment);
        Toolbar toolbar = LibraryFixture.shown(activity).requireView().findViewById(R.id.nowplaying_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_mb_default, 0));
        PlayingService.await(() -> LibraryFixture.shown(activity) instanceof PlayerFragment);
        setButton(activity, R.id.media_button_1, "Stop after current track");
        setButton(activity, R.id.media_button_2, "Jump to playing");
        activity.onBackPressed();
        PlayingService.await(() -> LibraryFixture.shown(activity) instanceof NowPlayingFragment);

        LibraryFixture.shown(activity).requireView().findViewById(R.id.nowplaying_media_button_1).performClick();
        PlayingService.await(() -> PlayingService.nextPath(service) == null);
        assertTrue("the current track plays on", service.getPlayer().isPlaying());

        LibraryFixture.shown(activity).requireView().findViewById(R.id.nowplaying_media_button_2).performClick();
        PlayingService.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edit_button) == null);
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, com.afollestad.materialdialogs.list.DialogListExtKt.getListAdapter(list).getItemCount());
        list.dismiss();

        // Chosen on the library screen, the album entry opens the album's page.
        activity.onBackPressed();
        PlayingService.await(() -> !(LibraryFixture.shown(activity) instanceof NowPlayingFragment));
        app.compat.MiscUtilsKt.createImageTransformation(activity, 20, () -> activity).execute();
        PlayingService.await(() -> ShadowDialog.getLatestDialog() != list && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter) com.afollestad.materialdialogs.list.DialogListExtKt.getListAdapter(dialog)).itemClicked(2);
        PlayingService.await(() -> prirelor.gmmp.LibraryFixture.shown(activity) instanceof app.album.details.AlbumDetailsFragment
                && prirelor.gmmp.LibraryFixture.texts(activity).contains("2. Second Song"));
        assertEquals("[2. Second Song]", prirelor.gmmp.LibraryFixture.texts(activity).stream().filter(t -> t.contains(". ")).collect(java.util.stream.Collectors.toList()).toString());
        // The program's service stops, as on a device, before this class's next test starts its own.
        service.onDestroy();
    }
}
