/*
 * Provides the playback mode menu, keeping the chosen mode (1, 5 or 10) in the year list state's
 * lazy preference. Creating the menu checks the item for the stored mode, and selecting an item
 * writes its mode back.
 */
package app.player;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.menu2.MenuHost;

import optional.Preference2;
import prirelor.gmmp.R;

public final class PlaybackMenuProvider implements MenuHost {
	public final YearListState model;

	public PlaybackMenuProvider(YearListState model) {
		this.model = model;
	}

	@Override
	public final void destroy() {
	}

	@Override
	public final boolean onCreateMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_playback_mode, menu);
		int mode = ((Number) ((Preference2) model.getLazyPreference()).getValue()).intValue();
		// Any stored value other than 5 or 10 checks the mode 1 item; for example, a stored 7
		// shows mode 1 as selected.
		MenuItem queueGroup = menu.findItem(mode != 5 ? mode != 10 ? R.id.playback_mode_1 : R.id.playback_mode_10 : R.id.playback_mode_5);
		queueGroup.setChecked(true);
		return true;
	}

	@Override
	public final boolean onItemSelected(MenuItem item, int selectedId) {
		int position;
		if (selectedId == R.id.playback_mode_10) {
			position = 10;
		} else if (selectedId == R.id.playback_mode_5) {
			position = 5;
		} else if (selectedId == R.id.playback_mode_1) {
			position = 1;
		} else {
			// Ids other than the three mode items return false and leave the preference unchanged.
			return false;
		}
		item.setChecked(true);
		Preference2 preference = (Preference2) model.getLazyPreference();
		preference.setValue(position);
		return true;
	}

	@Override
	public final boolean isSearchEnabled() {
		return true;
	}
}
