package app.scheduling;

import app.cache.ResourceCache;

/** Sends the events a resource has kept; store keeps them until then. */
public class ResourceWorker {
    public final ResourceCache store;

    public ResourceWorker(ResourceCache store) {
        this.store = store;
    }
}
