/*
 * Checks that Robolectric boots the manifest's application class and that its onCreate has filled
 * the static context holders that other code reads.
 */
package prirelor.gmmp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.storage.MediaPaths;
import core.AppContext;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    @Test
    public void bootsTheManifestApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GMMPApplication);
        // GMMPApplication.onCreate set the context holders that the code reads without a context.
        assertSame(RuntimeEnvironment.getApplication(), AppContext.context);
        assertNotNull(AppContext.resources);
        assertSame(RuntimeEnvironment.getApplication(), MediaPaths.appContext);
    }
}
