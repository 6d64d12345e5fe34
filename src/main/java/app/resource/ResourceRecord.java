package app.resource;

/** An event as it is kept in a ResourceCache until it is sent. */
public abstract class ResourceRecord {
}
