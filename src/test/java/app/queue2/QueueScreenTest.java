package app.queue2;

import static org.junit.Assert.assertEquals;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.ServiceTests;

/** Job 27: the bottom navigation's queue tab opens the play queue screen, which lists a row per queued track with its title. */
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
        // Each row's text lines show its track's title.
        for (int i = 0; i < 3; i++) {
            assertEquals("T" + (i + 1), ((TextView) rows.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
    }
}
