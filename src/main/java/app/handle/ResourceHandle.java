package app.handle;

import java.io.Closeable;

/**
 * A native or system resource that must be released once its scope ends.
 */
public interface ResourceHandle extends Closeable {
}
