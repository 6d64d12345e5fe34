/*
 * Callback that maps a LocalFile to the name of the Track2 stored under its path in names, passed
 * through Strings.toLowerCaseDefault. It returns an empty string when there is no entry or no
 * name, and both kind branches behave the same.
 */
package app.helpers;

import app.functions.Callback;
import app.files.LocalFile;
import app.media.Track2;
import app.text.Strings;

import java.util.LinkedHashMap;

public final class LocaleNameMapper implements Callback {
   public final LinkedHashMap names;
   public final int kind;

   public LocaleNameMapper(LinkedHashMap names, int kind) {
      this.kind = kind;
      this.names = names;
   }

   @Override
   public final Object invoke(Object value) {
      LinkedHashMap map;
      int kind = this.kind;
      // The argument must be a LocalFile, otherwise the cast throws ClassCastException.
      value = ((LocalFile)value).getPath();
      map = this.names;
      Track2 track = (Track2)map.get(value);
      if (kind != 0) {
    	  value = "";
    	  if(track != null && track.name != null) {
    		  value = track.name;
    		  value = Strings.toLowerCaseDefault("getDefault(...)", (String) value, "toLowerCase(...)");
    	  }
      } else {
    	  value = "";
    	  if(track != null && track.name != null) {
    		  value = track.name;
    		  value = Strings.toLowerCaseDefault("getDefault(...)", (String) value, "toLowerCase(...)");
    	  }
      }
      return value;
   }
}
