package misc;

import events.LifecycleUtils;

import rx.RxErrorHandler;

import android.os.Parcel;

import androidx.lifecycle.LifecycleOwner;

import app.helpers.LiveDataFlows;

import app.util.AppUtils;

import app.util3.DebugLog;

import com.google.android.gms.dynamic.IObjectWrapper;

import ads.AdRequest;

import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import consent.ConsentError;

import consent.ConsentManager;

import kotlin.Unit;
import io.reactivex.rxjava3.disposables.Disposable;
import text.StringUtils;

import optional.Preference;

/**
 * Bundles unrelated callbacks: consent-update failure, the Rx error consumer and ad request
 * completion.
 */
public final class AppCallbacks implements ConsentManager.UpdateListener, Consumer, RxErrorHandler, AdRequest.Listener {

    @Override
    public final void onConsentInfoUpdateFailure(ConsentError error) {
        AppUtils.logWithLevel(AdsConfig.INSTANCE, StringUtils.concat("UMP error requesting consent: ", error.message), null, 2);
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
        Unit output = Unit.INSTANCE;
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

    public static Disposable createController(LifecycleOwner owner, Preference preference) {
        return LiveDataFlows.bindTo(preference, LifecycleUtils.toEvents(owner.getLifecycle()));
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

    @Override
    public final void onRequestComplete(AdRequest.Response response, AdRequest adRequest, boolean z) {
        response.deliver(adRequest);
    }
}
