/*
 * Glide encoder that stores an animated GIF by writing the drawable's raw byte buffer to the cache
 * file, bundled with static helpers that share no state. The helpers check map entries for nulls
 * and arguments for negatives, convert between Date and milliseconds, probe for the Android main
 * looper by reflection, and read a parcelable that follows its class name. They also prune a set
 * down to a selection and turn view-type numbers into localized titles and LibraryView objects.
 * Glide calls getEncodeStrategy and encode; the helpers can be called in any order.
 */
package app.norrolix;

import app.actions.ResourceUtils;

import app.support.ErrorLogger;

import prirelor.gmmp.R;
import selection.Selection;

import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class ResourceEncoder implements com.bumptech.glide.load.ResourceEncoder<GifDrawable> {
    /**
     * Checks the key before the value, so an entry with both null reports the key. The builder
     * capacity is the fixed text plus the other side's text: "null key in entry: null=" has 24
     * characters, so a null key with value 7 gives "null key in entry: null=7".
     */
    public static void checkEntryNotNull(Object key, Object value) {
        if (key == null) {
            String valueText = String.valueOf(value);
            int capacity = valueText.length() + 24;
            String message = new StringBuilder(capacity).append("null key in entry: null=").append(valueText).toString();
            throw new NullPointerException(message);
        }
        if (value == null) {
            String keyText = String.valueOf(key);
            // The 26 covers the 21-character prefix plus the 5-character "=null" suffix; for key
            // "id" the message is "null value in entry: id=null".
            int capacity = keyText.length() + 26;
            String message = new StringBuilder(capacity).append("null value in entry: ").append(keyText).append("=null").toString();
            throw new NullPointerException(message);
        }
    }

    /**
     * Zero passes; only negative values throw. The capacity of 40 is the 29-character middle text
     * plus room for the longest int, "-2147483648" at 11 characters; name "count" with -3 gives
     * "count cannot be negative but was: -3".
     */
    public static void checkNonnegative(int value, String name) {
        if (value < 0) {
            int capacity = name.length() + 40;
            String message = new StringBuilder(capacity).append(name).append(" cannot be negative but was: ").append(value).toString();
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Null maps to null in both directions; otherwise the value is milliseconds since the epoch,
     * so a round trip through fromTimestamp gives an equal Date.
     */
    public static Long dateToTimestamp(Date date) {
        if (date == null) {
            return null;
        }
        return date.getTime();
    }

    public static Date fromTimestamp(Long timestamp) {
        if (timestamp == null) {
            return null;
        }
        return new Date(timestamp.longValue());
    }

    /**
     * Looks up android.os.Looper by reflection so the call also works where Android classes are
     * absent: a missing class or method, a failed invocation, or a null main looper all yield
     * false.
     */
    public static boolean hasMainLooper() {
        try {
            if (Class.forName("android.os.Looper").getDeclaredMethod("getMainLooper", null).invoke(null, null) != null) {
                return true;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {}
        return false;
    }

    // The parcel holds the class name first, then the parcelable itself.
    public static Parcelable readParcelable(Parcel parcel) {
        // The named class's loader is handed to Parcel so it can find the parcelable's creator. On
        // an unknown class name the error is reported and null returned, with the name string
        // already consumed from the parcel.
        String className = parcel.readString();
        try {
            return parcel.readParcelable(Class.forName(className).getClassLoader());
        } catch (ClassNotFoundException e) {
            ErrorLogger.report(e);
            return null;
        }
    }

    // Removes every element of the set that the selection does not contain.
    public static void retainSelected(Set set, Selection selection) {
        // Iterates a snapshot copy so removing from the live set does not disturb the iteration.
        // Example: set {a, b, c} with selection items {b} ends as {b}.
        ArrayList list = new ArrayList<>(set);
        int size = list.size();
        int index = 0;
        while (index < size) {
            Object item = list.get(index);
            index++;
            if (!selection.items.contains(item)) {
                set.remove(item);
            }
        }
    }

    // The names the callers use for the helpers of this class.
    public static Date longToDate(Long timestamp) {
        return fromTimestamp(timestamp);
    }

    public static Long dateToLong(Date date) {
        return dateToTimestamp(date);
    }

    public static Parcelable readParcelableByName(Parcel parcel) {
        return readParcelable(parcel);
    }

    public static LibraryView createHolder(int viewType) {
        return createLibraryView(viewType);
    }

    public static String titleForType(int viewType) {
        return getViewTypeName(viewType);
    }

    /**
     * The title is resolved from string resources on every call, so it follows the current locale;
     * an invalid type throws before any LibraryView is built.
     */
    public static LibraryView createLibraryView(int viewType) {
        return new LibraryView(getViewTypeName(viewType), viewType, null);
    }

    // Maps a view type to its string resource.
    public static String getViewTypeName(int viewType) {
        // Valid types are 0 to 17 except 13; any other value, for example 13 or -1, throws
        // InvalidParameterException with a message such as "13 is not a valid view type".
        int resId;
        switch (viewType) {
            case 0:
                resId = R.string.album_artists;
                break;
            case 1:
                resId = R.string.artists;
                break;
            case 2:
                resId = R.string.albums;
                break;
            case 3:
                resId = R.string.genres;
                break;
            case 4:
                resId = R.string.tracks;
                break;
            case 5:
                resId = R.string.composers;
                break;
            case 6:
                resId = R.string.bookmarks;
                break;
            case 7:
                resId = R.string.effects;
                break;
            case 8:
                resId = R.string.equalizer;
                break;
            case 9:
                resId = R.string.smart_playlists;
                break;
            case 10:
                resId = R.string.playlists;
                break;
            case 11:
                resId = R.string.podcasts;
                break;
            case 12:
                resId = R.string.years;
                break;
            case 14:
                resId = R.string.audiobooks;
                break;
            case 15:
                resId = R.string.queue;
                break;
            case 16:
                resId = R.string.folder;
                break;
            case 17:
                resId = R.string.history;
                break;
            default:
                throw new InvalidParameterException(viewType + " is not a valid view type");
        }
        return ResourceUtils.getString(resId);
    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        // SOURCE tells Glide to cache the original data, which matches encode writing the
        // drawable's source buffer rather than re-encoded frames.
        return EncodeStrategy.SOURCE;
    }

    @Override
    public boolean encode(Resource<GifDrawable> data, File file, Options options) {
        // A failed write returns false instead of throwing, and Glide treats that as a failed
        // cache write.
        GifDrawable drawable = data.get();

        try {
            ByteBufferUtil.toFile(drawable.getBuffer(), file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public void setActive(boolean active) {}

    public void setChecked(boolean checked) {
        throw null;
    }
}
