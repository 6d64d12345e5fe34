package com.google.android.material.timepicker;

/**
 * The time picker's posted layout update (RadialViewGroup.updateLayoutParams, which
 * app/locale/LocaleRunnable kind 5 runs). Kept in this package because RadialViewGroup and that
 * method are not public.
 */
public final class RadialViewGroupAccess {
    private RadialViewGroupAccess() {
    }

    /** Runs the posted update: lays the group's children out on their circle again. */
    public static void updateLayoutParams(Object radialViewGroup) {
        ((RadialViewGroup) radialViewGroup).updateLayoutParams();
    }
}
