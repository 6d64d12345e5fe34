package app.gallery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.ViewModelProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.ServiceConnections;
import app.event.CurrentTrackEvent;
import app.media.Track2;
import app.nav.screens.TrackListScreen;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * Browse all tracks. The library screen's track row opens the list of every scanned track,
 * each row showing its title and artist; tapping a row queues the list and plays from its track.
 * The list shows one column in its list layout; its sort menu orders it (by title, descending) and its
 * view-mode menu offers the layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackBrowseTest {
    @Test
    public void libraryRowOpensEveryScannedTrack() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        List<String> rows = LibraryFixture.openLibraryView(a, TrackListScreen.class, TrackListFragment.class,
                "First Song", "Second Song", "Third Song", "Alpha Band", "Beta Band");
        for (String[] t : LibraryFixture.TRACKS) assertTrue(rows.toString(), rows.contains(t[0]) && rows.contains(t[1]));
        assertEquals(1, LibraryFixture.columns(a)); // the list layout: one column
        // The list's row actions are registered by its "enqueue all on selection" setting's observer; that
        // setting is on by default, so a tap queues the whole shown list and plays from the tapped row.
        List<Long> shown = new ArrayList<>();
        TrackListState state = new ViewModelProvider((TrackListFragment) LibraryFixture.shown(a))
                .get(TrackListViewModel.ViewModelFactory.class).presenter.getState();
        for (Track2 t : state.getPlaylists()) shown.add(t.id);
        LibraryFixture.tapRow(a, "Second Song");
        MusicService service = ServiceConnections.getConnection().service;
        CurrentTrackEvent playing = null;
        for (int i = 0; i < 150 && ((playing = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class)) == null
                || !ServiceTests.queue(service).equals(shown)); i++) LibraryFixture.idle(100);
        assertEquals(shown, ServiceTests.queue(service));
        assertEquals("Second Song", playing == null ? null : playing.currentTrack.getName());

        assertTrue(LibraryFixture.tapMenuItem(a, R.id.sort_mode_3) && LibraryFixture.tapMenuItem(a, R.id.menu_descending));
        for (int i = 0; i < 150 && (rows = LibraryFixture.texts(a)).indexOf("First Song") < rows.indexOf("Third Song"); i++) LibraryFixture.idle(100);
        assertTrue(rows.toString(), rows.indexOf("Third Song") < rows.indexOf("Second Song") && rows.indexOf("Second Song") < rows.indexOf("First Song"));
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.library_ui_view_mode_main_lyrics_big)); // "Layout 2"
        assertEquals(2, (int) state.getViewModeState().getViewMode().getValue());
    }
}
