/*
 * Gives access to the Context of whatever hosts a component.
 */
package app.player3;

import android.content.Context;

public interface ContextProvider {
  
  Context getHostContext();
}
