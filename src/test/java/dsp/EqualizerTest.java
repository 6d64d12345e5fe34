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
 * Job 31: the service's equalizer installs the built-in presets (settings button), saves the bands and preamp as a
 * named preset, and keeps its state in eqstate.eq for the next start.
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

        EventBus.getDefault().post(new InstallDspPresetsEvent());
        await(() -> presets.list() != null && presets.list().length > 0);
        assertEquals(eq.getBandCount(), read(new File(presets, "Rock.eq")).bands.size());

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
