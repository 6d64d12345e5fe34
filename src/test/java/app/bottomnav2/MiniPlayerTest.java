package app.bottomnav2;

import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.event.GenericEvent;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import app.media.Track2;
import prirelor.gmmp.playback.service.ServiceTests;

/** Job 26: the mini player under the bottom navigation shows the playing track and its play state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MiniPlayerTest {

    public static MainNavFragment host(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (f instanceof MainNavFragment) return (MainNavFragment) f;
        return null;
    }

    static String rowText(MainNavFragment nav) {
        StringBuilder b = new StringBuilder();
        for (TextView[] row : nav.getMiniPlayerMetadataView().metadataViews) for (TextView v : row) b.append(v.getText()).append('|');
        return b.toString();
    }

    static Object icon(MainNavFragment nav) {
        return nav.getMediaButtonPlayPause().getDrawable();
    }

    @Test
    public void showsThePlayingTrackAndPlayState() throws Exception {
        Activity a = ServiceTests.startActivity();
        List<Track2> t = ServiceTests.addTracks(2);
        EventBus.getDefault().post(new PlayItemsEvent(0, t));
        await(() -> SeekPosition.getPosition() == 2);
        MainNavFragment nav = host(a);
        await(() -> rowText(nav).contains("T1"));
        await(() -> icon(nav) == nav.getPauseDrawable());

        nav.getMediaButtonPlayPause().performClick();
        await(() -> SeekPosition.getPosition() == 1);
        await(() -> icon(nav) == nav.getPlayDrawable());
    }
}
