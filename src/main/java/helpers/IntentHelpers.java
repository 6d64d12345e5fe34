package helpers;

import android.content.Context;

/** Intents to other apps (see ConnectionHelpers). */
public final class IntentHelpers {
    public static void openUrl(Context context, String url) {
        ConnectionHelpers.openUrl(context, url);
    }

    private IntentHelpers() {
    }
}
