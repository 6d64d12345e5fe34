/*
 * Handles a pick from the lyrics provider dialog. It asks DialogFactory to request lyrics from the
 * chosen provider for the given AudioTag, then saves the picked position in preferences. Failures
 * are logged and swallowed.
 */
package app.actions;

import app.util3.DebugLog;
import settings.AppPreferences;
import app.tags.AudioTag;
import app.ui.base.PresenterActivity;
import lyrics.LyricsApp;

import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public final class LyricProviderSelectCallback implements Function3 {
    public final PresenterActivity host;
    public final AudioTag callback;
    public final List providers;

    public LyricProviderSelectCallback(PresenterActivity host, List providers, AudioTag callback) {
        this.host = host;
        this.providers = providers;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        PresenterActivity host = this.host;
        List providers = this.providers;
        AudioTag callback = this.callback;
        MaterialDialog dialog = (MaterialDialog) obj;
        int index = (Integer) obj2;
        CharSequence text = (CharSequence) obj3;
        try {
            // The index is a position in providers, so the saved value matches a provider only
            // while the list keeps the same order.
            DialogFactory.INSTANCE.requestLyrics(host, (LyricsApp) providers.get(index), callback);
            // This runs only if requestLyrics returned normally; a throw skips saving the
            // selection.
            SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
            editor.putInt("lyricProvider_selectedProvider", index);
            // apply writes the preference asynchronously and reports no error to this callback.
            editor.apply();
        } catch (Throwable e) {
            DebugLog.logErrorWithCause("safeRun", e.getMessage(), e);
        }
        return Unit.INSTANCE;
    }
}
