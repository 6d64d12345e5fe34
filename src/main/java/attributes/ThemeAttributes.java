/*
 * Builds "ate_attribute."-prefixed keys from attribute resource names, and an Observable that
 * keeps only true values from the Aesthetic subject and maps each one through a
 * WindowBackgroundConsumer. The names follow the same rule as attribute references: a name not
 * starting with "android" keeps only the text after its first ':'. A subscription made to the
 * returned Observable reaches the subject only through the filter.
 */
package attributes;

import app.functions.Aesthetic;
import app.functions.WindowBackgroundConsumer;

import app.rx.subjects.LatestValueSubject;

import app.compat.ResourceNames;

import text.StringUtils;

import io.reactivex.rxjava3.internal.operators.observable.ObservableFilter;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;

public final class ThemeAttributes {
   public static final String getAttributeName(Aesthetic aesthetic, int attribute) {
      try {
         String name = ResourceNames.getResourceNameSafe(aesthetic.context().getResources(), attribute);
         if (!StringUtils.startsWith(name, "android")) {
            name = name.substring(StringUtils.indexOf(name, ':', 0, false, 6) + 1);
         }

         // For example "app:attr/colorPrimary" gives "ate_attribute.attr/colorPrimary".
         return "ate_attribute." + name;
      } catch (Exception e) {
         // Any failure while reading or trimming the name yields "" instead of a key.
         return "";
      }
   }

   public static final String getStatusBarColorName(Aesthetic aesthetic) {
      // The platform status bar colour keeps its "android" prefix, so its key contains the full
      // name.
      return getAttributeName(aesthetic, android.R.attr.statusBarColor);
   }

   public static final ObservableMap createResolvedFlow(Aesthetic aesthetic) {
      BooleanPredicate predicate = BooleanPredicate.INSTANCE;
      LatestValueSubject subject = aesthetic.subject;
      ObservableFilter filtered = new ObservableFilter<>(subject, predicate);
      WindowBackgroundConsumer consumer = new WindowBackgroundConsumer(aesthetic);
      return new ObservableMap(filtered, consumer);
   }
}
