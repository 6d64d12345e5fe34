/*
 * Lists songs by handing a song cursor from the current music source to MusicNavListActivity as
 * top stage 3.
 */
package prirelor.gmmp.activities;

import android.database.Cursor;
import android.os.Bundle;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.util.GMLog;

public class SongsActivity extends MusicNavListActivity {
	private static final String TAG = "SongsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GMLog.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		SkinManager.getInstance().registerContext(this);
				
		registerForContextMenu(getListView());
		
		Cursor c = DataManager.getInstance()
				.getMusicSource()
				.getSongCursor(this);

		super.setTopStage(3, c);
	}

	@Override
	protected void reset() {
		GMLog.v(TAG, "reseting view");

		super.reset();
		Cursor c = DataManager.getInstance()
				.getMusicSource()
				.getSongCursor(this);

		super.setTopStage(3, c);
	}
}
