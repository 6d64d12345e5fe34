package com.google.android.material.timepicker;

/**
 * A time picker part whose pending update is posted and run later (app/locale/LocaleRunnable
 * kind 5 runs it).
 */
public interface a_2 {
    /** Runs the posted update. */
    void l();
}
