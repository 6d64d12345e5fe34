/*
 * Two Robolectric tests read the music stream level back from the system AudioManager. One drives
 * the volume dialog's seek bar and then its Cancel button. The other stores headset and speaker
 * levels in the default preferences, starts the PlayingService rule and broadcasts a headset plug.
 * Both use the static audio() helper.
 */
package app.player.volume;

import static org.junit.Assert.assertEquals;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.action.VolumeDialogOption;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.playback.service.PlayingService;

/**
 * The volume dialog sets the device's music volume as its bar moves and puts the old level back
 * on Cancel; plugging a headset restores the level last used with it.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeTest {
    /**
     * JUnit rule instance; only the headset test calls start() on it, and it does so before
     * sending the broadcast.
     */
    @Rule public PlayingService playing = new PlayingService();

    /**
     * Looks the AudioManager up from the Robolectric application on each call instead of caching
     * it in a field.
     */
    static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void dialogSetsTheVolumeAndCancelRestoresIt() throws Exception {
        // Worked numbers, with the 15 steps the other test's 3/15 shows: level 6 is 0.4 of the
        // range, which the bar must show as 400; progress 800 is 0.8, that is 12 steps.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        Activity activity = Launcher.start();
        new VolumeDialogOption(() -> activity).execute();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) DialogCustomViewExtKt.getCustomView(dialog);
        assertEquals(400, bar.getProgress());
        // Calls the listener directly with fromUser set to true, as a drag reports it, rather than
        // setting the bar's progress.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 800, true);
        assertEquals(12, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        DialogActionExtKt.getActionButton(dialog, WhichButton.NEGATIVE).performClick();
        // Runs pending main-looper work so anything the click posted has finished before the level
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void headsetPlugRestoresItsLastVolume() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting "on a new output: restore the last volume"; the headset was last used at 3/15.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("volumeModifier_mode", 2).putFloat("volumeModifier_headsetLastVolume", 0.2f).commit();
        // Speaker level 9 of 15 is the 0.6 expected below as the speaker's stored level; 0.2 of 15
        // is the 3 awaited after the plug.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        playing.start();
        // A state extra of 1 marks the headset as plugged in.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        await(() -> audio().getStreamVolume(AudioManager.STREAM_MUSIC) == 3);
        // The speaker's level was kept for when the headset goes.
        assertEquals(0.6f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("volumeModifier_speakerLastVolume", -1f), 0.001f);
    }
}
