/*
 * Handles a pick from a MaterialDialog list by installing the lyrics app at the picked position in
 * LyricsApps.apps, using the host activity.
 */
package app.actions;

import app.util3.DebugLog;
import app.ui.base.PresenterActivity;
import lyrics.LyricsApps;

import com.afollestad.materialdialogs.MaterialDialog;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public final class ActionDialogCallback implements Function3 {
    public final PresenterActivity host;

    public ActionDialogCallback(PresenterActivity host) {
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        PresenterActivity host = this.host;
        MaterialDialog dialog = (MaterialDialog) obj;
        int index = (Integer) obj2;
        CharSequence text = (CharSequence) obj3;
        try {
            // An out-of-range index or a failing install lands in the catch, which logs it under
            // "safeRun" and swallows it, so the dialog callback still returns Unit.
            LyricsApps.apps.get(index).install(host);
        } catch (Throwable e) {
            DebugLog.logErrorWithCause("safeRun", e.getMessage(), e);
        }
        return Unit.INSTANCE;
    }
}
