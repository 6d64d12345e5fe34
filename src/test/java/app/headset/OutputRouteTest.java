/*
 * Drives the playback service with system broadcasts: it starts the service, queues two tracks and
 * waits for SeekPosition to read 2, then sends a noisy-audio broadcast and waits for 1, and
 * finally sends a Bluetooth A2DP connected broadcast and waits for 2 again.
 */
package app.headset;

import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * Unplugging the headset (audio becoming noisy) pauses playback, and a Bluetooth headset that connects
 * afterwards resumes it (the default "smart resume" setting).
 */
@RunWith(RobolectricTestRunner.class)
public class OutputRouteTest {

    @Test
    public void noisyPausesAndBluetoothConnectResumes() throws Exception {
        ServiceTests.start();
        EventBus.getDefault().post(new PlayItemsEvent(0, ServiceTests.addTracks(2)));
        await(() -> SeekPosition.getPosition() == 2);
        Context app = RuntimeEnvironment.getApplication();

        // Sent through the application context, so a receiver registered by the started service
        // gets it; the await then polls until the value changes.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(() -> SeekPosition.getPosition() == 1);

        // The intent carries only EXTRA_STATE set to connected, with no device extra attached.
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        await(() -> SeekPosition.getPosition() == 2);
    }
}
