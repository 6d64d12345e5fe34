/*
 * Holds one static, process-wide, insertion-ordered map and gets its log tag from LogTagged's
 * default.
 */
package app.fennonia;

import java.util.LinkedHashMap;

import app.helpers.LogTagged;

public final class FragmentRegistry
implements LogTagged {
	public static final LinkedHashMap registry = new LinkedHashMap();

	@Override // app.helpers.LogTagged
	public String getLogTag() {
		return LogTagged.DefaultImpls.getLogTag(this);
	}
}
