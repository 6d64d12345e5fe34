/*
 * Reads every mapped column as a string and writes each into the TextView at the same index, and a
 * reset shows "-" in each. It holds no resources, so destroy does nothing.
 */
package prirelor.gmmp.binders;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import prirelor.gmmp.skin.SkinUtils;

public class DefaultCursorBinder implements ICursorBinder
{
	@Override
	public void destroy()
	{
	}

	@Override
	public Object[] getValuesFromCursor(Cursor TheCursor, int[] From)
	{
		String[] from_values = new String[From.length];
		for (int i = 0; i < From.length; i++)
			from_values[i] = TheCursor.getString(From[i]);
		
		return from_values;
	}

	@Override
	public void bindView(View V, int[] To, Object[] Values)
	{
		// Values must be the String[] built by getValuesFromCursor, with one entry per To id.
		String[] from_values = (String[]) Values;
		for (int i = 0; i < To.length; i++)
		{
			TextView tv = (TextView) SkinUtils.findViewById(V, To[i]);
			tv.setText(from_values[i]);
		}
	}

	@Override
	public void resetView(View V, int[] To)
	{
		for (int i = 0; i < To.length; i++)
		{
			TextView tv = (TextView) SkinUtils.findViewById(V, To[i]);
			tv.setText("-");
		}
	}
}
