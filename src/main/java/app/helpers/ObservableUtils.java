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

    public static final O9.e_2 toConsumer(Ea.l_2 callback) {
        // The identity callback maps to Q9.a_2.d instead of a new FunctionConsumer wrapper.
        if (callback == identity) {
            return Q9.a_2.d;
        }
        return new FunctionConsumer(callback);
    }

    public static final O9.e_2 defaultConsumer() {
        if ((Object) safeRun == zeroCounter) {
            return Q9.a_2.e;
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

    public static final M9.b_2 subscribeWith(x1.l_2 single, Ea.l_2 callback) {
        return single.d(toConsumer(callback), defaultConsumer());
    }

    /**
     * Returns the observer it passed to source, so the caller keeps hold of the subscription.
     */
    public static final R9.f_2 subscribeSink(L9.n_2 source, Ea.l_2 callback) {
        O9.e_2 consumer = toConsumer(callback);
        O9.e_2 errorConsumer = defaultConsumer();
        R9.f_2 observer = new R9.f_2<>(consumer, errorConsumer);
        source.a(observer);
        return observer;
    }

    public static final R9.h_2 subscribeObserver(L9.i source, Ea.l_2 callback) {
        O9.e_2 consumer = toConsumer(callback);
        O9.e_2 errorConsumer = defaultConsumer();
        R9.h_2 observer = new R9.h_2<>(consumer, errorConsumer);
        source.b(observer);
        return observer;
    }

    public static final Z9.d_2 subscribeCached(T9.o_2 flowable, Ea.l_2 callback) {
        O9.e_2 consumer = toConsumer(callback);
        O9.e_2 errorConsumer = defaultConsumer();
        Q9.a_2.d_2 completeAction = Q9.a_2.c;
        Z9.d_2 subscriber = new Z9.d_2<>(consumer, errorConsumer, completeAction);
        flowable.l(subscriber);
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
