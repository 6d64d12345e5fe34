/*
 * Supplies the widget_4x4_trans_layout layout and its own class to the base provider; each query
 * it sends is followed by a second broadcast asking for playing_info, and those results go
 * straight on to WidgetUpdateService.
 */
package prirelor.gmmp.widgets;

import android.content.Context;
import android.content.Intent;

import prirelor.gmmp.R;

public class Widget4x4TransProvider extends BaseWidgetProvider {
	@Override
	protected int getLayoutId() {
		return R.layout.widget_4x4_trans_layout;
	}

    @Override
    protected Class<?> getWidgetClass() {
		return Widget4x4TransProvider.class;
	}

    @Override
    protected void sendQuery(Context TheContext) {
        super.sendQuery(TheContext);

        Intent update_intent = new Intent();
        update_intent.setAction("prirelor.gmmp.command.QUERY");
        update_intent.putExtra("query_type", "playing_info");

        // Field names sent as the playing_info extra, listing what the reply should contain.
        String[] values = new String[]{"track_uri", "album_id", "album_art", "track_no"};
        update_intent.putExtra("playing_info", values);

        update_intent.putExtra("return_package", TheContext.getPackageName());
        TheContext.sendBroadcast(update_intent);
    }

    @Override
    protected void handleQueryResults(Context TheContext, Intent TheIntent, int[] WidgetIds) {
        // Results pass through unchanged apart from the added widget ids and layout id.
        sendIntentToService(TheContext, TheIntent, WidgetIds);
    }
}
