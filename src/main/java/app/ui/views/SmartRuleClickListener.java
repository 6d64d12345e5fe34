/*
 * On each click, posts a ShowDatePickerDialogEvent to the default EventBus carrying the stored
 * Calendar and callback. The same Calendar instance goes with every event.
 */
package app.ui.views;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.event.ShowDatePickerDialogEvent;

import android.view.View;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public final class SmartRuleClickListener implements View.OnClickListener {

    public final Function1<Calendar, Unit> callback;
    public final Calendar calendar;

    public SmartRuleClickListener(final Calendar calendar, final Function1<Calendar, Unit> callback) {
        this.calendar = calendar;
        this.callback = callback;
    }

    @Override
    public final void onClick(final View v) {
        EventBus.getDefault().post(new ShowDatePickerDialogEvent(calendar, callback));
    }
}
