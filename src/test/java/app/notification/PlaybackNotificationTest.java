package app.notification;

import static org.junit.Assert.assertEquals;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.core.ServiceConnections;
import app.media3.MediaActions;
import app.smartplaylist.SmartPlaylist;
import app.scanner.LibraryScanTest;
import prirelor.gmmp.playback.service.MusicService;
import settings.AppPreferences;

/**
 * While a track plays the service shows a notification with it, whose buttons follow their settings, and its media
 * session takes pause.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackNotificationTest {
    @Test
    public void thePlayingTrackIsShownAndControlled() throws Exception {
        Context c = LibraryScanTest.startWithMusic(music -> {
            File f = new File(music, "song.mp3");
            LibraryScanTest.save(LibraryScanTest.mp3Tag(f, "Night Song", "The Singer", "Night Album", "Jazz"));
            LibraryScanTest.playable(f);
        }).getApplicationContext();
        MediaActions.dispatchArtworkAction(c, new SmartPlaylist(), 0);

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shown(nm) != null);
        Notification shown = shown(nm);
        assertEquals("The Singer", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The second button (Rewind) set to Toggle shuffle, stored as its settings page's list stores it (below
        // Android 13 only, so not reachable here): the shown notification's buttons are rebuilt with it.
        assertEquals("Rewind", String.valueOf(shown.actions[1].title));
        AppPreferences.preferences().edit().putInt("notificationSettings_buttonActions_1", 200).apply();
        await(() -> "Toggle shuffle".equals(String.valueOf(shown(nm).actions[1].title)));

        // The media session (lock screen, headsets, other apps) is the notification's, and pausing through it pauses.
        MusicService service = ServiceConnections.getConnection().service;
        assertEquals(service.getMediaSession().getSession().getSessionToken().getToken(),
                shown.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        // The notification may show the track while the service's thread is still starting it.
        await(() -> service.getPlayer().isPlaying());
        service.getMediaSession().onPause();
        await(() -> !service.getPlayer().isPlaying());
    }

    /** The notification that shows the track, if any. */
    static Notification shown(NotificationManager nm) {
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            if ("Night Song".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }
}
