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

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;

import app.action.JumpToTimeOption;
import event.PlaybackCommands;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.PlayingService;

/**
 * Job 35: "stop after current" (command 100, as the now-playing menu sends it) drops the next track; again, restores it.
 * "Jump to time" opens the time picker for the playing track and seeks the player to the chosen time. "Jump to" (the
 * buttons' and gestures' action 20) lists the playing track's artist, album artist, album, genre and folder; the album
 * opens the album's page.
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

    @Test
    public void jumpToTimeSeeksToTheChosenTime() throws Exception {
        Activity activity = prirelor.gmmp.LibraryFixture.startWithLibrary();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200000, 0));
        MusicService service = app.core.ServiceConnections.getConnection().service;
        File song = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC), "track0.mp3");
        PlayingService.play(service, song);

        new JumpToTimeOption(() -> activity).execute();
        PlayingService.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((com.shawnlin.numberpicker.NumberPicker) DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.timeselect_seconds_pw)).setValue(3);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        PlayingService.await(() -> service.getCurrentPosition() >= 3000);
    }

    @Test
    public void jumpToPlayingOpensThePlayingTracksAlbum() throws Exception {
        Activity activity = prirelor.gmmp.LibraryFixture.startWithLibrary();
        PlayingService.playFile(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC), "track1.mp3"));

        app.compat.MiscUtilsKt.createImageTransformation(activity, 20, () -> activity).execute();
        PlayingService.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter) com.afollestad.materialdialogs.list.DialogListExtKt.getListAdapter(dialog)).itemClicked(2);
        PlayingService.await(() -> prirelor.gmmp.LibraryFixture.shown(activity) instanceof app.album.details.AlbumDetailsFragment
                && prirelor.gmmp.LibraryFixture.texts(activity).contains("2. Second Song"));
        assertEquals("[2. Second Song]", prirelor.gmmp.LibraryFixture.texts(activity).stream().filter(t -> t.contains(". ")).collect(java.util.stream.Collectors.toList()).toString());
    }
}
