package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.albumart2.AlbumArtSelectorFragment;
import app.core.ServiceConnections;
import app.event.CurrentTrackEvent;
import app.nav.screens.AlbumListScreen;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * The library's album row lists the scanned albums (their names readable on the grid), and an album opens its tracks; the album page's
 * play button queues the album, and a tapped row plays its track. A long press on an album in a grid shows the
 * album's menu, whose "select album art" opens the album art selector (also opened by a tap on the album page's cover). The rows show their lengths;
 * the page's floating button (play) shows its picture and covers no row, and the "Large artwork" layout shows the
 * album's track count and leaves the header buttons' actions to the toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the rows' texts are measured as drawn
public class AlbumBrowseTest {
    /** The title of the playing track, once the queue has [count] tracks and the track is [title]. */
    static String playing(int count, String title) throws Exception {
        CurrentTrackEvent e = null;
        for (int i = 0; i < 150; i++) {
            e = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
            if (e != null && e.currentTrack != null && e.currentTrack.getName().equals(title)
                    && ServiceTests.queue(ServiceConnections.getConnection().service).size() == count) break;
            LibraryFixture.idle(100);
        }
        return e == null || e.currentTrack == null ? null : e.currentTrack.getName();
    }

    @Test
    public void albumListOpensAnAlbumsTracks() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        List<String> albums = LibraryFixture.openLibraryView(a, AlbumListScreen.class, AlbumListFragment.class, "Alpha Album", "Beta Album");
        assertTrue(albums.toString(), albums.contains("Alpha Album") && albums.contains("Beta Album"));
        // The grid's names are drawn light on the dark theme.
        assertTrue(Integer.toHexString(LibraryFixture.drawnColor(a, "Alpha Album")), android.graphics.Color.luminance(LibraryFixture.drawnColor(a, "Alpha Album")) > 0.5f);

        List<String> details = LibraryFixture.tapRow(a, "Alpha Album", "1. First Song", "3. Third Song", "00:05");
        // Rows are numbered: "1. First Song", and show their length.
        assertTrue(details.toString(), details.contains("1. First Song") && details.contains("3. Third Song")
                && !details.toString().contains("Second Song") && details.contains("00:05"));

        // The header's play button queues the album; a tapped row plays its track.
        a.findViewById(R.id.mediaButtonPlay).performClick();
        assertEquals("First Song", playing(2, "First Song"));
        LibraryFixture.tapRow(a, "3. Third Song");
        assertEquals("Third Song", playing(2, "Third Song"));
        assertTrue(LibraryFixture.clearOfRows(a, a.findViewById(R.id.floating_action_button)));
        assertTrue(LibraryFixture.drawnWhole(a, "00:05"));
        // In the "Large artwork" layout the header shows the track count, and the toolbar has the header buttons' items.
        a.onBackPressed();
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof AlbumListFragment); i++) LibraryFixture.idle(100);
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("albumDetailsState_layoutStyle", 1).commit();
        assertTrue(LibraryFixture.tapRow(a, "Alpha Album", "2 tracks (00:10)").contains("2 tracks (00:10)"));
        assertFalse(a.findViewById(R.id.mediaButtonPlay).isShown());
        assertTrue(LibraryFixture.clearOfRows(a, a.findViewById(R.id.floating_action_button)));
        assertTrue(LibraryFixture.drawnWhole(a, "00:05"));

        // In a grid view mode a long press shows the row's menu as a list; its "select album art" opens the selector.
        a.onBackPressed();
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("albumListState_viewMode", 10).commit();
        LibraryFixture.idle(1500);
        LibraryFixture.row(a, "Alpha Album").performLongClick();
        LibraryFixture.idle(500);
        RecyclerView items = DialogListExtKt.getRecyclerView((MaterialDialog) ShadowDialog.getLatestDialog());
        items.measure(0, 0);
        items.layout(0, 0, 500, 2000);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (LibraryFixture.texts(items.getChildAt(i)).contains(a.getString(R.string.select_album_art))) items.getChildAt(i).performClick();
        }
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof AlbumArtSelectorFragment); i++) LibraryFixture.idle(100);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof AlbumArtSelectorFragment);
    }
}
