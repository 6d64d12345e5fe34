/*
 * One adapter serves three callback roles, and each role reads the same three untyped fields
 * differently. As a supplier it writes a record to a dispatcher's cache and store; as a future
 * resolver it schedules completion work on a serial executor; as a consume listener it grants an
 * entitlement. Nothing is checked at construction, so the objects passed must match the casts of
 * the method that will run.
 */
package app.dispatch3;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import java.util.concurrent.atomic.AtomicBoolean;

import app.serial.SerialExecutor;

import app.taskexec.TaskExecutor;

import app.resource.Resource;
import app.resource.ResourceRecord;

import app.support.FutureAdapter;
import app.support.ListenableResult;

import app.locale.LocaleRunnable;

import app.work.InlineExecutor;

import app.billing2.BillingManager;

import callback.Provider;

import app.cache.ResourceCache;

import app.folderbrowser.ActionCallback;

public final class PurchaseConsumer implements Provider.Supplier, ConsumeResponseListener, FutureAdapter.Resolver {
    public final Object owner;
    public final Object name;
    public final Object action;

    public PurchaseConsumer(Object obj, Object obj2, Object obj3) {
        this.owner = obj;
        this.name = obj2;
        this.action = obj3;
    }

    @Override
    public final Object get() {
        DispatcherImpl dispatcherImpl = (DispatcherImpl)this.owner;
        ResourceCache resourceCache = dispatcherImpl.cache;
        Resource resource = (Resource)this.name;
        ResourceRecord resource2 = (ResourceRecord)this.action;
        resourceCache.store(resource, resource2);
        // The cache receives the record before the store entry for the resource is set to 1, and
        // the supplier then yields null.
        dispatcherImpl.storage.put(resource, 1);
        return null;
    }

    @Override
    public Object attachCompleter(FutureAdapter.Completer completer) {
        // The listener registered on the future and the runnable queued on the executor are both
        // built with this one flag, which starts false and links the two.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        LocaleRunnable listener = new LocaleRunnable((AtomicBoolean)atomicBoolean, 6);
        InlineExecutor executor = InlineExecutor.INSTANCE;
        ListenableResult future = completer.future;
        // A completer without a future gets no listener, but the runnable is still queued on the
        // executor.
        if (future != null) {
            future.addListener(listener, executor);
        }
        CompleterRunnable runnable = new CompleterRunnable(atomicBoolean, completer, (ActionCallback)this.action, 2);
        ((SerialExecutor)(TaskExecutor)this.owner).execute(runnable);
        return (String)this.name;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        ((BillingManager)this.owner).grantEntitlement((String)this.name, (String)this.action);
    }
}
