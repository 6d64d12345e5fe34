/*
 * Small helpers for arithmetic, string building, Rx subscription and logging. The class itself
 * answers three library callbacks with fixed results: a future completed with null, a new empty
 * TreeSet for Gson, and a task already finished with null.
 */
package app.helpers;

import android.os.Bundle;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.TreeSet;
import autodispose2.ObservableSubscribeProxy;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

public final class TaskHelpers implements SuccessContinuation, com.google.gson.internal.ObjectConstructor, CallbackToFutureAdapter.Resolver
{
    /**
     * Integer division truncates toward zero before doubling, so (7, 2, 1) gives 3 * 2 + 1 = 7. A
     * divisor of 0 throws ArithmeticException.
     */
    public static int halveAndAdd(int value, int divisor, int offset) {
        return (value / divisor) * 2 + offset;
    }
    /**
     * Changes the builder and returns all of its text, not just the part appended here. The
     * boolean is written as true or false.
     */
    public static String appendAndGet(StringBuilder sb, boolean value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
    /** appendAndGet under the name the value classes' toString use. */
    public static String appendAndClose(StringBuilder sb, boolean value, String suffix) {
        return appendAndGet(sb, value, suffix);
    }

    /** Subscribes the consumers to the source (the value consumer and the error consumer). */
    public static void subscribe(Consumer consumer, Consumer errorConsumer, io.reactivex.rxjava3.core.Observable source) {
        source.subscribe(new LambdaObserver<>(consumer, errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    public static StringBuilder buildString(int value, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    /**
     * The same subscription as subscribe, but on an AutoDispose proxy; completion and the
     * subscribe callback do nothing.
     */
    public static void emitPair(Consumer consumer, Consumer errorConsumer, ObservableSubscribeProxy source) {
        source.subscribe(new LambdaObserver<>(consumer, errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    public static void putCurrentTime(Bundle bundle, String key) {
        // Stores the current time as milliseconds since the epoch.
        bundle.putLong(key, System.currentTimeMillis());
    }

    public static void logEvent(Object measurement, String message) {
        // The measurement argument is ignored. The message is logged at error level under the tag
        // FA.
        android.util.Log.e("FA", message);
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Completes at once with no result; the returned tag names the future in debug output.
        completer.set(null);
        return "TaskHelpers";
    }

    @Override
    public Object construct() {
        // Returns a new set on each call. It sorts by natural order, so its elements must be
        // mutually Comparable.
        return new TreeSet();
    }

    @Override
    public Task then(Object obj) {
        // Ignores the input and gives back a task already completed with a null result.
        return Tasks.forResult(null);
    }
}
