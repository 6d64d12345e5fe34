/*
 * Writes a tagged MP3, plays it, opens now playing and taps its fifth media button. It then reads
 * the track info dialog's rows into a label-to-value map and checks the tags, the path and the
 * date added. The map is keyed by the localized label texts, so the checks look each label up
 * through the same string resources.
 */
package app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.nav.screens.NowPlayingPage;
import app.scanner.LibraryScanTest;
import app.tags.AudioTag;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.PlayingService;
import prirelor.gmmp.ui.shared.view.TrackInfoView;

/**
 * The track properties of the playing track (the now playing page's track info button) list its tags, its
 * file and its library counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackInfoTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Each child of the view is a row with a label text and a value text. Insertion order follows
     * the rows, and a repeated label keeps the later value. A child that is not such a row makes
     * the cast or the text lookup fail.
     */
    static Map<String, String> rows(TrackInfoView view) {
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) view.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.line1_text)).getText().toString(),
                    ((TextView) row.findViewById(R.id.line2_text)).getText().toString());
        }
        return rows;
    }

    @Test
    public void propertiesOfThePlayingTrack() throws Exception {
        Activity activity = Launcher.start();
        File song = dir.newFile("song.mp3");
        AudioTag tag = LibraryScanTest.mp3Tag(song, "Song Title", "The Artist", "The Album");
        tag.setTrackNo(3);
        tag.setYear(1999);
        LibraryScanTest.save(tag);
        PlayingService.playFile(song);

        // The now playing page's fifth button (track info, by default) shows the properties.
        EventBus.getDefault().post(new NowPlayingPage());
        LibraryFixture.idle(2000);
        activity.findViewById(R.id.nowplaying_media_button_5).performClick();
        // Waits for a showing MaterialDialog, since that dialog's custom view holds the rows.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> rows = rows((TrackInfoView) DialogCustomViewExtKt.getCustomView((MaterialDialog) ShadowDialog.getLatestDialog()));
        // The file name row shows the title tag, Song Title, not song.mp3.
        assertEquals("Song Title", rows.get(activity.getString(R.string.file_name)));
        assertEquals("3", rows.get(activity.getString(R.string.track_number_b)));
        assertEquals("The Album", rows.get(activity.getString(R.string.ts_album_name)));
        assertEquals("1999", rows.get(activity.getString(R.string.year_b)));
        assertEquals(song.getPath(), rows.get(activity.getString(R.string.path_b)));
        // Only the presence of this row is checked, since its value depends on when the track was
        // added.
        assertTrue(rows.containsKey(activity.getString(R.string.date_added)));
    }
}
