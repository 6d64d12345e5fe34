package app.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.ServiceConnections;
import app.event.CurrentTrackEvent;
import app.event.EditButtonDefinitionDialogEvent;
import app.media.controls.MediaButtonPreference;
import app.event.PlayItemsEvent;
import app.media3.MediaActions;
import app.nav.screens.NowPlayingPage;
import app.scanner.LibraryScanTest;
import app.smartplaylist.SmartPlaylist;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.ServiceTests;
import prirelor.gmmp.playback.service.MusicService;

/**
 * The now playing page (opened as the mini player's tap and the drawer do) shows the playing track and its
 * cover (as the mini player does) and its length on the seek bar, where a drag seeks; its play/pause and next buttons
 * work as they come by default and carry their actions' labels, each button's picture unlike its neighbours' and
 * none under the floating button, which shows its action's picture; Repeat and Shuffle show each mode in a picture of
 * its own; its "Select metadata" offers the page's models and "Album info" opens the playing track's album; a line
 * "%ps% / %tt%" shows the playing track's place in the queue and the queue's length. A model chosen on its "Select
 * metadata" page shows once Back returns to the page, and when the page is opened again; a second choice replaces it.
 * Its "Rescan", while a track of a cue sheet kept in a file's tags plays, reads a file added to that file's folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class NowPlayingScreenTest {
    /** Whether a picture (a bitmap, not a placeholder) shows in the view. */
    static boolean pictureShown(android.view.View v) {
        if (v instanceof android.widget.ImageView) return ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (pictureShown(((android.view.ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** The button's picture as it is drawn, in its tint. */
    static android.graphics.Bitmap drawn(android.view.View button) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) button).getDrawable().getCurrent().getConstantState().newDrawable();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new android.graphics.Canvas(b));
        return b;
    }

    @Test
    public void showsThePlayingTrackAndPauses() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File f = new File(music, "night.mp3");
        try (FileOutputStream o = new FileOutputStream(f)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
            for (int k = 0; k < 200; k++) o.write(frame);
        }
        AudioTag tag = AudioTagCache.factory.createTag(f.getPath());
        tag.setTrackName("Night Song");
        tag.setArtist("The Singer");
        tag.setAlbumArtist("The Singer");
        tag.setAlbum("Night Album");
        tag.setGenre("Jazz");
        tag.setAlbumArt(app.albumart2.AlbumArtSelectTest.jpeg(0x336699));
        assertTrue(tag.save());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A concert in one file, whose tags keep a cue sheet (of one track).
        File concert = new File(music, "Concert/live.mp3");
        LibraryScanTest.save(LibraryScanTest.mp3Tag(concert, "Whole Concert", "The Band", "Live"));
        org.jaudiotagger.audio.mp3.MP3File live = (org.jaudiotagger.audio.mp3.MP3File) org.jaudiotagger.audio.AudioFileIO.read(concert);
        org.jaudiotagger.tag.id3.AbstractID3v2Frame sheet = live.getID3v2Tag().createFrame("TXXX");
        sheet.setBody(new org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX((byte) 0, "CUESHEET", "TRACK 01 AUDIO\n  TITLE \"One\"\n  INDEX 01 00:00:00\n"));
        live.getID3v2Tag().setFrame(sheet);
        live.commit();
        LibraryScanTest.playable(concert);
        Activity a = LibraryFixture.startWithLibrary();
        // The sheet's track, played from the folder browser: the page toolbar's "Rescan" reads a file added to the
        // concert's folder since into the library.
        LibraryFixture.openLibraryView(a, app.nav.screens.FolderScreen.class, app.folderbrowser.TrackListFragment.class, "Concert");
        LibraryFixture.tapRow(a, ((app.folderbrowser.TrackListFragment) LibraryFixture.shown(a)).getRecyclerView(), "Concert");
        ServiceTests.await(() -> LibraryFixture.texts(a).toString().contains("One"));
        ((app.folderbrowser.TrackListFragment) LibraryFixture.shown(a)).getRecyclerView().getChildAt(0).performClick();
        ServiceTests.await(() -> EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class) != null
                && "One".equals(EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class).currentTrack.name));
        EventBus.getDefault().post(new NowPlayingPage());
        ServiceTests.await(() -> LibraryFixture.shown(a) instanceof NowPlayingFragment);
        LibraryScanTest.taggedMp3(new File(concert.getParentFile(), "encore.mp3"), "Encore", "The Band", "Live", 3);
        assertTrue(((androidx.appcompat.widget.Toolbar) LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_toolbar))
                .getMenu().performIdentifierAction(R.string.rescan_item, 0));
        ServiceTests.await(() -> LibraryScanTest.query(a, "SELECT track_name FROM tracks WHERE track_name = 'Encore'").equals("Encore\n"));
        LibraryFixture.pressBack(a);
        // The page's lines: the default two and the playing track's place in the queue over the queue's length.
        settings.AppPreferences.getSharedPreferences().edit().putString("nowPlaying_metadataModel", "%tr%\n%ar% - %al%\n%ps% / %tt%").commit();
        SmartPlaylist nightSongs = new SmartPlaylist();
        nightSongs.getRules().add(new app.smartplaylist.FieldRule(2, 0, "Night Song", 0));
        MediaActions.dispatchArtworkAction(a, nightSongs, 0);
        LibraryFixture.idle(1500);
        MusicService service = ServiceConnections.getConnection().service;
        ServiceTests.await(() -> service.getPlayer().isPlaying());
        // The mini player shows the playing track's cover (the picture in its tags).
        app.bottomnav2.MainNavFragment nav = app.bottomnav2.MiniPlayerTest.host(a);
        ServiceTests.await(() -> { LibraryFixture.idle(100); return pictureShown(nav.getArtView()); });

        // The mini player's tap (and the drawer entry) opens the now playing page.
        EventBus.getDefault().post(new NowPlayingPage());
        LibraryFixture.idle(1500);
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof NowPlayingFragment && LibraryFixture.texts(a).contains("Night Song")
                && LibraryFixture.texts(a).toString().contains("The Singer")); i++) LibraryFixture.idle(100);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof NowPlayingFragment);
        List<String> texts = LibraryFixture.texts(a);
        assertTrue(texts.toString(), texts.contains("Night Song") && texts.toString().contains("The Singer"));
        // So does the page.
        ServiceTests.await(() -> { LibraryFixture.idle(100); return pictureShown(LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_album_art_view)); });

        android.view.View page = LibraryFixture.shown(a).requireView();
        // Each button of the first row shows a picture of its own (a shape with its word) beside its neighbours';
        // the floating button covers no button.
        android.graphics.Bitmap left = null;
        for (int id : new int[] {R.id.nowplaying_media_button_1, R.id.nowplaying_media_button_2, R.id.nowplaying_media_button_play_pause,
                R.id.nowplaying_media_button_3, R.id.nowplaying_media_button_4}) {
            android.graphics.drawable.Drawable icon = ((android.widget.ImageView) page.findViewById(id)).getDrawable().getCurrent();
            assertTrue(String.valueOf(icon), icon instanceof android.graphics.drawable.BitmapDrawable);
            android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) icon).getBitmap();
            assertTrue(left == null || !picture.sameAs(left));
            left = picture;
        }
        android.graphics.Rect fab = new android.graphics.Rect(), button = new android.graphics.Rect();
        page.findViewById(R.id.nowplaying_fab).getGlobalVisibleRect(fab);
        for (int id : new int[] {R.id.nowplaying_media_button_4, R.id.nowplaying_media_button_9, R.id.nowplaying_media_button_10}) {
            page.findViewById(id).getGlobalVisibleRect(button);
            assertTrue(fab + " " + button, !page.findViewById(id).isShown() || !android.graphics.Rect.intersects(fab, button));
        }
        ServiceTests.await(() -> ((android.widget.ImageView) page.findViewById(R.id.nowplaying_fab)).getDrawable() != null);
        // The seek bar and the total time show the track's length (60 s); a drag to the middle of the bar seeks there.
        android.widget.SeekBar bar = page.findViewById(R.id.nowplaying_seek_bar);
        ServiceTests.await(() -> bar.getMax() == 60);
        assertEquals("01:00", ((android.widget.TextView) page.findViewById(R.id.nowplaying_total_time_text)).getText().toString());
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
        }
        ServiceTests.await(() -> service.getCurrentPosition() >= 28000 && service.getCurrentPosition() < 40000);

        // The default buttons (repeat, previous, next, shuffle) and play/pause carry their actions' labels.
        int[] ids = {R.id.nowplaying_media_button_1, R.id.nowplaying_media_button_2, R.id.nowplaying_media_button_3,
                R.id.nowplaying_media_button_4, R.id.nowplaying_media_button_play_pause};
        StringBuilder labels = new StringBuilder();
        for (int id : ids) labels.append(page.findViewById(id).getContentDescription()).append('/');
        assertEquals("Toggle repeat/Previous track/Next track/Toggle shuffle/Play/pause/", labels.toString());
        // Repeat pressed three times shows off, all, one and off again, shuffle off, on, auto DJ and off: each mode its own picture.
        for (android.view.View toggle : new android.view.View[] {page.findViewById(R.id.nowplaying_media_button_1), page.findViewById(R.id.nowplaying_media_button_4)}) {
            List<android.graphics.Bitmap> modes = new java.util.ArrayList<>(List.of(drawn(toggle)));
            for (int i = 0; i < 3; i++) {
                android.graphics.Bitmap before = modes.get(i);
                toggle.performClick();
                ServiceTests.await(() -> { LibraryFixture.idle(100); return !drawn(toggle).sameAs(before); });
                modes.add(drawn(toggle));
            }
            assertTrue(!modes.get(2).sameAs(modes.get(0)) && modes.get(3).sameAs(modes.get(0)));
        }
        // The button setup screen's editor (the dialog its button tap posts) names a repeat button's action.
        EventBus.getDefault().post(new EditButtonDefinitionDialogEvent(R.id.media_button_1,
                new MediaButtonPreference(1, 6, -1, android.view.View.VISIBLE), false, (id, pref) -> kotlin.Unit.INSTANCE));
        ServiceTests.await(() -> ShadowDialog.getLatestDialog() != null);
        android.view.ViewGroup editor = ShadowDialog.getLatestDialog().findViewById(R.id.edit_button);
        assertEquals("Toggle repeat", ((android.widget.Spinner) editor.getChildAt(3)).getSelectedItem());
        ShadowDialog.getLatestDialog().dismiss();

        // The page's play/pause button pauses.
        page.findViewById(R.id.nowplaying_media_button_play_pause).performClick();
        ServiceTests.await(() -> !service.getPlayer().isPlaying());

        // Its next button (one of the buttons the device's display profile sets up by default) skips a track.
        EventBus.getDefault().post(new PlayItemsEvent(0, ServiceTests.addTracks(2)));
        ServiceTests.await(() -> LibraryFixture.texts(a).contains("T1"));
        LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_media_button_3).performClick();
        ServiceTests.await(() -> LibraryFixture.texts(a).contains("T2"));

        // The toolbar's "Select metadata" offers the page's own models; back returns to the page.
        MediaActions.dispatchArtworkAction(a, nightSongs, 0);
        ServiceTests.await(() -> LibraryFixture.texts(a).contains("Night Song"));
        androidx.appcompat.widget.Toolbar toolbar = LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_metadata_model, 0));
        ServiceTests.await(() -> { LibraryFixture.idle(100); return LibraryFixture.shown(a) instanceof app.metadata.MetadataSelectFragment; });
        assertTrue(LibraryFixture.texts(a).toString(), LibraryFixture.texts(a).contains("Now playing"));
        LibraryFixture.pressBack(a);
        ServiceTests.await(() -> { LibraryFixture.idle(100); return LibraryFixture.shown(a) instanceof NowPlayingFragment; });

        // Its "Album info" closes the page and opens the playing track's album, which lists the track.
        toolbar = LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.string.album_info, 0));
        ServiceTests.await(() -> LibraryFixture.shown(a) instanceof app.album.details.AlbumDetailsFragment
                && LibraryFixture.texts(LibraryFixture.shown(a).requireView()).toString().contains("Night Song"));

        // With four tracks queued, the page shows the place of the second one, once it plays, as "2 / 4".
        EventBus.getDefault().post(new PlayItemsEvent(0, ServiceTests.addTracks(4)));
        ServiceTests.await(() -> ServiceTests.queue(service).size() == 4);
        EventBus.getDefault().post(new NowPlayingPage());
        ServiceTests.await(() -> LibraryFixture.shown(a) instanceof NowPlayingFragment && LibraryFixture.texts(a).contains("1 / 4"));
        LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_media_button_3).performClick();
        ServiceTests.await(() -> LibraryFixture.texts(a).contains("T2") && LibraryFixture.texts(a).contains("2 / 4"));

        // With the tagged track playing again, the second model (title, artist, album) chosen on the toolbar's "Select
        // metadata" page shows once Back returns to the page, and when the mini player opens the page later; the first
        // model chosen next replaces it.
        MediaActions.dispatchArtworkAction(a, nightSongs, 0);
        ServiceTests.await(() -> lines(a).contains("Night Song"));
        chooseModel(a, 1);
        ServiceTests.await(() -> lines(a).equals(List.of("Night Song", "The Singer", "Night Album")));
        LibraryFixture.pressBack(a);
        ServiceTests.await(() -> !(LibraryFixture.shown(a) instanceof NowPlayingFragment));
        app.bottomnav2.MiniPlayerTest.touch(a, nav.getGestureView(), 0, 0);
        ServiceTests.await(() -> lines(a).equals(List.of("Night Song", "The Singer", "Night Album")));
        chooseModel(a, 0);
        ServiceTests.await(() -> lines(a).equals(List.of("Night Song", "The Singer - Night Album")));
    }

    /** Picks model row [row] on the page toolbar's "Select metadata" page, for portrait, and goes back. */
    static void chooseModel(Activity a, int row) throws Exception {
        androidx.appcompat.widget.Toolbar toolbar = LibraryFixture.shown(a).requireView().findViewById(R.id.nowplaying_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_metadata_model, 0));
        prirelor.gmmp.ui.shared.view.MetadataLinesTest.pick(a, row);
    }

    /** The metadata lines of the shown now playing page (none while another page shows). */
    static List<String> lines(Activity a) {
        return LibraryFixture.shown(a) instanceof NowPlayingFragment
                ? LibraryFixture.texts(((NowPlayingFragment) LibraryFixture.shown(a)).getMetadataView4()) : List.of();
    }
}
