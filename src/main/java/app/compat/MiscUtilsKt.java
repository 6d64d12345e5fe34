/*
 * Static helpers used across the app. They cover ARGB color math (alpha scaling, blending,
 * distance, a luminance test, and HSV lightening and darkening), a factory that maps integer codes
 * to MediaAction objects, and null-aware comparators. Others pack Kotlin Durations into their raw
 * long form, read and write text line by line, interleave lists and strings, and route coroutine
 * exceptions. Apart from withSplitSuffix, which asks DeviceInfo, each method's result depends only
 * on its arguments.
 */
package app.compat;

import app.support.ErrorLogger;
import kotlin.comparisons.ComparisonsKt;
import kotlin.time.DurationUnit;
import kotlin.time.DurationUnitKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import java.util.Comparator;

import kotlinx.coroutines.CompletableJob;

import app.action.AlbumInfoAction;
import app.action.ArtistSyncAction;
import app.action.AudioDuckingOption;
import app.action.ClearCacheAction;
import app.action.ClearCacheAction2;
import app.action.DeleteFileOption;
import app.action.EventAction;
import app.action.ForceMonoOption;
import app.action.ItemRefreshAction;
import app.action.JumpToTimeOption;
import app.action.LyricsLoadAction;
import app.action.MediaAction;
import app.action.OpenItemAction;
import app.action.OpenSettingsAction;
import app.action.ScanAction;
import app.action.ScanTrackAction;
import app.action.SleepTimerOption;
import app.action.SortMenuAction;
import app.action.ThemeAction;
import app.action.ToggleAction;
import app.action.TrackActionItem;
import app.action.VolumeDialogOption;
import app.device.DeviceInfo;
import app.event.DrawerEvent;
import event.Event;
import app.util.DeviceUtilKt;
import app.input.EmptyListener;
import app.player3.ContextProvider;
import app.nav.screens.EffectPagerScreen;
import app.nav.screens.LibraryPagerScreen;
import app.nav.screens.PlaylistListPage;
import app.nav.screens.QueueScreenPage;
import app.nav.screens.SearchAltPage;
import app.nav.screens.SmartListScreen;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import kotlin.jvm.functions.Function1;
import kotlin.ExceptionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/** @noinspection unchecked, rawtypes*/
public class MiscUtilsKt {
   /**
    * No method in this class reads or writes it.
    */
   public static UiModeManager uiModeManager;

   /**
    * Job(null) creates a root CompletableJob with no parent, so cancelling it affects only its own
    * children.
    */
   public static CompletableJob createEmptyScope() {
      return JobKt.Job((Job) null);
   }

   /**
    * Scales only alpha; RGB is kept. Example: 0x80FF0000 with factor 0.5 gives alpha
    * round(128*0.5)=64, so 0x40FF0000. Keep factor in 0..1 so alpha stays within 0..255.
    */
   public static final int withAlpha(int color, float factor) {
      return Color.argb(Math.round((float)Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
   }

   /**
    * Linear interpolation per channel: ratio 0 gives from and ratio 1 gives to, and each channel
    * is truncated, not rounded. Example: ratio 0.5 from 0xFF000000 to 0xFFFFFFFF gives
    * 0*0.5+255*0.5=127.5, truncated to 127, so 0xFF7F7F7F.
    */
   public static final int blendColors(float ratio, int from, int to) {
      return Color.argb((int)((float)Color.alpha(from) * (1.0F - ratio) + (float)Color.alpha(to) * ratio), (int)((float)Color.red(from) * (1.0F - ratio) + (float)Color.red(to) * ratio), (int)((float)Color.green(from) * (1.0F - ratio) + (float)Color.green(to) * ratio), (int)((float)Color.blue(from) * (1.0F - ratio) + (float)Color.blue(to) * ratio));
   }

   /**
    * An empty set gives the shared empty set instead of the input.
    */
   public static Set ifHasItems(Set set) {
      if (set.size() > 0) {
         return set;
      } else {
         return kotlin.collections.SetsKt.emptySet();
      }
   }

   /**
    * Builds a new MediaAction for an integer code. Context is passed only to codes 11, 12, 19, 27
    * to 31, 34 and 35, and provider only to 10, 13, 14, 15, 20, 23 and 54.
    */
   public static final MediaAction createImageTransformation(Context context, int type, ContextProvider provider) {
      // Always true; it only supplies the first flag of the paired codes 11/12, 34/35 and 37/38.
      boolean enabled = true;
      switch(type) {
      case 0:
         return new ThemeAction(4);
      case 1:
         return new ThemeAction(5);
      case 2:
         return new ThemeAction(11);
      case 3:
         return new ThemeAction(12);
      case 4:
      // Code 4, the unlisted 40 and any code outside 0..57 give an EmptyListener instead of
      // throwing.
      default:
         return new EmptyListener();
      case 5:
         return new ThemeAction(200);
      case 6:
         return new ThemeAction(201);
      case 7:
         return new ThemeAction(6);
      case 8:
         return new ThemeAction(7);
      case 9:
         return new ThemeAction(3);
      case 10:
         return new VolumeDialogOption(provider);
      case 11:
         return new AudioDuckingOption(context, enabled);
      case 12:
         return new AudioDuckingOption(context, false);
      case 13:
         return new JumpToTimeOption(provider);
      case 14:
         return new SleepTimerOption(provider);
      case 15:
         return new DeleteFileOption(provider);
      case 16:
         return new ClearCacheAction2();
      case 17:
         return new EventAction(new Event());
      case 18:
         return new ThemeAction(50);
      case 19:
         return new AlbumInfoAction(context);
      case 20:
         return new SortMenuAction(provider);
      case 21:
         return new ScanAction();
      case 22:
         return new ItemRefreshAction();
      case 23:
         return new ScanTrackAction(provider);
      case 24:
         return new ThemeAction(51);
      case 25:
         return new ThemeAction(203);
      case 26:
         return new ThemeAction(204);
      case 27:
         return new OpenItemAction(context, 0);
      case 28:
         return new OpenItemAction(context, 1);
      case 29:
         return new OpenItemAction(context, 2);
      case 30:
         return new OpenItemAction(context, 3);
      case 31:
         return new OpenItemAction(context, 4);
      case 32:
         return new ForceMonoOption();
      case 33:
         return new ThemeAction(52);
      case 34:
         return new TrackActionItem(context, enabled);
      case 35:
         return new TrackActionItem(context, false);
      case 36:
         return new LyricsLoadAction(null);
      case 37:
         return new ToggleAction(enabled);
      case 38:
         return new ToggleAction(false);
      case 39:
         return new ThemeAction(101);
      case 41:
         return new EventAction(new QueueScreenPage());
      case 42:
         return new EventAction(new PlaylistListPage());
      case 43:
         return new EventAction(new SmartListScreen());
      case 44:
         return new EventAction(new SearchAltPage());
      case 45:
         return new EventAction(new EffectPagerScreen());
      case 46:
         return new ThemeAction(14);
      case 47:
         return new ThemeAction(15);
      case 48:
         return new ThemeAction(9);
      case 49:
         return new ThemeAction(10);
      case 50:
         return new EventAction(new DrawerEvent(0));
      case 51:
         return new ThemeAction(500);
      case 52:
         return new ThemeAction(205);
      case 53:
         return new ClearCacheAction();
      case 54:
         return new ArtistSyncAction(provider);
      case 55:
         return new EventAction(new LibraryPagerScreen());
      case 56:
         return new ThemeAction(0);
      case 57:
         return new OpenSettingsAction();
      }
   }

   /**
    * Euclidean distance in RGB with alpha ignored. Example: black against white gives
    * sqrt(3*255*255), about 441.67, the largest possible result.
    */
   public static final double colorDistance(int first, int second) {
      return Math.sqrt((double)((Color.red(first) - Color.red(second)) * (Color.red(first) - Color.red(second)) + (Color.green(first) - Color.green(second)) * (Color.green(first) - Color.green(second)) + (Color.blue(first) - Color.blue(second)) * (Color.blue(first) - Color.blue(second))));
   }

   /**
    * The comparator compares by each selector in order and moves to the next only on a tie. With
    * no selectors it reports through ErrorLogger and then returns null if that call returns.
    */
   public static Comparator createValidator(Function1... selectors) {
      if (selectors.length > 0) {
         return ComparisonsKt.compareBy(selectors);
      } else {
         ErrorLogger.reportIllegalArgument("Failed requirement.");
         return null;
      }
   }

   /**
    * Nulls sort first: null against a value gives -1 and a value against null gives 1. The same
    * reference, both null included, gives 0; otherwise compareTo decides.
    */
   public static int compareNullable(Comparable first, Comparable second) {
      if (second == first) {
         return 0;
      } else if (first == null) {
         return -1;
      } else {
         return second == null ? 1 : first.compareTo(second);
      }
   }

   /**
    * Shifts left and sets the low bit, the millisecond form that toDurationFromLong uses; the
    * nanosecond paths leave that bit 0. Example: 5 becomes 11. Inputs beyond about ±2^62 lose
    * their top bit, which is why toDurationFromLong clamps first.
    */
   public static final long packDuration(long value) {
      return (value << 1) + 1L;
   }

   /**
    * Each line goes through StringsKt.trim before the callback. On any error the reader is closed
    * through CloseableKt.closeFinally and the error rethrown. On success it is closed after the loop.
    */
   public static final void forEachLine(BufferedReader reader, Function1 callback) throws IOException {
      try {
         Iterator lines = TextStreamsKt.lineSequence(reader).iterator();
         while(lines.hasNext()) {
            String line = (String)lines.next();
            // Trimming drops leading and trailing whitespace, so a blank line reaches the callback
            // as an empty string.
            callback.invoke(StringsKt.trim((CharSequence) line).toString());
         }
      } catch (Throwable error) {
         try {
            // Rethrown unchanged; closeFinally closes the reader and attaches any close error to
            // this one as suppressed.
            throw error;
         } finally {
            CloseableKt.closeFinally(reader, error);
         }
      }
      reader.close();
   }

   /**
    * getBundle gives null for a missing key, a null value or a non-Bundle value, so all three end
    * in the exception.
    */
   public static final Bundle getRequiredBundle(Bundle bundle, String key) {
      Bundle result = bundle.getBundle(key);
      if (result == null) {
         throw new IllegalArgumentException("No valid saved state was found for the key '" + key + "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly.");
      } else {
         return result;
      }
   }

   /**
    * Cancellation is ignored. If rethrowIfFatal returns normally, nothing more happens. If it
    * throws, that error is attached to th and th goes to the context's exception handler.
    */
   public static final void handleCoroutineException(CoroutineContext context, Throwable th) {
      if (!(th instanceof CancellationException)) {
         try {
            DeviceUtilKt.rethrowFatal(th);
         } catch (Throwable handlerError) {
            ExceptionsKt.addSuppressed(th, handlerError);
            CoroutineExceptionHandlerKt.handleCoroutineException(context, th);
         }

      }
   }

   /**
    * Alternates items with first leading; once the shorter list runs out, the rest of the longer
    * one follows in order. Example: [a,b,c] and [1] give [a,1,b,c]. The loop stops when the result
    * holds every item, so an empty list on either side also works.
    */
   public static final ArrayList interleaveLists(List first, List second) {
      ArrayList result = new ArrayList();
      int total = first.size() + second.size();
      Iterator firstIterator = first.iterator();
      Iterator secondIterator = second.iterator();

      while(result.size() < total) {
         if (firstIterator.hasNext()) {
            result.add(firstIterator.next());
         }

         if (secondIterator.hasNext()) {
            result.add(secondIterator.next());
         }
      }

      return result;
   }

   /**
    * True for white, for transparent and for colors whose weighted luminance is above 204, where 1
    * - lum/255 < 0.2; black and all other colors give false. Alpha counts only for the exact
    * TRANSPARENT value. Example: 0xFFE0E0E0 has luminance 224, so 1-224/255≈0.12 gives true;
    * 0xFF808080 has 128, so 0.50 gives false.
    */
   public static final boolean isDarkColor(int color) {
      if (color != Color.BLACK) {
         if (color != Color.WHITE && color != Color.TRANSPARENT) {
            double luminance = 0.299D * (double)Color.red(color) + 0.587D * (double)Color.green(color) + 0.114D * (double)Color.blue(color);
            if (!(1.0D - luminance / 255.0D < 0.2D)) {
               return false;
            }
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * first must be the same length as second or one char longer, and chars alternate starting with
    * first. Example: "ace" and "bd" give "abcde". Any other length pair is reported and gives
    * null.
    */
   public static String interleaveStrings(String first, String second) {
      int difference = first.length() - second.length();
      if (difference >= 0 && difference <= 1) {
         StringBuilder builder = new StringBuilder(first.length() + second.length());

         for(int index = 0; index < first.length(); ++index) {
            builder.append(first.charAt(index));
            if (second.length() > index) {
               builder.append(second.charAt(index));
            }
         }

         return builder.toString();
      } else {
         ErrorLogger.reportIllegalArgument("Invalid input received");
         return null;
      }
   }

   /**
    * Raises HSV value to at least 0.8, keeping hue and saturation. HSVToColor returns an opaque
    * color, so alpha is dropped.
    */
   public static final int lightenColor(int color) {
      float[] hsv = new float[3];
      Color.colorToHSV(color, hsv);
      hsv[2] = Math.max(hsv[2], 0.8F);
      return Color.HSVToColor(hsv);
   }

   /**
    * Example: "main" becomes "main_split" when DeviceInfo.isTablet is true, otherwise it stays
    * "main".
    */
   public static final String withSplitSuffix(String name) {
      return DeviceInfo.isTablet() ? name.concat("_split") : name;
   }

   /**
    * Immutable; add or remove throws UnsupportedOperationException.
    */
   public static Set toSingletonSet(Object item) {
      return Collections.singleton(item);
   }

   /**
    * Multiplies HSV value by factor; example: value 0.8 with factor 0.5 becomes 0.4. Factor 1
    * returns the input untouched with its alpha; any other factor returns an opaque color.
    */
   public static final int darkenColor(int color, float factor) {
      if (factor == 1.0F) {
         return color;
      } else {
         float[] hsv = new float[3];
         Color.colorToHSV(color, hsv);
         hsv[2] *= factor;
         return Color.HSVToColor(hsv);
      }
   }

   /**
    * Color.rgb sets alpha to 255. Example: 0x40123456 becomes 0xFF123456.
    */
   public static final int opaqueColor(int color) {
      return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
   }

   /**
    * For units up to seconds any int fits in nanoseconds: 2^31 s is about 2.1e18 ns, under 2^62.
    * So it stores the shifted nanosecond count with low bit 0, and larger units go to
    * toDurationFromLong for range checking.
    */
   public static final long toDurationFromInt(int value, DurationUnit unit) {
      if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
         long duration = convertDuration(value, unit, DurationUnit.NANOSECONDS) << 1;
         return duration;
      }
      return toDurationFromLong(value, unit);
   }

   public static final long toDurationFromLong(long value, DurationUnit unit) {
      // The largest value in unit whose nanosecond count still fits the shifted form; for days it
      // is 53375.
      long MAX_DURATION_NANOS = convertDuration(4611686018426999999L, DurationUnit.NANOSECONDS, unit);
      if (-MAX_DURATION_NANOS <= value && value <= MAX_DURATION_NANOS) {
         long duration = convertDuration(value, unit, DurationUnit.NANOSECONDS) << 1;
         return duration;
      }
      // Too large for nanoseconds, so the value is converted to milliseconds, clamped to ±(2^62−1)
      // so the shift in packDuration keeps its sign, and packed. Example: 100000 days becomes
      // 8.64e12 ms.
      return packDuration(kotlin.ranges.RangesKt.coerceIn(convertDuration(value, unit, DurationUnit.MILLISECONDS), -4611686018427387903L, 4611686018427387903L));
   }

   /**
    * newLine writes the platform line separator, which is not always "\n".
    */
   public static final void writeLine(BufferedWriter bufferedWriter, String line) throws IOException {
      bufferedWriter.write(line);
      bufferedWriter.newLine();
   }

   /** The value in the target unit (truncated toward zero, saturating at the long range). */
   private static long convertDuration(long value, DurationUnit from, DurationUnit to) {
      return DurationUnitKt.toTimeUnit(to).convert(value, DurationUnitKt.toTimeUnit(from));
   }
}
