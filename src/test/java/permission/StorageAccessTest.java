/*
 * Checks the first start when all-files access is denied. The access is refused before launch, the
 * dialog the start shows is confirmed, and the test checks that this opens the system setting for
 * this package.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import prirelor.gmmp.Launcher;

/** Without all-files access the first start asks for it and opens the system's access setting for the program. */
@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {

    @Test
    public void withoutAccessTheStartAsksForItAndOpensTheSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets MODE_ERRORED for the program's own uid and package in the shadow's app-ops before
        // launch, so the start sees access as denied.
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Activity a = Launcher.start();
        // The latest dialog after start must be the access request, so no other dialog may open
        // later during start.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertNotNull("the program asks for access", asked);

        DialogActionExtKt.getActionButton((MaterialDialog) asked, WhichButton.POSITIVE).performClick();
        // Runs the work posted by the click, so the settings activity start is recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", sent.getAction());
        // The "package:" data points the setting at this program rather than the general list.
        assertEquals("package:" + app.getPackageName(), String.valueOf(sent.getData()));
    }
}
