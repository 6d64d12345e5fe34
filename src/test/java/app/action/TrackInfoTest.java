package app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.event.CurrentTrackEvent;
import app.event.PlayItemsEvent;
import app.files.FileEntry;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.R;
import prirelor.gmmp.ui.shared.view.TrackInfoView;

/** Job 62: the track properties of the playing track list its tags, its file and its library counts. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    static File taggedMp3(File f) throws Exception {
        try (FileOutputStream o = new FileOutputStream(f)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
            for (int i = 0; i < 200; i++) o.write(frame);
        }
        AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
        tag.setTrackName("Song Title");
        tag.setArtist("The Artist");
        tag.setAlbum("The Album");
        tag.setTrackNo(3);
        tag.setYear(1999);
        assertTrue(tag.save());
        return f;
    }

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
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        File song = taggedMp3(dir.newFile("song.mp3"));
        EventBus.getDefault().post(new PlayItemsEvent(0, Collections.singletonList(new FileEntry(song, null))));
        await(() -> {
            CurrentTrackEvent current = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
            return current != null && current.currentTrack != null && song.getPath().equals(current.currentTrack.getPath());
        });

        new ArtistSyncAction(() -> activity).execute();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> rows = rows((TrackInfoView) DialogCustomViewExtKt.getCustomView((MaterialDialog) ShadowDialog.getLatestDialog()));
        assertEquals("Song Title", rows.get(activity.getString(R.string.file_name)));
        assertEquals("3", rows.get(activity.getString(R.string.track_number_b)));
        assertEquals("The Album", rows.get(activity.getString(R.string.ts_album_name)));
        assertEquals("1999", rows.get(activity.getString(R.string.year_b)));
        assertEquals(song.getPath(), rows.get(activity.getString(R.string.path_b)));
        assertTrue(rows.containsKey(activity.getString(R.string.date_added)));
    }
}
