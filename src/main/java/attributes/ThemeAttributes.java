package attributes;

import app.functions.Aesthetic;


import app.compat.ResourceNames;

import text.StringUtils;


public final class ThemeAttributes {
   /**
    * Builds the key "ate_attribute." plus the resource name. Names not starting with "android"
    * lose everything up to their first ':'. Any exception yields an empty string.
    */
   public static final String getAttributeName(Aesthetic aesthetic, int attribute) {
      try {
         String name = ResourceNames.getResourceNameSafe(aesthetic.context().getResources(), attribute);
         if (!StringUtils.startsWith(name, "android")) {
            name = name.substring(StringUtils.indexOf(name, ':', 0, false, 6) + 1);
         }

         return "ate_attribute." + name;
      } catch (Exception e) {
         return "";
      }
   }

   public static final String getStatusBarColorName(Aesthetic aesthetic) {
      return getAttributeName(aesthetic, android.R.attr.statusBarColor);
   }
}
