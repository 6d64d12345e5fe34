/*
 * Static wrappers for platform calls: getting the named sRGB ColorSpace and setting a job's
 * battery-not-low requirement; noOp does nothing.
 */
package app.compat2;

import android.app.job.JobInfo;
import android.graphics.ColorSpace;

public final class ColorSpaceHelper {
    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void noOp() {
    }

    public static void setBatteryNotLow(JobInfo.Builder jobBuilder, boolean required) {
        jobBuilder.setRequiresBatteryNotLow(required);
    }
}
