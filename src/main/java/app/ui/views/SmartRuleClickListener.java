package app.ui.views;

import app.actions.DialogCallback;
import app.event.CalendarEvent;

import android.view.View;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public final class SmartRuleClickListener implements View.OnClickListener {

    public final DialogCallback callback;
    public final Calendar calendar;

    public SmartRuleClickListener(final Calendar calendar, final DialogCallback callback) {
        this.calendar = calendar;
        this.callback = callback;
    }

    @Override
    public final void onClick(final View v) {
        // Each click posts a new event with this listener's calendar and callback; the subscriber
        // does the work.
        EventBus.getDefault().post(new CalendarEvent(calendar, callback));
    }
}
