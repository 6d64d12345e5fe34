package prirelor.gmmp.core;

import android.content.Context;
import android.content.Intent;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.events.MediaControlEvent;

/**
 * Screens the playback service opens on request: the main screen (on a page), or its now playing
 * panel.
 */
public class ServiceActions {
    private ServiceActions() {
    }

    private static void startMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen on the page (a MediaControlEvent action: 0 now playing, 5..9 a
     * drawer page).
     */
    public static void start(Context context, int page) {
        MediaControlEvent.post(page, 0);
        startMain(context);
    }

    public static void startWithDefault(Context context, int page) {
        start(context, page);
    }

    /**
     * Opens the main screen where it was.
     */
    public static void open(Context context) {
        startMain(context);
    }

    /**
     * Opens the main screen on a library tab (1 artists, 2 albums, 3 genres).
     */
    public static void openAt(Context context, int tab) {
        MediaControlEvent.post(1, tab);
        startMain(context);
    }
}
