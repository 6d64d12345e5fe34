package audio.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowLooper;

import app.cast2.AudioPlayerController;
import app.core.ServiceConnections;
import dsp.DspController;
import dsp.EqualizerTest;
import kotlin.jvm.JvmClassMappingKt;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.audioengine.DspManager;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.PlayingService;
import prirelor.gmmp.ui.effect.view.EffectEntryView;
import prirelor.gmmp.ui.effect.view.EffectLimiterEntryView;

/**
 * When the device offers bass boost, virtualizer and loudness effects, the service puts them
 * on the player's audio session, and the effect settings (as the effects screen stores them) switch
 * and set them; the balance goes to the engine's own DSP, the limiter switch to the engine's player,
 * and the limiter's attack and release set on the effects tab's screen to the engine's limiter. On that
 * screen each bar follows its effect's switch and each label its bar, and the toolbar's Help is the screen's; shown
 * again after another tab, the screen changes no effect.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEffectsTest {
    @Rule public PlayingService playing = new PlayingService();

    static void deviceOffers(UUID type, String name) {
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(), "", name, ""));
    }

    static <T extends EffectBase> T effect(DspController dsp, Class<T> type) {
        for (EffectBase e : dsp.getEffects()) if (type.isInstance(e)) return type.cast(e);
        return null;
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void limiterTimesSetOnTheEffectsTabReachTheEngine() throws Exception {
        Activity a = Launcher.start();
        MusicService service = ServiceConnections.getConnection().service;
        DspManager engine = ((DspController) service.getComponents().get(JvmClassMappingKt.getKotlinClass(DspController.class))).getState().dspManager;
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_effects);
        ShadowLooper.idleMainLooper();
        ((ViewPager) a.findViewById(R.id.pager_tab_view_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // The toolbar menu is the effects page's: its Help opens the effects help.
        Menu menu = EqualizerTest.toolbar(a).getMenu();
        assertNull(menu.findItem(R.id.equalizerToggle));
        assertTrue(menu.performIdentifierAction(R.id.menuHelp, 0));
        Intent help = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(help), help != null && help.getDataString().contains("help-effects"));

        // Bass boost's bar follows its switch; moved, it sets the strength (steps of 10) and its label follows.
        EffectEntryView bass = null;
        for (EffectEntryView e : EqualizerTest.views(a.getWindow().getDecorView(), EffectEntryView.class, new ArrayList<>()))
            if ("Bass boost".equals(((TextView) e.findViewById(R.id.effect_switch)).getText().toString())) bass = e;
        SeekBar bar = bass.findViewById(R.id.effect_seekbar);
        assertFalse(bar.isEnabled());
        bass.findViewById(R.id.effect_switch).performClick();
        await(bar::isEnabled);
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int steps = bar.getProgress();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(a);
        await(() -> steps > 0 && settings.getBoolean("dspSettings_bassBoostEnabled", false) && settings.getInt("dspSettings_bassBoostStrength", 0) == steps * 10);
        assertEquals(a.getString(R.string.metadata_progress, steps), ((TextView) bass.findViewById(R.id.effect_text)).getText().toString());

        EffectLimiterEntryView limiter = find(a.getWindow().getDecorView(), EffectLimiterEntryView.class);
        Field attack = DspManager.class.getDeclaredField("m_AttackMS");
        Field release = DspManager.class.getDeclaredField("m_ReleaseMS");
        attack.setAccessible(true);
        release.setAccessible(true);
        // Release steps of 10 ms from 200, attack steps of 5 ms from 0; each reaches the engine by itself.
        ((SeekBar) limiter.findViewById(R.id.continuous_release_seekbar)).setProgress(50);
        await(() -> release.getInt(engine) == 700);
        ((SeekBar) limiter.findViewById(R.id.continuous_attack_seekbar)).setProgress(4);
        await(() -> attack.getInt(engine) == 20 && release.getInt(engine) == 700);
        assertEquals(a.getString(R.string.pref_mirror_milliseconds, 20), ((TextView) limiter.findViewById(R.id.continuous_attack_text)).getText().toString());
        assertEquals(a.getString(R.string.pref_mirror_milliseconds, 700), ((TextView) limiter.findViewById(R.id.continuous_release_text)).getText().toString());

        // Switched off, the limiter shows again with its bars off.
        limiter.findViewById(R.id.limiter_switch).performClick();
        await(() -> !settings.getBoolean("dspSettings_limiterEnabled", true));

        // Back on the effects tab after the library tab, the effects page shows again and no effect has changed.
        Map<String, Object> stored = effects(settings);
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav);
        nav.setSelectedItemId(R.id.tab_library);
        ShadowLooper.idleMainLooper();
        nav.setSelectedItemId(R.id.tab_effects);
        await(() -> {
            LibraryFixture.idle(100);
            EffectLimiterEntryView shown = find(a.getWindow().getDecorView(), EffectLimiterEntryView.class);
            return shown != null && shown != limiter && shown.isShown();
        });
        assertEquals(stored, effects(settings));
        EffectLimiterEntryView shown = find(a.getWindow().getDecorView(), EffectLimiterEntryView.class);
        assertFalse(shown.findViewById(R.id.continuous_attack_seekbar).isEnabled() || shown.findViewById(R.id.continuous_release_seekbar).isEnabled());
    }

    /** The stored settings of the effects page. */
    static Map<String, Object> effects(SharedPreferences settings) {
        Map<String, Object> found = new TreeMap<>();
        for (Map.Entry<String, ?> e : settings.getAll().entrySet())
            if (e.getKey().matches("dspSettings_.*|player_(tempo.*|forceMono|autoPitchCorrection)")) found.put(e.getKey(), e.getValue());
        return found;
    }

    @Test
    public void settingsDriveTheDeviceEffects() throws Exception {
        deviceOffers(AudioEffect.EFFECT_TYPE_BASS_BOOST, "Bass Boost");
        deviceOffers(AudioEffect.EFFECT_TYPE_VIRTUALIZER, "Virtualizer");
        deviceOffers(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER, "Loudness Enhancer");
        MusicService service = playing.start();
        DspController dsp = (DspController) service.getComponents().get(JvmClassMappingKt.getKotlinClass(DspController.class));
        await(() -> dsp.getEffects().size() == 3);
        BassBoost bass = effect(dsp, BassBoostEffect.class).bassBoost;
        Virtualizer virtualizer = effect(dsp, VirtualizerEffect.class).virtualizer;
        LoudnessEnhancer loudness = effect(dsp, LoudnessEffect.class).loudnessEnhancer;
        // On the player's audio session.
        assertEquals(service.getPlayer().getState().currentIndex, dsp.getSessionId());
        assertFalse(bass.getEnabled());

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        settings.edit().putBoolean("dspSettings_bassBoostEnabled", true).putInt("dspSettings_bassBoostStrength", 600)
                .putBoolean("dspSettings_virtualizerEnabled", true).putInt("dspSettings_virtualizerStrength", 300)
                .putBoolean("dspSettings_loudnessEnabled", true).putInt("dspSettings_loudnessGain", 800).commit();
        // Each setting reaches its effect by itself: the strengths may come after the switches.
        await(() -> bass.getEnabled() && virtualizer.getEnabled() && loudness.getEnabled() && bass.getRoundedStrength() == 600
                && virtualizer.getRoundedStrength() == 300 && Math.abs(loudness.getTargetGain() - 800f) <= 0.5f);
        assertEquals(600, bass.getRoundedStrength());
        assertEquals(300, virtualizer.getRoundedStrength());
        assertEquals(800f, loudness.getTargetGain(), 0.5f);

        settings.edit().putBoolean("dspSettings_bassBoostEnabled", false).commit();
        await(() -> !bass.getEnabled());
        assertTrue(virtualizer.getEnabled());

        // Balance goes to the engine's DSP while its switch is on.
        settings.edit().putFloat("dspSettings_balance", 0.5f).commit();
        await(() -> dsp.getState().dspManager.getBalance() == 0.5);
        settings.edit().putBoolean("dspSettings_balanceEnabled", false).commit();
        await(() -> dsp.getState().dspManager.getBalance() == 0.0);

        // The limiter switch reaches the engine's player.
        AudioPlayer player = ((AudioPlayerController) service.getPlayer().currentEngine()).getAudioPlayer();
        Field limiter = AudioPlayer.class.getDeclaredField("m_LimiterEnabled");
        limiter.setAccessible(true);
        assertTrue(limiter.getBoolean(player));
        settings.edit().putBoolean("dspSettings_limiterEnabled", false).commit();
        await(() -> !limiter.getBoolean(player));
    }
}
