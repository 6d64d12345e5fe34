package app.resource;

import app.handle.ResourceHandle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one resource for a scope; closing the scope closes the resource.
 */
public abstract class ScopedResource extends ScopedCloseable {
    public final AtomicReference<ResourceHandle> resource;

    public ScopedResource(ResourceHandle handle) {
        this.resource = new AtomicReference<>(handle);
    }
}
