/*
 * close works only when the instance is a ScopedResource, and closes whatever that object's
 * resource.get() returns.
 */
package app.resource;

import java.io.Closeable;
import java.io.IOException;


public abstract class ScopedCloseable
implements Closeable {
   @Override
   public final void close() throws IOException {
      ((ScopedResource)this).resource.get().close();
   }
}
