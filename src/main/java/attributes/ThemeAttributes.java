package attributes;

import app.functions.Aesthetic;
import app.functions.WindowBackgroundConsumer;

import app.rx.subjects.LatestValueSubject;

import app.compat.ResourceNames;

import text.StringChecks;
import text.StringUtils;

import streams.FilteredFlow;
import streams.ResolvedFlow;

public final class ThemeAttributes {
   /**
    * Builds the key "ate_attribute." plus the resource name. Names not starting with "android"
    * lose everything up to their first ':'. Any exception yields an empty string.
    */
   public static final String getAttributeName(Aesthetic aesthetic, int attribute) {
      try {
         String name = ResourceNames.getResourceNameSafe(aesthetic.getContext().getResources(), attribute);
         if (!StringChecks.startsWith(name, "android")) {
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

   /**
    * Only true values from the aesthetic's subject reach the window background consumer.
    */
   public static final ResolvedFlow createResolvedFlow(Aesthetic aesthetic) {
      BooleanPredicate predicate = BooleanPredicate.INSTANCE;
      LatestValueSubject subject = aesthetic.subject;
      FilteredFlow filtered = new FilteredFlow<>(subject, predicate);
      WindowBackgroundConsumer consumer = new WindowBackgroundConsumer(aesthetic);
      return new ResolvedFlow<>(filtered, consumer);
   }
}
