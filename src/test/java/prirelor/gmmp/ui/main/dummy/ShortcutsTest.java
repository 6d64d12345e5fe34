/*
 * Reads the launcher activity's static shortcuts from the XML its manifest links, builds an intent
 * for each, and launches each intent on the shortcut screen, which must finish at once. The
 * shuffle shortcut must fill the queue with both scanned songs and start playback. After a command
 * stops playback, the play shortcut must start it again.
 */
package prirelor.gmmp.ui.main.dummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xmlpull.v1.XmlPullParser;

import app.core.ServiceConnections;
import app.scanner.LibraryScanTest;
import event.PlaybackCommands;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.PlayingService;
import prirelor.gmmp.ui.main.MainActivity;

/**
 * The launcher's shortcuts, as the manifest defines them for the launcher activity, start the shortcut
 * screen with their command: "shuffle" shuffles the whole library into the queue and plays it, "play" resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    /**
     * Namespace of the android: attributes read from the shortcuts XML.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** The intents of the launcher activity's static shortcuts, by shortcut id, read as a launcher reads them. */
    static Map<String, Intent> shortcuts(Activity a) throws Exception {
        // The activity's meta-data entry holds the resource id of the shortcuts XML, the same link
        // a launcher follows.
        int xml = a.getPackageManager().getActivityInfo(new ComponentName(a, MainActivity.class), PackageManager.GET_META_DATA)
                .metaData.getInt("android.app.shortcuts");
        // Insertion order follows the document, which the "[shuffle, play]" check depends on.
        Map<String, Intent> out = new LinkedHashMap<>();
        XmlResourceParser p = a.getResources().getXml(xml);
        // Holds the id of the shortcut tag last opened, so its nested intent and extra tags are
        // filed under it; an extra is added to the intent already stored before it.
        String id = null;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e != XmlPullParser.START_TAG) continue;
            if (p.getName().equals("shortcut")) id = p.getAttributeValue(ANDROID, "shortcutId");
            if (p.getName().equals("intent")) out.put(id, new Intent(p.getAttributeValue(ANDROID, "action")).setClassName(
                    p.getAttributeValue(ANDROID, "targetPackage"), p.getAttributeValue(ANDROID, "targetClass")));
            if (p.getName().equals("extra")) out.get(id).putExtra(p.getAttributeValue(ANDROID, "name"), p.getAttributeValue(ANDROID, "value"));
        }
        return out;
    }

    static void launch(Intent shortcut) {
        Activity screen = Robolectric.buildActivity(ShortcutsActivity.class, shortcut).setup().get();
        assertTrue("the shortcut screen shows nothing and closes", screen.isFinishing());
    }

    @Test
    public void theShortcutsShuffleTheLibraryAndResume() throws Exception {
        Activity main = LibraryScanTest.startWithSongs("Blue Moon|Singer|Songs", "Red Sky|Singer|Songs");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        Map<String, Intent> shortcuts = shortcuts(main);
        assertEquals("[shuffle, play]", shortcuts.keySet().toString());

        launch(shortcuts.get("shuffle"));
        String queue = "";
        // Polls up to 150 times, 100 ms apart; an empty result still splits into one element, so
        // the loop runs until two track names come back.
        for (int i = 0; i < 150 && queue.split("\n").length < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            queue = LibraryScanTest.query(main, "SELECT track_name FROM queue_table JOIN tracks ON queue_track_id = song_id ORDER BY track_name");
        }
        // The query orders by name, so the shuffled order of the queue does not matter here.
        assertEquals("Blue Moon\nRed Sky\n", queue);
        MusicService service = ServiceConnections.getConnection().service;
        PlayingService.await(() -> service.getPlayer().isPlaying());

        // Playback has to stop before the play shortcut is launched, so that the shortcut is what
        // restarts it.
        PlaybackCommands.sendCommand(2);
        PlayingService.await(() -> !service.getPlayer().isPlaying());
        launch(shortcuts.get("play"));
        PlayingService.await(() -> service.getPlayer().isPlaying());
    }
}
