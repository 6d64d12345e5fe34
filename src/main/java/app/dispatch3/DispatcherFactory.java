/*
 * Assembles a DispatcherImpl from five dependency sources, one of which is a ContextFactory that
 * supplies the store. Each get call pulls a value from every source and constructs a new
 * dispatcher. Whether two dispatchers share an executor, client or cache therefore depends on what
 * those sources return.
 */
package app.dispatch3;

import app.scheduling.ResourceStore;

import java.util.concurrent.Executor;

import app.cache.ResourceCache;

import app.client.ResourceClient;

import app.factory.Factory;

import app.inject.InstanceSource;

import callback.Provider;

public final class DispatcherFactory implements Factory {
    public final InstanceSource<Executor> executorProvider;
    public final InstanceSource<ResourceClient> clientProvider;
    public final ContextFactory storageProvider;
    public final InstanceSource<ResourceCache> cacheProvider;
    public final InstanceSource<Provider> listenersProvider;

    public DispatcherFactory(InstanceSource executorProvider, InstanceSource clientProvider, ContextFactory storageProvider, InstanceSource cacheProvider, InstanceSource listenersProvider) {
        this.executorProvider = executorProvider;
        this.clientProvider = clientProvider;
        this.storageProvider = storageProvider;
        this.cacheProvider = cacheProvider;
        this.listenersProvider = listenersProvider;
    }

    @Override
    public final Object get() {
        Executor executor = (Executor)this.executorProvider.get();
        ResourceClient client = (ResourceClient)this.clientProvider.get();
        // The ContextFactory hands back a ContextResourceStore typed as Object, and this cast
        // depends on that store being a ResourceStore.
        ResourceStore storage = (ResourceStore)this.storageProvider.get();
        ResourceCache cache = (ResourceCache)this.cacheProvider.get();
        Provider listeners = (Provider)this.listenersProvider.get();
        return new DispatcherImpl(executor, client, storage, cache, listeners);
    }
}
