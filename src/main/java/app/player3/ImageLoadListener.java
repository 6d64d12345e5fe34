/*
 * Glide preload-model provider over pairs of an integer and a model; ModeHelper treats every mode
 * except 6 and 7 as plain.
 */
package app.player3;

import app.util6.Pair2;
import com.bumptech.glide.ListPreloader;

public interface ImageLoadListener<T>
    extends ListPreloader.PreloadModelProvider<Pair2<? extends Integer, ? extends T>> {

  final class ModeHelper {

    public static boolean isPlainMode(int mode) {
      return mode != 7 && mode != 6;
    }
  }
}
