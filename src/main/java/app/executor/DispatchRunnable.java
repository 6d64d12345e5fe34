/*
 * Runs one of three actions picked by kind, with two untyped arguments: run a Runnable and report
 * its exceptions, pass a T_2.c_2 to an e_2 method, or cancel work by id.
 */
package app.executor;

import androidx.fragment.app.T_2;

import java.util.UUID;

import app.media2.MediaHelpers;
import app.util5.WorkManagerHost;

public final class DispatchRunnable
        implements Runnable
{
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(final int kind, final Object first, final Object second)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run()
    {
        switch (kind) {
            case 0:
                final Runnable runnable = (Runnable) first;
                final ErrorReporter errorHandler = (ErrorReporter) second;

                // Only Exception subclasses reach errorHandler's this$0 through setException; an
                // Error still escapes run().
                try {
                    runnable.run();
                } catch (Exception e) {
                    errorHandler.this$0.setException(e);
                }
                break;

            case 1:
                ((androidx.fragment.app.e_2) first).a((T_2.c_2) second);
                break;

            // Any kind above 1 lands here, and the UUID is turned into its string form before the
            // cancel call.
            default:
                final WorkManagerHost owner = (WorkManagerHost) first;
                final UUID id = (UUID) second;

                final String idString = id.toString();
                MediaHelpers.cancelWorkRecursive(owner, idString);
                break;
        }
    }
}
