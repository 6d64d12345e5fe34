/*
 * Finishes a remote config fetch once the connection task completes. It moves the
 * HttpURLConnection from the stored task onto the handler and reads the status; on 200 it updates
 * handler state and calls c on the result of m. The finally block then either records a failure
 * time, reports an HttpStatusError or calls i, and passes both streams to b. Unless an unchecked
 * exception escapes, it returns a task already completed with null.
 */
package app.remoteconfig;

import configerrors.HttpStatusError;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.d_2;
import com.google.firebase.remoteconfig.internal.e_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;

public final class FetchContinuation implements Continuation {
    public final d_2 fetchHandler;
    public final Task task;

    public FetchContinuation(d_2 fetchHandler, Task task) {
        this.fetchHandler = fetchHandler;
        this.task = task;
    }

    @Override
    public final Object then(Task task) {
        Task connectionTask = this.task;
        d_2 fetchHandler = this.fetchHandler;
        Clock clock = fetchHandler.p;
        InputStream inputStream = null;
        InputStream errorStream = null;
        Integer responseCode = null;
        try {
            // The stored connection task is checked, not the argument; a failed task becomes an
            // IOException so it follows the same path as a failed read.
            if (!connectionTask.isSuccessful()) {
                throw new IOException(connectionTask.getException());
            }
            fetchHandler.f = (HttpURLConnection) connectionTask.getResult();
            // The status code and error stream are taken before the input stream, which throws for
            // an error status, so the finally block can close whichever were obtained.
            responseCode = fetchHandler.f.getResponseCode();
            errorStream = fetchHandler.f.getErrorStream();
            inputStream = fetchHandler.f.getInputStream();
            if (responseCode == 200) {
                synchronized (fetchHandler) {
                    fetchHandler.c = 8;
                }
                fetchHandler.q.g(0, e_2.f);
                fetchHandler.g = fetchHandler.m(fetchHandler.f);
                fetchHandler.g.c();
            }
        } catch (IOException e) {
            // With e unset, the I/O error is not acted on here; the finally block still classifies
            // it, and it counts as retryable when no status was read.
            if (fetchHandler.e) {
                fetchHandler.h();
            }
        } finally {
            fetchHandler.j(false);
            // A missing or retryable status code counts as a failed connection unless flag e is set.
            boolean retryable = !fetchHandler.e && (responseCode == null || d_2.d(responseCode));
            if (retryable) {
                fetchHandler.n(new Date(clock.currentTimeMillis()));
            }
            // Example: with e set and status 404, retryable is false, so the message ends with
            // "HTTP status code: 404". For 403 the message comes from d_2.f reading the error
            // stream instead.
            if (!retryable && responseCode != null && responseCode != 200) {
                String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                        responseCode);
                if (responseCode == 403) {
                    message = d_2.f(fetchHandler.f.getErrorStream());
                }
                fetchHandler.g(new HttpStatusError(responseCode, message, 0));
            } else {
                // Reached for status 200, for retryable outcomes, and when e is set and no status
                // was read.
                fetchHandler.i();
            }
            fetchHandler.b(inputStream, errorStream);
        }
        // Cleared only on a normal exit; an unchecked exception leaves after the finally block and
        // skips these lines.
        fetchHandler.f = null;
        fetchHandler.g = null;
        return Tasks.forResult(null);
    }
}
