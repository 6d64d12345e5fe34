/*
 * Turns widget broadcasts into work for two services. onReceive sorts each action: lifecycle
 * actions go to onEnabled, onDisabled and onDeleted; update and track-change actions make
 * sendQuery broadcast a state query; a playing_info query result goes to the subclass's
 * handleQueryResults; anything else is copied and forwarded to WidgetUpdateService along with the
 * subclass's widget ids and layout id. Subclasses supply the layout, the provider class and the
 * handling of query results.
 */
package prirelor.gmmp.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import prirelor.gmmp.Validation;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.GMLog;

public abstract class BaseWidgetProvider extends AppWidgetProvider {
    private final static String TAG = "BaseWidgetProvider";

    /**
     * Extra launcher action strings; onReceive treats both exactly like a standard widget update.
     */
    private final static String MOTOROLA_BLUR_FIX = "com.motorola.blur.home.ACTION_SET_WIDGET_SIZE";
    private final static String HP_FIX = "mobi.intuitit.android.hpp.ACTION_READY";

    @Override
    public void onEnabled(Context TheContext) {
        // Start the MusicService with the background action.
        TheContext.startService(new Intent(TheContext, MusicService.class).setAction("prirelor.gmmp.service.BACKGROUND"));
    }

    @Override
    public void onDisabled(Context TheContext) {
        // Only WidgetUpdateService is stopped once the last widget goes; the MusicService started
        // in onEnabled is not stopped here.
        TheContext.stopService(new Intent(TheContext, WidgetUpdateService.class));
    }

    @Override
    public void onDeleted(Context TheContext, int[] WidgetIds) {
        Intent service_intent = new Intent();
        service_intent.setAction(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        // The whole id array goes under the single-id extra key, so the service gets every deleted
        // id in one intent.
        service_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetIds);
        service_intent.setClass(TheContext, WidgetUpdateService.class);
        TheContext.startService(service_intent);

    }

    @Override
    public void onReceive(Context TheContext, Intent TheIntent) {
        // Returns without handling anything when Validation rejects the context.
        if ((!Validation.isValid(TheContext)) || (null == TheContext)) {
            return;
        }

        AppWidgetManager app_mgr = AppWidgetManager.getInstance(TheContext);
        String action = TheIntent.getAction();
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            Bundle extras = TheIntent.getExtras();
            if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                // Only a single int id is read here and wrapped in a one-element array before
                // reaching onDeleted.
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                this.onDeleted(TheContext, new int[]{appWidgetId});
            }
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            onEnabled(TheContext);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            onDisabled(TheContext);
        } else {

            // Ids of widgets placed for this subclass's provider; with none placed, every
            // non-lifecycle action is dropped.
            int[] widget_ids = app_mgr.getAppWidgetIds(new ComponentName(TheContext, getWidgetClass()));
            if (widget_ids.length > 0) {
                if (action.equals("prirelor.gmmp.action.QUERY_RESULT")) {
                    // A query result of any other type skips this branch and falls through to the
                    // forwarding below.
                    if (TheIntent.getStringExtra("query_type").equals("playing_info")) {
                        handleQueryResults(TheContext, TheIntent, widget_ids);
                        return;
                    }
                } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                        action.equals(MOTOROLA_BLUR_FIX) ||
                        action.equals(HP_FIX)) {
                    // Update requests are not sent to the service directly; they broadcast a state
                    // query instead.
                    sendQuery(TheContext);
                    return;
                } else if (action.equals("prirelor.gmmp.action.TRACK_CHANGE")) {
                    sendQuery(TheContext);
                    return;
                }

                //  Send everything else forward.
                sendIntentToService(TheContext, TheIntent, widget_ids);
            }
        }
    }

    protected void sendQuery(Context TheContext) {
        GMLog.d(TAG, "Sending query");
        Intent update_intent = new Intent();
        update_intent.setAction("prirelor.gmmp.command.QUERY");
        update_intent.putExtra("query_type", "state");
        // Carries this app's package name so whoever answers the query can direct the reply back
        // here.
        update_intent.putExtra("return_package", TheContext.getPackageName());
        TheContext.sendBroadcast(update_intent);
    }

    protected void sendIntentToService(Context TheContext, Intent TheIntent, int[] WidgetIds) {
        // Copying the incoming intent keeps its action and extras for the service, which then also
        // receives this subclass's widget ids and layout.
        Intent service_intent = new Intent(TheIntent);
        service_intent.putExtra("widget_ids", WidgetIds);
        service_intent.putExtra("layout_id", getLayoutId());
        service_intent.setClass(TheContext, WidgetUpdateService.class);
        TheContext.startService(service_intent);
    }

    //  Abstract Methods
    protected abstract int getLayoutId();

    protected abstract Class<?> getWidgetClass();

    protected abstract void handleQueryResults(Context TheContext, Intent TheIntent, int[] WidgetIds);
}
