package app.queue2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.core.ServiceConnections;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import app.player.ui.QueueAdapter;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;
import queue.QueueTrackViewHolder;
import settings.AppPreferences;

/**
 * Job 27: the bottom navigation's queue tab opens the play queue screen, which lists a row per queued track in the
 * metadata lines chosen for the queue (its "select metadata" page stores them as format text); tapping a row plays
 * that entry; the current row is drawn with the current row's lines.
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
        AppPreferences.getSharedPreferences().edit().putString("queueState_metadataModel", "%tn%. %tr%\n%ar% - %al%").commit();
        EventBus.getDefault().post(new PlayItemsEvent(0, ServiceTests.addTracks(3)));
        await(() -> SeekPosition.getPosition() == 2);

        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_queue);
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        await(() -> find(fm) != null);
        RecyclerView rows = find(fm).getRecyclerView();
        await(() -> rows.getAdapter().getItemCount() == 3);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(3, rows.getChildCount());
        // Each row shows its track in the chosen lines.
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
    }
}
