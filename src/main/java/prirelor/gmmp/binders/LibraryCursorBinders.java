/*
 * Shared static binders for the library lists, each a variant of DefaultCursorBinder. Artist
 * values are read as strings, album and genre values as longs, and track values as a long duration
 * followed by strings. Each bindView skips null values, leaving that view's existing text. The
 * binders are static instances shared by every list, and none of them keeps any state.
 */
package prirelor.gmmp.binders;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.StringUtil;

public class LibraryCursorBinders
{
	//---------------------------------------------------------------------------
	public static ICursorBinder ArtistBinder = new DefaultCursorBinder()
	{
		@Override
		public Object[] getValuesFromCursor(Cursor TheCursor, int[] From)
		{
			// Reads the same as the default binder; only bindView differs.
			String[] from_values = new String[From.length];
			for (int i = 0; i < From.length; i++)
				from_values[i] = TheCursor.getString(From[i]);
			
			return from_values;
		}

		@Override
		public void bindView(View V, int[] To, Object[] Values)
		{
			String[] from_values = (String[]) Values;
			for (int i = 0; i < To.length; i++)
			{
				// Saves on heap thrashing if we don't set stuff that doesn't need to be set.
				if (from_values[i] != null)
				{
					TextView tv = (TextView) SkinUtils.findViewById(V, To[i]);
					tv.setText(from_values[i]);
				}
			}
		}
	};

	//---------------------------------------------------------------------------
	public static ICursorBinder AlbumBinder = new DefaultCursorBinder()
	{
		@Override
		public Object[] getValuesFromCursor(Cursor TheCursor, int[] From)
		{
			// getLong returns a primitive, so every entry is a non-null boxed value.
			Long[] from_values = new Long[From.length];
			for (int i = 0; i < From.length; i++)
				from_values[i] = TheCursor.getLong(From[i]);
			
			return from_values;
		}

		@Override
		public void bindView(View V, int[] To, Object[] Values)
		{
			assert To.length != 2;

			Long[] from_values = (Long[]) Values;

			if (from_values[0] != null)
			{
				TextView tv = (TextView) SkinUtils.findViewById(V, To[0]);
				// Column 0 is shown as a plain number.
				tv.setText(from_values[0].toString());
			}

			if (from_values[1] != null)
			{
				TextView tv = (TextView) SkinUtils.findViewById(V, To[1]);
				// Column 1 is narrowed to int and formatted as a time string.
				tv.setText(StringUtil.toTimeString(from_values[1].intValue()));
			}
		}
		

	};

	//---------------------------------------------------------------------------
	public static ICursorBinder GenreBinder = new DefaultCursorBinder()
	{
		@Override
		public Object[] getValuesFromCursor(Cursor TheCursor, int[] From)
		{
			Long[] from_values = new Long[From.length];
			for (int i = 0; i < From.length; i++)
				from_values[i] = TheCursor.getLong(From[i]);
			
			return from_values;
		}

		@Override
		public void bindView(View V, int[] To, Object[] Values)
		{
			assert To.length != 3;

			Long[] from_values = (Long[]) Values;

			// Every column is shown as a plain number.
			for (int i = 0; i < To.length; i++)
			{
				if (from_values[i] != null)
				{
					TextView tv = (TextView) SkinUtils.findViewById(V, To[i]);
					tv.setText(from_values[i].toString());
				}
			}
		}
	};

	//------------------------------------------------------------------------
	public static ICursorBinder TrackBinder = new DefaultCursorBinder()
	{
		// Column 0 is the duration; column 2 is the track number, which falls
		// back to the cursor position when it is 0

		@Override
		public Object[] getValuesFromCursor(Cursor TheCursor, int[] From)
		{
			Object[] from_values = new Object[From.length];

			// Column 0 is read as a number so bindView can format it as a time.
			from_values[0] = TheCursor.getLong(From[0]);

			for (int i = 1; i < From.length; i++)
			{
				from_values[i] = TheCursor.getString(From[i]);
				
				if (i == 2)
				{
					// The third row (position 2) with a stored track number of 0 shows "3".
					Integer trackno = TheCursor.getInt(From[i]);
					if (trackno == 0)
						trackno = TheCursor.getPosition() + 1;
					from_values[i] = trackno.toString();
				}
				else
					from_values[i] = TheCursor.getString(From[i]);
			}
			
			return from_values;
		}
		
		@Override
		public void bindView(View V, int[] To, Object[] Values)
		{
			Object[] from_values = Values;

			if (from_values[0] != null)
			{
				TextView tv = (TextView) SkinUtils.findViewById(V, To[0]);
				// The duration is narrowed to int before formatting.
				tv.setText(StringUtil.toTimeString(((Long) from_values[0]).intValue()));
			}

			for (int i = 1; i < To.length; i++)
			{
				if (from_values[i] != null)
				{
					TextView tv = (TextView) SkinUtils.findViewById(V, To[i]);
					tv.setText(from_values[i].toString());
				}
			}
		}

	};
}
