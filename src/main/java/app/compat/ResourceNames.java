/*
 * Turns a resource id into its full package:type/entry name.
 */
package app.compat;

import android.content.res.Resources;

public final class ResourceNames {
   public static final String getResourceNameSafe(Resources resources, int id) {
      // Ids 0 and -1 and ids the Resources can't find give an empty string instead of an
      // exception.
      if (id != -1 && id != 0) {
         try {
            return resources.getResourceName(id);
         } catch (Resources.NotFoundException e) {
            return "";
         }
      }
      return "";
   }
}
