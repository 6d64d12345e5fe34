package dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.equalizer.presets.PresetFileIo;
import app.equalizer.presets.PresetSaver;
import app.storage.MediaPaths;
import app.core.ServiceConnections;
import app.storage.StorageLocation;
import events.InstallDspPresetsEvent;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.ui.equalizer.view.EqualizerBandView;

/**
 * The service's equalizer installs the built-in presets (at first start and by the settings button), saves
 * the bands and preamp as a named preset, and keeps its state in eqstate.eq for the next start; the bottom
 * navigation's effects tab shows that equalizer, switches it on from its toolbar menu, sets a band from its bar,
 * and creates, overwrites and deletes a preset from the menu; its switch still sets the bars after the effects page
 * or another tab has shown, and back from another tab each bar stands at its own band's level.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /** The preset in f, once the service's thread has written it whole. */
    static PresetFileIo read(File f) throws Exception {
        PresetFileIo io = new PresetFileIo();
        for (int i = 0; ; i++) {
            try {
                io.read(f);
                return io;
            } catch (IOException | RuntimeException partlyWritten) {
                if (i == 750) throw partlyWritten;
                Thread.sleep(20);
            }
        }
    }

    /** The views of one type under v, in layout order. */
    public static <T> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    @Test
    public void presetsInstallSaveAndStatePersists() throws Exception {
        Activity a = Launcher.start();
        MusicService s = ServiceConnections.getConnection().service;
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

        // The effects tab opens on the equalizer page, which shows the service's preamp and bands.
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_effects);
        ShadowLooper.idleMainLooper();
        List<Double> gains = new ArrayList<>();
        for (EqualizerBandView band : views(a.getWindow().getDecorView(), EqualizerBandView.class, new ArrayList<>())) gains.add(band.getGain());
        assertEquals(eq.getBandCount() + 1, gains.size());
        assertEquals(-3.0, gains.get(0), 0.01);
        assertEquals(6.0, gains.get(1), 0.01);

        // The tab's toolbar menu: the equalizer switch, the presets and help.
        Menu menu = toolbar(a).getMenu();
        for (int id : new int[] {R.id.equalizerToggle, R.id.menuPresetSave, R.id.menuPresetDelete, R.id.menuHelp}) assertNotNull(menu.findItem(id));
        // Switched on there, the bars (half-dB steps over the +-15 dB range) take the keys and set the band.
        assertFalse(bar(a, 1).isEnabled());
        menu.findItem(R.id.equalizerToggle).getActionView().performClick();
        await(() -> bar(a, 1).isEnabled());
        assertEquals(60, bar(a, 1).getMax());
        double up = 6.0 + bar(a, 1).getKeyProgressIncrement() / 2.0;
        bar(a, 1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        await(() -> eq.getBandLevel(0) == up);

        // Save preset > Overwrite stores the bands in the active preset, Save preset > Create makes a preset of the
        // name typed (which the preset list then shows and loads again), Delete preset removes it.
        File active = new File(presets, settings.AppPreferences.INSTANCE.getString("dspSettings_activePreset", "Flat") + ".eq");
        assertNotEquals(up, read(active).bands.get(0), 0.01);
        DialogActionExtKt.getActionButton(menuDialog(a, R.id.menuPresetSave), WhichButton.POSITIVE).performClick();
        await(() -> read(active).bands.get(0) == up);
        File created = new File(presets, "Created.eq");
        MaterialDialog ask = menuDialog(a, R.id.menuPresetSave);
        DialogActionExtKt.getActionButton(ask, WhichButton.NEGATIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(name).setText("Created");
        DialogActionExtKt.getActionButton(name, WhichButton.POSITIVE).performClick();
        await(created::exists);
        assertEquals(up, read(created).bands.get(0), 0.01);
        await(() -> "Created".equals(settings.AppPreferences.INSTANCE.getString("dspSettings_activePreset", null)));
        DialogActionExtKt.getActionButton(menuDialog(a, R.id.menuPresetDelete), WhichButton.POSITIVE).performClick();
        await(() -> !created.exists());

        // Back from the effects page (which pauses this one), the switch still sets the bars; so it does once the
        // effects tab shows again after the library tab, which shows this page again.
        ViewPager pager = a.findViewById(R.id.pager_tab_view_pager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        toolbar(a).getMenu().findItem(R.id.equalizerToggle).getActionView().performClick();
        await(() -> !bar(a, 1).isEnabled());
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        SeekBar before = bar(a, 1);
        nav.setSelectedItemId(R.id.tab_library);
        ShadowLooper.idleMainLooper();
        nav.setSelectedItemId(R.id.tab_effects);
        await(() -> { LibraryFixture.idle(100); return views(a.getWindow().getDecorView(), EqualizerBandView.class, new ArrayList<>()).size() > 1
                && bar(a, 1) != before && bar(a, 1).isShown(); });
        // Each bar stands at its own band's level (the preamp's first), as its label shows.
        await(() -> levels(eq).equals(barLevels(a)));
        toolbar(a).getMenu().findItem(R.id.equalizerToggle).getActionView().performClick();
        await(() -> bar(a, 1).isEnabled());
    }

    /** Where the equalizer's preamp and band levels stand on the page's bars (half-dB steps from -15 dB), in row order. */
    static List<Integer> levels(EqualizerBase eq) {
        List<Integer> steps = new ArrayList<>();
        steps.add((int) ((eq.getPreamp() + 15) * 2));
        for (int i = 0; i < eq.getBandCount(); i++) steps.add((int) ((eq.getBandLevel(i) + 15) * 2));
        return steps;
    }

    /** Where the equalizer page's bars stand. */
    static List<Integer> barLevels(Activity a) {
        List<Integer> steps = new ArrayList<>();
        for (EqualizerBandView band : views(a.getWindow().getDecorView(), EqualizerBandView.class, new ArrayList<>()))
            steps.add(((SeekBar) band.findViewById(R.id.eq_seek_bar)).getProgress());
        return steps;
    }

    /** The shown screen's toolbar. */
    public static Toolbar toolbar(Activity a) {
        for (Toolbar t : views(a.getWindow().getDecorView(), Toolbar.class, new ArrayList<>())) if (t.isShown() && t.getId() == R.id.toolbar) return t;
        throw new AssertionError("no toolbar");
    }

    /** The seek bar of the equalizer page's row i (0 is the preamp). */
    static SeekBar bar(Activity a, int i) {
        return views(a.getWindow().getDecorView(), EqualizerBandView.class, new ArrayList<>()).get(i).findViewById(R.id.eq_seek_bar);
    }

    /** Chooses the toolbar menu's item and returns the dialog it opens. */
    static MaterialDialog menuDialog(Activity a, int item) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(toolbar(a).getMenu().performIdentifierAction(item, 0));
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
