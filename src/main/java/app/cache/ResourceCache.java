package app.cache;

import app.resource.Resource;
import app.resource.ResourceRecord;

/** Keeps events until they are sent. */
public interface ResourceCache {
    /** Keeps record as one of resource's events. */
    void store(Resource resource, ResourceRecord record);

    /** The events kept for resource. */
    Iterable<ResourceRecord> query(Resource resource);
}
