package app.client;

/** Where dispatched events go (the backends that send them). */
public interface ResourceClient {
}
