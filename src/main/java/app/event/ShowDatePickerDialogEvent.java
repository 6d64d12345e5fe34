package app.event;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Asks the main screen for a date picker starting at calendar's date. On OK, callback gets a
 * Calendar of now with the picked year, month and day.
 */
public final class ShowDatePickerDialogEvent extends TextHolder {
    public final Calendar calendar;
    public final Function1<Calendar, Unit> callback;

    public ShowDatePickerDialogEvent(Calendar calendar, Function1<Calendar, Unit> callback) {
        this.calendar = calendar;
        this.callback = callback;
    }
}
