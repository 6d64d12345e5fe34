package app.smartplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import albumartist.AlbumArtistsTest;

import app.galnetix.GridFragment;
import app.media3.MediaActions;
import app.nav.screens.SmartListContainerScreen;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import app.scanner.LibraryScanTest;
import app.tags.AudioTag;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.ui.main.MainActivity;

/**
 * A smart playlist's rules are saved to its file, read back, and playing it (its row menu in the smart
 * playlist list) queues the matching tracks, and pinned to the library it is a tab that lists them; the editor
 * (its add-rule button shows its picture) makes a new one that the smart list shows and opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class SmartPlaylistTest {
    /** A short silent MP3 with the given tags, playable. */
    static void taggedMp3(File f, String title, String artist, int year) throws IOException {
        AudioTag tag = LibraryScanTest.mp3Tag(f, title, artist, title + " Album");
        tag.setYear(year);
        LibraryScanTest.save(tag);
        LibraryScanTest.playable(f);
    }

    /** The titles of the queued tracks in queue order, once the queue has any. */
    public static List<String> queued(Context c) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            names.clear();
            try (Cursor q = GMDatabase.getInstance(c).getOpenHelper().getReadableDatabase().query("SELECT track_name FROM queue_table JOIN tracks"
                    + " ON song_id = queue_track_id ORDER BY queue_position")) {
                while (q.moveToNext()) names.add(q.getString(0));
            }
            if (!names.isEmpty()) break;
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return names;
    }

    @Test
    public void savedRulesReadBackAndPlayTheMatchingTracks() throws Exception {
        Activity c = LibraryScanTest.startWithMusic(music -> {
            taggedMp3(new File(music, "1.mp3"), "Alpha", "Ann", 1999);
            taggedMp3(new File(music, "2.mp3"), "Beta", "Bob", 2005);
            taggedMp3(new File(music, "3.mp3"), "Gamma", "Ann", 2010);
        });

        // Artist contains "Ann" and year after 2000, in title order.
        SmartPlaylist smart = new SmartPlaylist("Recent Ann", 3, 0, 2, new ArrayList<>(Arrays.asList(
                new FieldRule(0, 2, "Ann", 0), new FieldRule(6, 2, "2000", 0))));
        smart.setAscending(true);
        File file = new File(MediaPaths.pathFor(StorageLocation.SMART), "Recent Ann.spl");
        assertTrue(smart.save(file));
        SmartPlaylist read = new SmartPlaylist();
        read.load(file);
        assertEquals("Recent Ann", read.name);
        assertEquals(smart.getRules(), read.getRules());
        // The smart playlist list's row menu plays it.
        LibraryFixture.openLibraryView(c, SmartListContainerScreen.class, GridFragment.class, "Recent Ann");
        LibraryFixture.choose(c, LibraryFixture.rowMenu(c, "Recent Ann"), R.id.selection_action_0);
        assertEquals(Arrays.asList("Gamma"), queued(c));
        // In the drawer style, its "Pin to top level" adds a library tab that lists its tracks.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("uiSettings_navigationMode", "DRAWER")
                .putString("viewSelectState_norroLix", "[{\"name\":\"Smart playlists\",\"viewTypeId\":9}]").commit();
        Activity d = Robolectric.buildActivity(MainActivity.class).setup().get();
        LibraryFixture.choose(d, LibraryFixture.rowMenu(d, "Recent Ann"), R.id.action_pin_top_level);
        ((TabLayout) d.findViewById(R.id.tabLayout)).getTabAt(1).select();
        List<String> pinned = new ArrayList<>();
        for (int i = 0; i < 100 && !pinned.contains("Gamma"); i++) { LibraryFixture.idle(100); pinned = LibraryFixture.texts(LibraryFixture.shown(d).getView()); }
        assertTrue(pinned.toString(), pinned.contains("Gamma") && !pinned.contains("Alpha"));

        // Any rule matching, in random order (order 0): every track matches one of them.
        read.setMatchAll(false);
        read.setOrder(0);
        read.save(file);
        SmartPlaylist any = new SmartPlaylist();
        any.load(file);
        MediaActions.dispatchArtworkAction(c, any, 0);
        for (int i = 0; i < 300 && queued(c).size() < 3; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta", "Gamma")), new HashSet<>(queued(c)));

        // "Late Ann" links "Ann" and adds year after 2004; a playlist of either links "Ann" and "Late Ann".
        File ann = new File(file.getParentFile(), "Ann.spl");
        assertTrue(new SmartPlaylist("Ann", 3, 0, 2, new ArrayList<>(Arrays.asList(new FieldRule(0, 2, "Ann", 0)))).save(ann));
        File late = new File(file.getParentFile(), "Late Ann.spl");
        assertTrue(new SmartPlaylist("Late Ann", 3, 0, 2, new ArrayList<>(Arrays.asList(
                new FieldRule(-1, 0, ann.getPath() + "|Ann", 0), new FieldRule(6, 2, "2004", 0)))).save(late));
        SmartPlaylist either = new SmartPlaylist("Either", 3, 0, 2, new ArrayList<>(Arrays.asList(
                new FieldRule(-1, 0, ann.getPath() + "|Ann", 0), new FieldRule(-1, 0, late.getPath() + "|Late Ann", 0))));
        either.setMatchAll(false);
        MediaActions.dispatchArtworkAction(c, either, 0);
        for (int i = 0; i < 300 && queued(c).size() != 2; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Gamma")), new HashSet<>(queued(c)));
    }

    /** Picks the entry of a dialog's spinner that reads [label]. */
    static void choose(View spinner, String label) {
        Spinner s = (Spinner) spinner;
        for (int i = 0; i < s.getCount(); i++) if (label.equals(s.getItemAtPosition(i))) s.setSelection(i);
        assertEquals(label, s.getSelectedItem());
    }

    /** The toolbar on screen whose menu holds [item]. */
    static Toolbar toolbarWith(View v, int item) {
        if (v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(item) != null && v.isShown()) return (Toolbar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Toolbar found = toolbarWith(((ViewGroup) v).getChildAt(i), item);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theEditorSavesANewRuleBasedPlaylistThatListsAndPlaysItsMatches() throws Exception {
        Activity a = LibraryScanTest.startWithSongs("Alpha|Ann|One", "Beta|Bob|Two", "Gamma|Ann|Three");
        AlbumArtistsTest.openLibraryRow(a, "Smart playlists", "Most played");
        // The smart list's "Add" opens the editor: a name, and the button adds a rule (artist contains "Ann").
        assertTrue(toolbarWith(a.getWindow().getDecorView(), R.id.menuSmartPlaylistAdd).getMenu()
                .performIdentifierAction(R.id.menuSmartPlaylistAdd, 0));
        LibraryFixture.idle(1500);
        View editor = LibraryFixture.shown(a).getView();
        assertTrue(((android.widget.ImageView) editor.findViewById(R.id.save_smartplaylist_fab)).getDrawable() != null);
        ((EditText) editor.findViewById(R.id.smartplaylist_name)).setText("Ann Songs");
        editor.findViewById(R.id.save_smartplaylist_fab).performClick();
        LibraryFixture.idle(500);
        MaterialDialog rule = (MaterialDialog) ShadowDialog.getLatestDialog();
        choose(rule.findViewById(R.id.smart_rule_field), "Artist");
        choose(rule.findViewById(R.id.smart_rule_operator), "contains");
        LibraryFixture.idle(100);
        ((EditText) rule.findViewById(R.id.smart_value_et)).setText("Ann");
        DialogActionExtKt.getActionButton(rule, WhichButton.POSITIVE).performClick();
        LibraryFixture.idle(500);
        List<String> rules = LibraryFixture.texts(editor.findViewById(R.id.parent));
        assertTrue(rules.toString(), rules.size() == 1 && rules.get(0).contains("Ann"));
        // Back saves it, and the list shows it.
        a.onBackPressed();
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof GridFragment && LibraryFixture.texts(a).contains("Ann Songs")); i++) {
            LibraryFixture.idle(100);
        }
        // Opened, it shows every matching track with its texts; a tap plays them.
        LibraryFixture.tapRow(a, "Ann Songs");
        List<String> rows = LibraryFixture.texts(LibraryFixture.shown(a).getView());
        for (int i = 0; i < 150 && !rows.containsAll(Arrays.asList("Alpha", "Gamma")); i++) {
            LibraryFixture.idle(100);
            rows = LibraryFixture.texts(LibraryFixture.shown(a).getView());
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Alpha", "Gamma")) && !rows.contains("Beta"));
        LibraryFixture.tapRow(a, "Gamma");
        List<String> playing = queued(a);
        assertTrue(playing.toString(), playing.get(0).equals("Gamma") && Arrays.asList("Alpha", "Gamma").containsAll(playing));
    }
}
