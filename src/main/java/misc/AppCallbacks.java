package misc;

import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;


import android.os.Parcel;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.helpers.LiveDataFlows;

import app.util.AppUtils;

import app.util3.DebugLog;

import com.google.android.gms.dynamic.IObjectWrapper;


import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import com.google.android.ump.FormError;

import com.google.android.ump.ConsentInformation;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import text.StringUtils;

import optional.Preference;

/**
 * Bundles unrelated callbacks: consent-update failure and the Rx error consumer; and helpers.
 */
public final class AppCallbacks implements ConsentInformation.OnConsentInfoUpdateFailureListener, Consumer {

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        AppUtils.logWithLevel(AdsConfig.INSTANCE, StringUtils.concat("UMP error requesting consent: ", error.getMessage()), null, 2);
    }

    @Override
    public final void accept(Object obj) {
        // A non-Throwable argument throws ClassCastException here, outside the try block.
        Throwable it = (Throwable) obj;
        // If logging fails, the failure is logged in turn, so the error handler itself does not
        // throw.
        try {
            DebugLog.logException("RxJavaErrorHandler", it);
        } catch (Throwable e) {
            DebugLog.logErrorWithCause("safeRun", e.getMessage(), e);
        }
    }

    /**
     * Returns the builder's whole contents, including anything already in sb, not just the three
     * appended strings.
     */
    public static String concatStrings(StringBuilder sb, String str, String str2, String str3) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        return sb.toString();
    }

    /** The preference's value and its changes until the owner stops (callers subscribe as it starts). */
    public static ObservableSubscribeProxy<Object> createController(LifecycleOwner owner, Preference preference) {
        return LiveDataFlows.bindTo(preference, AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_STOP));
    }

    /** The changes of the source (a preference or a stream), after its current value, while the owner lives. */
    public static ObservableSubscribeProxy<Object> observeChanges(LifecycleOwner owner, Object source) {
        return LiveDataFlows.observeChanges(source, AndroidSchedulers.mainThread(), owner);
    }

    /**
     * Maps str to i and str2 to i2. If the two keys are equal, i2 overwrites i.
     */
    public static void putIntPair(int i, HashMap hashMap, String str, int i2, String str2) {
        hashMap.put(str, Integer.valueOf(i));
        hashMap.put(str2, Integer.valueOf(i2));
    }

    // Reads a strong binder as an object wrapper and recycles the parcel.
    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        // The parcel is recycled before returning, so callers must not use it afterwards.
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }
}
