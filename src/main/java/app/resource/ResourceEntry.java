package app.resource;

/** One event handed to a dispatcher for a Resource; it is kept as it is given. */
public abstract class ResourceEntry extends ResourceRecord {
}
