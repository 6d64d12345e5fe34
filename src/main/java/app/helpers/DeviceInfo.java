package app.helpers;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.google.android.gms.internal.ads.zzds;
import com.google.android.gms.internal.play_billing.zzgr;

import java.util.ArrayList;

public final class DeviceInfo implements V.B_2, c4.k_2, T3.f_2.a_2 {
    public DeviceInfo() {
    }

    public final static int sumWithOffset(int value, int first, int second) {
        return first + zzgr.zzz(value) + second;
    }

    public final static int scaleClamped(int value, int numerator, int denominator, int offset, int minimum) {
        // Division truncates before the offset is added. For example, 10 * 3 / 4 = 7, plus 2 gives
        // 9, and max(9, 5) = 9.
        return Math.max(((value * numerator) / denominator) + offset, minimum);
    }

    public final static String buildStringWithInts(int first, int second, String prefix, String middle) {
        StringBuilder sbAppend = new StringBuilder(prefix).append(first);
        sbAppend.append(middle);
        sbAppend.append(second);
        return sbAppend.toString();
    }

    public final static String buildStringWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public final static String concatFourStrings(String str, String str2, String str3, String str4) {
        return str + str2 + str3 + str4;
    }

    public final static void reportMessage(String suffix, String prefix, String tag) {
        zzds.zzc(tag, prefix.concat(String.valueOf(suffix)));
    }

    @Override // V.B_2
    public V.e0_2 a(View view, V.e0_2 windowInsets) {
        // Returns the insets unchanged and consumes none of them.
        return windowInsets;
    }

    @Override
    public String b(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Features are checked in order, so a device that reports several gets the first match.
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return "tv";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
        }
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            return "auto";
        }
        // The embedded feature is only checked from API 26. Any device that matches none of the
        // features yields an empty string.
        return (sdkInt < 26 || !context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) ? "" : "embedded";
    }

    @Override // c4.k_2
    public Object d() {
        // Every call returns a new mutable list.
        return new ArrayList<>();
    }
}
