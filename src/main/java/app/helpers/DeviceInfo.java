/*
 * Mixed static int and string helpers, plus three instance callbacks. The callbacks are an insets
 * listener that passes insets through, a device-type check based on PackageManager features, and a
 * Gson ObjectConstructor that yields empty ArrayLists. The class has no fields, so no method
 * shares state with another.
 */
package app.helpers;

import android.content.Context;
import android.os.Build;
import android.view.View;

import android.util.Log;
import com.google.protobuf.CodedOutputStream;

import java.util.ArrayList;

public final class DeviceInfo implements androidx.core.view.OnApplyWindowInsetsListener, com.google.gson.internal.ObjectConstructor {
    public DeviceInfo() {
    }

    /**
     * Adds the number of bytes protobuf needs for value as an unsigned 32-bit varint to first and
     * second. For example, 300 needs 2 bytes, so (300, 4, 1) gives 7.
     */
    public final static int sumWithOffset(int value, int first, int second) {
        return first + CodedOutputStream.computeUInt32SizeNoTag(value) + second;
    }

    /**
     * Multiplies first and divides with integer division, then adds the offset, and never returns
     * less than minimum. For example, (10, 3, 4, 1, 5): 30 / 4 = 7, plus 1 gives 8, which is above
     * 5, so the result is 8. value * numerator can overflow int before the division.
     */
    public final static int scaleClamped(int value, int numerator, int denominator, int offset, int minimum) {
        return Math.max(((value * numerator) / denominator) + offset, minimum);
    }

    /**
     * Builds prefix, first, middle, second in that order. For example, (3, 7, "a", "-") gives
     * "a3-7".
     */
    public final static String buildStringWithInts(int first, int second, String prefix, String middle) {
        StringBuilder sbAppend = new StringBuilder(prefix).append(first);
        sbAppend.append(middle);
        sbAppend.append(second);
        return sbAppend.toString();
    }

    /** The same as buildStringWithInts. */
    public final static String concat(int first, int second, String prefix, String middle) {
        return buildStringWithInts(first, second, prefix, middle);
    }

    /**
     * Builds prefix, value, suffix in that order. For example, (5, "n=", ";") gives "n=5;".
     */
    public final static String buildStringWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public final static String concatFourStrings(String str, String str2, String str3, String str4) {
        return str + str2 + str3 + str4;
    }

    /**
     * Logs at warning level under tag. String.valueOf turns a null suffix into "null", while a
     * null prefix makes concat throw.
     */
    public final static void reportMessage(String suffix, String prefix, String tag) {
        Log.w(tag, prefix.concat(String.valueOf(suffix)));
    }

    @Override // OnApplyWindowInsetsListener
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat windowInsets) {
        return windowInsets;
    }

    // the device-type version extractor
    public String deviceType(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // The features are checked in the order TV, watch, automotive, embedded, so a device that
        // reports several gets the first match. Embedded is checked only from API 26, and a device
        // with none of these features gets the empty string.
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return "tv";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            return "auto";
        }
        return (sdkInt < 26 || !context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) ? "" : "embedded";
    }

    @Override // ObjectConstructor
    public Object construct() {
        return new ArrayList<>();
    }
}
