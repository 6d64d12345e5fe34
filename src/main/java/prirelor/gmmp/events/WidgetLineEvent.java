/*
 * Holds a line index and template string that cannot change after construction; post builds one
 * and sends it on the default EventBus to the subscribers of this event type.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted by the widget metadata dialog when a line's template was chosen.
 */
public class WidgetLineEvent {
    private final int lineIndex;
    private final String template;

    public WidgetLineEvent(int lineIndex, String template) {
        this.lineIndex = lineIndex;
        this.template = template;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public String getTemplate() {
        return template;
    }

    public static void post(int lineIndex, String template) {
        EventBus.getDefault().post(new WidgetLineEvent(lineIndex, template));
    }
}
