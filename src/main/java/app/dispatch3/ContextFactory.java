/*
 * Builds a ContextResourceStore from a Context held in a ContextHolder, a ResourceCache from an
 * InstanceSource and a StoreConfig from a MediaHelpers source. The factory keeps nothing between
 * calls, so each get asks every source again and returns a new store.
 */
package app.dispatch3;

import android.content.Context;

import app.cache.ResourceCache;

import app.factory.Factory;

import app.holder.ContextHolder;

import app.inject.InstanceSource;

import app.scheduling.ContextResourceStore;
import app.scheduling.StoreConfig;

public final class ContextFactory implements Factory {
    public final ContextHolder contextHolder;
    public final InstanceSource<ResourceCache> cacheProvider;
    public final MediaHelpers storageProvider;

    public ContextFactory(ContextHolder contextHolder, InstanceSource cacheProvider, MediaHelpers storageProvider) {
        this.contextHolder = contextHolder;
        this.cacheProvider = cacheProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public final Object get() {
        Context context = (Context)this.contextHolder.instance;
        ResourceCache cache = (ResourceCache)this.cacheProvider.get();
        StoreConfig config = (StoreConfig)this.storageProvider.get();
        return new ContextResourceStore(context, cache, config);
    }
}
