package dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.equalizer.presets.PresetFileIo;
import app.equalizer.presets.PresetSaver;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import events.InstallDspPresetsEvent;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * Job 31: the service's equalizer installs the built-in presets (at first start and by the settings button), saves
 * the bands and preamp as a named preset, and keeps its state in eqstate.eq for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    static PresetFileIo read(File f) throws Exception {
        PresetFileIo io = new PresetFileIo();
        io.read(f);
        return io;
    }

    @Test
    public void presetsInstallSaveAndStatePersists() throws Exception {
        MusicService s = ServiceTests.start();
        DspController dsp = (DspController) s.getComponents().get(kotlin.jvm.JvmClassMappingKt.getKotlinClass(DspController.class));
        EqualizerBase eq = dsp.getState().getEffect();
        File presets = new File(new PresetSaver(eq).getPresetDirectory());

        // A fresh start installs the built-in presets; the settings button installs them again.
        File rock = new File(presets, "Rock.eq");
        await(rock::exists);
        assertTrue(rock.delete());
        EventBus.getDefault().post(new InstallDspPresetsEvent());
        await(rock::exists);
        assertEquals(eq.getBandCount(), read(rock).bands.size());

        eq.setPreamp(-3.0);
        eq.setBand(0, 6.0);
        assertTrue(new PresetSaver(eq).savePreset("Mine"));
        PresetFileIo mine = read(new File(presets, "Mine.eq"));
        assertEquals(-3.0, mine.preamp, 0.01);
        assertEquals(6.0, mine.bands.get(0), 0.01);
        assertEquals(eq.getBandCount(), mine.bands.size());

        File state = new File(MediaPaths.pathFor(StorageLocation.EQ_PRESET), "eqstate.eq");
        await(() -> state.exists() && read(state).bands.get(0) == 6.0);
        assertEquals(-3.0, read(state).preamp, 0.01);
    }
}
