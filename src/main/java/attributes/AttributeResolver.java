/*
 * Finds the raw value an XML attribute set holds for an attribute resource id, matching each entry
 * by resource name rather than by id. Plain values come back as written. A value starting with '@'
 * or '?' is rebuilt as that prefix plus a resource name: a numeric id is first turned into its
 * name, and a name not starting with "android" loses its text up to the first ':'. A missing set,
 * an id of 0 or -1, or no matching entry gives "".
 */
package attributes;

import app.compat.ResourceNames;

import text.StringUtils;
import text.StringUtils;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

public final class AttributeResolver {
   /**
    * May be null, in which case every lookup returns "".
    */
   public final AttributeSet attributeSet;
   public final Context context;

   /**
    * Keeps both references as given; resources are read from the context at lookup time.
    */
   public AttributeResolver(Context context, AttributeSet attributeSet) {
      this.context = context;
      this.attributeSet = attributeSet;
   }

   /** The same as resolveAttributeValue. */
   public final String findAttributeValue(int attributeId) {
      return resolveAttributeValue(attributeId);
   }

   /**
    * The initial "" is what the null-set and zero-id branch returns.
    */
   public final String resolveAttributeValue(int attributeId) {
      AttributeSet set = this.attributeSet;
      String result = "";
      if (set != null && attributeId != 0) {
         if (attributeId == -1) {
            return "";
         } else {
            Context context = this.context;
            Resources resources = context.getResources();
            // The target's name is what each entry's name is compared against below.
            result = ResourceNames.getResourceNameSafe(resources, attributeId);
            int count = set.getAttributeCount();
            int index = 0;

            while(true) {
               if (index >= count) {
                  // -1 marks that no entry in the set has the target name.
                  index = -1;
                  break;
               }

               int nameResource = set.getAttributeNameResource(index);
               String name = ResourceNames.getResourceNameSafe(context.getResources(), nameResource);
               if (name.equals(result)) {
                  break;
               }

               ++index;
            }

            if (index == -1) {
               return "";
            } else {
               String value = set.getAttributeValue(index);
               // Literal values such as "16dp" are returned unchanged.
               if (!StringUtils.startsWith(value, '@') && !StringUtils.startsWith(value, '?')) {
                  return value;
               } else {
                  result = value.substring(1);
                  index = 0;

                  boolean numeric;
                  // Sets numeric to true when every character after the prefix is a digit, so
                  // "@123" is looked up by id and "@color/x" is kept as a name.
                  while(true) {
                     if (index < result.length()) {
                        if (Character.isDigit(result.charAt(index))) {
                           ++index;
                           continue;
                        }

                        numeric = false;
                        break;
                     }

                     numeric = true;
                     break;
                  }

                  if (numeric) {
                     int id = Integer.parseInt(result);
                     // A reference to id 0 yields "" instead of a name lookup.
                     if (id == 0) {
                        return "";
                     }

                     result = ResourceNames.getResourceNameSafe(resources, id);
                  }

                  if (!StringUtils.startsWith(result, "android")) {
                     // For example "@app:color/accent" leaves "app:color/accent", which becomes
                     // "color/accent" and is returned as "@color/accent".
                     int start = StringUtils.indexOf(result, ':', 0, false, 6) + 1;
                     result = result.substring(start);
                  }

                  StringBuilder builder = new StringBuilder();
                  builder.append(value.charAt(0));
                  builder.append(result);
                  result = builder.toString();
                  return result;
               }
            }
         }
      } else {
         return result;
      }
   }
}
