package prirelor.gmmp.playback.service;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.event.CurrentTrackEvent;
import app.event.PlayItemsEvent;
import app.files.FileEntry;
import app.playback.PlaybackSettings;

/**
 * Test helper (a rule): the music service started as the program starts it, with a stand-in decoder;
 * files played as a list. The event bus and the database outlive a test, so the rule clears the sticky
 * events and the database instance first and destroys the service after.
 */
public final class PlayingService extends ExternalResource {
    private ServiceController<MusicService> controller;

    @Override
    protected void after() {
        if (controller != null) controller.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts the service (not its first start: the queue starts empty) and waits until its startup has run. */
    public MusicService start() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        // The program keeps its database in a static: a new test's device starts with none.
        prirelor.gmmp.data.database.GMDatabase.instance = null;
        // The device's decoder (a stand-in): every file plays for 200 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();
        service.getServiceState().initialQueue.setValue(PlaybackSettings.properties[1], true);
        service.onStartCommand(null, 0, 1);
        await(() -> EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class) != null);
        return service;
    }

    /** Plays the files as a new queue (the program's "play" of a file list) and waits until the first plays. */
    public static void play(MusicService service, File... files) throws Exception {
        List<FileEntry> entries = new ArrayList<>();
        for (File f : files) entries.add(new FileEntry(f, null));
        EventBus.getDefault().post(new PlayItemsEvent(0, entries));
        await(() -> service.getPlayer().isPlaying() && service.getPlayer().getCurrentSource() != null
                && files[0].getPath().equals(service.getPlayer().getCurrentSource().getPlayable().getPath()));
    }

    /**
     * Plays the file as the started program's queue, with the stand-in decoder (every file plays 200 s),
     * and waits until it is the current track.
     */
    public static void playFile(File f) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        EventBus.getDefault().post(new PlayItemsEvent(0, java.util.Collections.singletonList(new FileEntry(f, null))));
        await(() -> {
            CurrentTrackEvent current = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
            return current != null && current.currentTrack != null && f.getPath().equals(current.currentTrack.getPath());
        });
    }

    public static File audio(File dir, String name) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[4096]);
        }
        return f;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 15 s, as ServiceTests.await: a loaded machine runs the service's thread late.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The path of the source the player holds as next (null when none). */
    public static String nextPath(MusicService service) {
        app.cast2.AudioSource next = service.getPlayer().getNextSource();
        return next == null ? null : next.getPlayable().getPath();
    }
}
