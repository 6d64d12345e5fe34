package app.queue2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import app.preferences.ViewModeTables;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.core.ServiceConnections;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import app.player.ui.QueueAdapter;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;
import queue.QueueTrackViewHolder;
import settings.AppPreferences;

/**
 * The bottom navigation's queue tab opens the play queue screen (no blank button on it), which lists a row per queued track in the
 * metadata lines chosen for the queue (its "select metadata" page stores them as format text); tapping a row plays
 * that entry; the current row is drawn with the current row's lines and the mark follows the playing track; a row's
 * menu removes its entry; the toolbar removes duplicates and sets the end-of-queue mode; a row dragged by its handle
 * moves its entry. The header shows the position, the count and the times of the playing track and of the queue;
 * in each layout the playing row shows its lines in the accent colour and the times show whole. With nothing queued, the header
 * reads position 0 of 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QueueScreenTest {

    static QueueDialogFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof QueueDialogFragment && f.isResumed()) return (QueueDialogFragment) f;
            QueueDialogFragment inner = find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void queueTabListsTheQueue() throws Exception {
        Activity a = ServiceTests.startActivity();
        // Opened with nothing queued, the header shows no position.
        BottomNavigationView tabs = a.findViewById(R.id.bottom_nav);
        tabs.setSelectedItemId(R.id.tab_queue);
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        await(() -> find(fm) != null && "0 / 0  00:00 / 00:00".equals(String.valueOf(find(fm).getToolbar().getSubtitle())));
        List<app.media.Track2> added = ServiceTests.addTracks(4);
        // Lengths of 60, 61, 62 and 63 s (the library keeps seconds); queued as T1, T4, T2, T3.
        GMDatabase.instance.getOpenHelper().getWritableDatabase().execSQL("UPDATE tracks SET track_duration = 59 + track_no");
        EventBus.getDefault().post(new PlayItemsEvent(0, Arrays.asList(added.get(0), added.get(3), added.get(1), added.get(2))));
        await(() -> SeekPosition.getPosition() == 2);

        await(() -> find(fm).getRecyclerView().getAdapter().getItemCount() == 4);
        // The header shows the position, the count, the playing track's time and the queue's.
        await(() -> "1 / 4  01:00 / 04:06".equals(String.valueOf(find(fm).getToolbar().getSubtitle())));
        // Lines chosen on the queue's own "select metadata" page show on return: each row's place in the queue, its track.
        chooseLines(a, fm, 1, "%ps%. %tr%\n%ar% - %al%");
        RecyclerView rows = find(fm).getRecyclerView();
        await(() -> shows(rows, 3, "4. T3", "Artist - Album"));
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList((i + 1) + ". T" + "1423".charAt(i), "Artist - Album"), LibraryFixture.texts(rows.getChildAt(i)));
        }
        // The second row's menu removes its entry; the rows below it move up a place.
        removeRow(rows, 1);
        await(() -> "1 / 3  01:00 / 03:03".equals(String.valueOf(find(fm).getToolbar().getSubtitle())));
        await(() -> shows(rows, 2, "3. T3", "Artist - Album"));
        assertEquals(3, rows.getChildCount());
        // The screen's bar shows no blank button (its presenter binds none; the mini player below plays and pauses).
        for (int id : new int[] {R.id.miniPlayerButton1, R.id.media_button_play_pause, R.id.miniPlayerButton3}) {
            android.widget.ImageView button = find(fm).requireView().findViewById(id);
            assertTrue(!button.isShown() || button.getDrawable() != null);
        }
        // Each row shows its place and its track in the chosen lines.
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList((i + 1) + ". T" + (i + 1), "Artist - Album"), LibraryFixture.texts(rows.getChildAt(i)));
        }
        // The current row (queue position 1, row 0) is marked: it is drawn with the current row's lines (view type 1).
        QueueAdapter adapter = (QueueAdapter) rows.getAdapter();
        await(() -> adapter.getSelectedPosition() == 0);
        rows.layout(0, 0, 1080, 1920);
        assertSame(adapter.getItems().get(1), ((QueueTrackViewHolder) rows.getChildViewHolder(rows.getChildAt(0))).model);
        assertSame(adapter.getItems().get(0), ((QueueTrackViewHolder) rows.getChildViewHolder(rows.getChildAt(1))).model);
        // A tap on the second row plays that entry: the service moves from the first to the second (1-based).
        MusicService service = ServiceConnections.getConnection().service;
        assertEquals(1, service.getQueueManager().getPosition());
        rows.getChildAt(1).performClick();
        await(() -> service.getQueueManager().getPosition() == 2);
        // The mark follows the playing track.
        await(() -> adapter.getSelectedPosition() == 1);
        await(() -> "2 / 3  01:01 / 03:03".equals(String.valueOf(find(fm).getToolbar().getSubtitle())));
        List<Long> ids = ServiceTests.queue(service);

        // The third row's menu removes its entry.
        removeRow(rows, 2);
        await(() -> ServiceTests.queue(service).equals(ids.subList(0, 2)));
        await(() -> "2 / 2  01:01 / 02:01".equals(String.valueOf(find(fm).getToolbar().getSubtitle())));

        // The toolbar's "Remove duplicates" (listed once, beside the end-of-queue modes by name) removes a track queued twice.
        Menu options = find(fm).getToolbar().getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) titles.add(String.valueOf(options.getItem(i).getTitle()));
        assertEquals(titles.toString(), 1, Collections.frequency(titles, "Remove duplicates"));
        assertTrue(titles.toString(), titles.contains("Play the whole library") && !titles.contains("Mode 2"));
        EventBus.getDefault().post(new PlayItemsEvent(2, added.subList(0, 1)));
        await(() -> ServiceTests.queue(service).size() == 3);
        assertTrue(options.performIdentifierAction(R.id.action_remove_duplicates, 0));
        await(() -> ServiceTests.queue(service).equals(ids.subList(0, 2)));

        // In the layout with drag handles (chosen in the toolbar), the first row dragged by its handle below the second
        // moves its entry there.
        assertTrue(options.performIdentifierAction(R.id.mode_all_finglish, 0));
        await(() -> ViewModeTables.isModeThree(adapter.viewMode));
        LibraryFixture.idle(300);
        LibraryFixture.dragFirstBelowSecond(rows);
        await(() -> ServiceTests.queue(service).equals(Arrays.asList(ids.get(1), ids.get(0))));
        await(() -> "1 / 2  01:01 / 02:01".equals(String.valueOf(find(fm).getToolbar().getSubtitle())));

        // The toolbar's end-of-queue items set what happens at the end of the queue.
        assertTrue(options.performIdentifierAction(R.id.queue_mode_11, 0));
        await(() -> service.getEndOfQueueMode() == 11);

        // Back in the default lines (title and time, artist), the queue tab shown again, the playing row shows them
        // in the accent colour, a mark the other row lacks, and each time whole, in each of the toolbar's layouts.
        AppPreferences.getSharedPreferences().edit().putString("queueState_metadataModel", "").commit();
        tabs.setSelectedItemId(R.id.tab_library);
        LibraryFixture.idle(300);
        tabs.setSelectedItemId(R.id.tab_queue);
        await(() -> find(fm) != null && find(fm).getRecyclerView() != rows);
        RecyclerView shown = find(fm).getRecyclerView();
        Menu layouts = find(fm).getToolbar().getMenu();
        for (int layout = 0; layout < 8; layout++) {
            assertEquals("Layout " + (layout + 1), String.valueOf(layouts.getItem(layout).getTitle()));
            assertTrue(layouts.performIdentifierAction(layouts.getItem(layout).getItemId(), 0));
            LibraryFixture.idle(500);
            shown.measure(0, 0);
            shown.layout(0, 0, 720, 4000);
            for (int i = 0; i < 2; i++) {
                View row = shown.getChildAt(i);
                assertEquals(Arrays.asList("T" + (2 - i), "01:0" + (1 - i), "Artist"), LibraryFixture.texts(row));
                TextView title = row.findViewById(R.id.metadata_row_text_1), time = row.findViewById(R.id.metadata_row_text_2);
                assertEquals("Layout " + (layout + 1), i == 0 ? ACCENT : Color.WHITE, color(title));
                assertEquals(0, time.getLayout().getEllipsisCount(0));
            }
        }
        // Lines chosen there again (title, time) show on return too.
        chooseLines(a, fm, 2, "%tr%\n%du%");
        RecyclerView chosen = find(fm).getRecyclerView();
        await(() -> shows(chosen, 0, "T2", "01:01") && shows(chosen, 1, "T1", "01:00"));
    }

    /**
     * Picks the model [model] on the queue toolbar's "select metadata" page, for portrait, as taps do (the setting
     * becomes [stored]), and goes back to the queue.
     */
    static void chooseLines(Activity a, FragmentManager fm, int model, String stored) throws Exception {
        assertTrue(find(fm).getToolbar().getMenu().performIdentifierAction(R.id.action_metadata_model, 0));
        RecyclerView[] models = new RecyclerView[1];
        await(() -> (models[0] = a.findViewById(R.id.media_entries)) != null && models[0].getChildCount() >= 3);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        models[0].getChildAt(model).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && DialogListExtKt.getRecyclerView((MaterialDialog) ShadowDialog.getLatestDialog()).getChildCount() > 0);
        DialogListExtKt.getRecyclerView((MaterialDialog) ShadowDialog.getLatestDialog()).getChildAt(0).performClick(); // portrait
        await(() -> stored.equals(AppPreferences.getSharedPreferences().getString("queueState_metadataModel", null)));
        a.onBackPressed();
        await(() -> find(fm) != null);
    }

    /** Removes the entry of row [row] of [rows] through the row's menu. */
    static void removeRow(RecyclerView rows, int row) throws Exception {
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(row).findViewById(R.id.list_item_view_1).performClick();
        await(() -> ShadowPopupMenu.getLatestPopupMenu() != before);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_queue_remove));
    }

    /** Whether row [row] of [rows], laid out, shows [lines]. */
    static boolean shows(RecyclerView rows, int row, String... lines) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.getChildCount() > row && LibraryFixture.texts(rows.getChildAt(row)).equals(Arrays.asList(lines));
    }

    /** The default accent colour (a pink that reads on the dark theme). */
    static final int ACCENT = 0xFFFF4081;

    /** The colour the text of [v] is drawn in (its markup's colour span). */
    static int color(TextView v) {
        Spanned text = (Spanned) v.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }
}
