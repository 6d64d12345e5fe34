package app.helpers;

import android.content.Context;
import android.text.format.DateFormat;

import app.functions.MixedActionFunction;
import app.notification.NotifUpdate;
import app.scanner.ColumnSelector;
import app.util3.DebugLog;
import errors.ErrorConsumer;
import functions.FunctionConsumer;
import handlers.NotifHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.functions.Function1;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import autodispose2.ObservableSubscribeProxy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;

/**
 * Helpers that subscribe callbacks with a shared error consumer, run notification handlers, and
 * format dates.
 */
public final class ObservableUtils {
    /**
     * These shared instances are compared by identity in toConsumer and defaultConsumer.
     */
    public static final ColumnSelector identity = new ColumnSelector(2);
    public static final CountExtractor zeroCounter = new CountExtractor(0);
    public static final MixedActionFunction safeRun = new MixedActionFunction(1);

    public static final Consumer toConsumer(Function1 callback) {
        // The identity callback maps to Functions.emptyConsumer() instead of a new FunctionConsumer wrapper.
        if (callback == identity) {
            return Functions.emptyConsumer();
        }
        return new FunctionConsumer(callback);
    }

    /** toConsumer under the name the media session uses. */
    public static final Consumer wrap(Function1 callback) {
        return toConsumer(callback);
    }

    /** toConsumer under the name most callers use. */
    public static final Consumer identity(Function1 callback) {
        return toConsumer(callback);
    }

    /** toConsumer under the name the effects use. */
    public static final Consumer consumerOf(Function1 callback) {
        return toConsumer(callback);
    }

    /** defaultConsumer under the name the effects use. */
    public static final Consumer defaultErrorConsumer() {
        return defaultConsumer();
    }

    /** defaultConsumer under the name most callers use. */
    public static final Consumer zeroCounter() {
        return defaultConsumer();
    }

    public static final Consumer defaultConsumer() {
        if ((Object) safeRun == zeroCounter) {
            return Functions.ON_ERROR_MISSING;
        }
        return new ErrorConsumer();
    }

    /**
     * Any Throwable from the handler, Errors included, is logged and swallowed.
     */
    public static final void safeRun(NotifHandler action, NotifUpdate notifUpdate) {
        try {
            action.handle(notifUpdate);
        } catch (Throwable throwable) {
            DebugLog.logErrorWithCause("safeRun", throwable.getMessage(), throwable);
        }
    }

    /** toConsumer for a typed callback, under the name the folder browser uses. */
    @SuppressWarnings("unchecked")
    public static final <T> Consumer<T> safeConsumer(Function1<? super T, ?> callback) {
        return toConsumer(callback);
    }

    /**
     * The setting's current value and its changes, until the owner's lifecycle ends (the media
     * button screen rebuilds its buttons on each).
     */
    public static final <T> ObservableSubscribeProxy<T> observe(androidx.lifecycle.LifecycleOwner owner, com.frybits.rx.preferences.rx3.Rx3Preference<T> source) {
        return LiveDataFlows.bindPreference(source, owner);
    }

    /** defaultConsumer (logs the error), under the name the folder browser uses. */
    @SuppressWarnings("unchecked")
    public static final Consumer<Throwable> errorLogger() {
        return defaultConsumer();
    }

    /** subscribeWith for a typed callback, under the name the folder browser uses. */
    public static final <T> Disposable subscribeQuietly(ObservableSubscribeProxy<T> source, Function1<? super T, ?> callback) {
        return subscribeWith(source, callback);
    }

    public static final Disposable subscribeWith(ObservableSubscribeProxy single, Function1 callback) {
        return single.subscribe(toConsumer(callback), defaultConsumer());
    }

    /**
     * Like subscribeSink, for a callback that is already a Consumer: errors go to the default
     * consumer, and the observer is returned so the caller can dispose it.
     */
    public static final ConsumerSingleObserver subscribe(Single source, Consumer consumer) {
        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(consumer, defaultConsumer());
        source.subscribe(observer);
        return observer;
    }

    /**
     * Returns the observer it passed to source, so the caller keeps hold of the subscription.
     */
    public static final ConsumerSingleObserver subscribeSink(Single source, Function1 callback) {
        Consumer consumer = toConsumer(callback);
        Consumer errorConsumer = defaultConsumer();
        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(consumer, errorConsumer);
        source.subscribe(observer);
        return observer;
    }

    public static final LambdaObserver subscribeObserver(Observable source, Function1 callback) {
        Consumer consumer = toConsumer(callback);
        Consumer errorConsumer = defaultConsumer();
        LambdaObserver observer = new LambdaObserver<>(consumer, errorConsumer, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        source.subscribe(observer);
        return observer;
    }

    public static final LambdaSubscriber subscribeCached(Flowable flowable, Function1 callback) {
        Consumer consumer = toConsumer(callback);
        Consumer errorConsumer = defaultConsumer();
        Action completeAction = Functions.EMPTY_ACTION;
        LambdaSubscriber subscriber = new LambdaSubscriber<>(consumer, errorConsumer, completeAction, FlowableInternalHelper.RequestMax.INSTANCE);
        flowable.subscribe(subscriber);
        return subscriber;
    }

    /**
     * Uses the date format the user chose in Android settings.
     */
    public static final String formatDate(Date date, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    public static final String formatDateWithPattern(Date date, String pattern, boolean utc) {
        // Locale.US keeps digits and month names the same on every device. Without utc, the
        // device's default time zone applies.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        if (utc) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return simpleDateFormat.format(date);
    }
}
