package app.scheduling;

import app.resource.Resource;

/** Schedules the sending of a resource's kept events. */
public interface ResourceStore {
    /** Schedules a send of resource's events; attempt counts the tries so far (1 for the first). */
    void put(Resource resource, int attempt);
}
