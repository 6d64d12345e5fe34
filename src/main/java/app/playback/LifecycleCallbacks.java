/*
 * Four lifecycle callbacks, each given the Context they run in.
 */
package app.playback;

import android.content.Context;

public interface LifecycleCallbacks {
    void onCreate(Context context);

    void onDestroy(Context context);

    void onStart(Context context);

    void onStop(Context context);
}
