package app.resource;

/** The event-dispatch runtime; its dispatchers log under this class's name. */
public final class ResourceRuntime {
    private ResourceRuntime() {
    }
}
