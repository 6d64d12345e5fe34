package app.event;

/**
 * Track metadata was changed (tags written); screens showing it reload it.
 */
public final class MetadataUpdateEvent {
}
