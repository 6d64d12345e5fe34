/*
 * Defines what every supported lyrics app must offer: a store install, an installed check, and
 * opening a track by its tag, optionally at a playback position. It also holds a helper that
 * builds the app's menu label. checkInstalled refreshes the flag that isInstalled reports, so the
 * label reflects the most recent check.
 */
package lyrics;

import android.content.Context;
import android.content.res.Resources;

import core.AppContext;
import app.tags.AudioTag;
import app.support.KeyUtils;
import app.ui.base.PresenterActivity;
import prirelor.gmmp.R;

public interface LyricsApp {
    void openAtPosition(PresenterActivity activity, AudioTag tag, double position);

    void install(PresenterActivity activity);

    boolean isInstalled();

    void openTrack(PresenterActivity activity, AudioTag tag);

    boolean checkInstalled(Context context);

    String getName();

    final class LyricsAppLabels {
        public static String describe(LyricsApp app) {
            String s;
            // Uses the open string for an installed app and the download string otherwise. A
            // missing resources object or a null string leaves the prefix empty, and the app name
            // is still appended after a space.
            if (app.isInstalled()) {
                Resources resources = AppContext.resources;
                if (resources != null) {
                    s = resources.getString(R.string.lyrics_app_open);
                    if (s == null) {
                        s = "";
                    }
                } else {
                    s = "";
                }
            } else {
                Resources resources = AppContext.resources;
                if (resources != null) {
                    s = resources.getString(R.string.lyrics_app_download);
                    if (s == null) {
                        s = "";
                    }
                } else {
                    s = "";
                }
            }
            return KeyUtils.concat(s, " ", app.getName());
        }
    }
}
