package app.resource;

/** What events are dispatched for (a destination and its priority); dispatchers key their work by it. */
public abstract class Resource {
}
