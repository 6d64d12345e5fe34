/*
 * Drives a started music service only through broadcast intents and checks what follows: the queue
 * after each file command, the SeekPosition value after the play and pause commands, and the
 * sticky CurrentTrackEvent after next. Each send is followed by an await that polls until the
 * expected state appears, so the test does not assume a command has been handled by the time
 * sendBroadcast returns.
 */
package app.broadcast;

import static org.junit.Assert.assertEquals;
import static prirelor.gmmp.playback.service.ServiceTests.await;
import static prirelor.gmmp.playback.service.ServiceTests.queue;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.event.CurrentTrackEvent;
import app.event.SeekPosition;
import app.media.Track2;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;

/** Other apps drive playback with prirelor.gmmp.command.* broadcasts (files to the queue, a random queued track, play, pause, next). */
@RunWith(RobolectricTestRunner.class)
public class CommandBroadcastTest {

    /**
     * Builds the action by appending the command to the fixed prefix, so "PAUSE" becomes
     * prirelor.gmmp.command.PAUSE; the filename extra is added only when a name is given.
     */
    static void send(String command, String filename) {
        Context app = RuntimeEnvironment.getApplication();
        Intent i = new Intent("prirelor.gmmp.command." + command);
        if (filename != null) i.putExtra("filename", filename);
        app.sendBroadcast(i);
    }

    @Test
    public void fileCommandsQueueAndPlaybackCommandsControl() throws Exception {
        MusicService s = ServiceTests.start();
        List<Track2> t = ServiceTests.addTracks(2);
        send("ENQUEUE_FILE", t.get(0).filePath);
        await(() -> queue(s).size() == 1);
        // A random track of a queue of one is that track.
        send("RANDOM_TRACK_FROM_QUEUE", null);
        await(() -> SeekPosition.getPosition() == 2);
        send("PAUSE", null);
        await(() -> SeekPosition.getPosition() == 1);
        send("ENQUEUE_FILE", t.get(1).filePath);
        await(() -> queue(s).size() == 2);
        // The queue keeps the order of the sends: the first enqueued track's id comes first.
        assertEquals(Arrays.asList(t.get(0).id, t.get(1).id), queue(s));

        send("PLAY", null);
        await(() -> SeekPosition.getPosition() == 2);
        send("PAUSE", null);
        await(() -> SeekPosition.getPosition() == 1);
        send("NEXT", null);
        // NEXT is checked through the sticky event's current track id, which must become the
        // second file's id.
        await(() -> EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class).currentTrack.id == t.get(1).id);
    }
}
