package prirelor.gmmp.widgets;

/**
 * Posted when the home screen widgets should be drawn again (their settings changed).
 */
public class WidgetRefreshEvent {
}
