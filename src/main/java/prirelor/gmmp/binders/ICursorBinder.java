/*
 * Contract for row binders: read column values from a cursor, apply them to a row view, reset a
 * row, and release resources in destroy.
 */
package prirelor.gmmp.binders;

import android.database.Cursor;
import android.view.View;

public interface ICursorBinder
{
	void destroy();
	Object[] getValuesFromCursor(Cursor TheCursor, int[] From);
	void bindView(View V, int[] To, Object[] Values);
	void resetView(View V, int[] To);
}
