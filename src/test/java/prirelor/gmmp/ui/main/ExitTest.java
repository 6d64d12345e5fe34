/*
 * Checks that two entry points, the library menu's exit item and a broadcast of the EXIT command
 * action, both close the main screen and stop the music service. Each test starts the screen
 * through the launcher, triggers the exit, then reads the stop requests Robolectric recorded on
 * the application.
 */
package prirelor.gmmp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.ui.menu.HelpMenuTest;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;

/** "Exit" on the library screen, or another app's EXIT command, stops the music service and closes the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExitTest {

    @Test
    public void exitStopsTheServiceAndClosesTheScreen() throws Exception {
        Activity a = Launcher.start();
        assertTrue(HelpMenuTest.chooseLibraryMenuItem(a, R.id.exit_app));

        assertTrue("the main screen closes", a.isFinishing());
        // getNextStoppedService hands back the oldest recorded stop request, so this checks that
        // the music service was the first service stopped.
        Intent stopped = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MusicService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void theExitCommandShutsDownAsTheMenuDoes() throws Exception {
        Activity a = Launcher.start();
        a.sendBroadcast(new Intent("prirelor.gmmp.command.EXIT"));

        // The broadcast path polls until the screen is finishing, where the menu path asserts at
        // once.
        ServiceTests.await(a::isFinishing);
        Intent stopped = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MusicService.class.getName(), stopped.getComponent().getClassName());
    }
}
