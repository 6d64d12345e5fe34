/*
 * Reports landscape from the app Resources' current configuration; without Resources, or without a
 * configuration, it answers false.
 */
package app.player3;

import android.content.res.Configuration;
import android.content.res.Resources;

import core.AppContext;

public final class OrientationChecker implements OrientationSource {
	public static final OrientationChecker INSTANCE = new OrientationChecker();

	@Override
	public final boolean isLandscape() {
		Resources resources = AppContext.resources;
		Configuration configuration = resources != null ? resources.getConfiguration() : null;
		// 2 is Configuration.ORIENTATION_LANDSCAPE.
		return configuration != null && configuration.orientation == 2;
	}
}
