/*
 * Combines several child adapters into one list, each section optionally preceded by a header row.
 * Sections keep their insertion order, and every position lookup walks them in that order. For
 * each section it subtracts that section's row count, plus one for its header when headers are
 * visible, until the position falls inside a section. One shared DataSetObserver is registered on
 * every child and forwards their change and invalidation events to this adapter's own observers.
 * Headers exist only when the constructor is given a header layout resource, and destroy()
 * unregisters the shared observer from every child.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import prirelor.gmmp.util.GMLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter
{
	public final static String SECTION_HEADER = "Header";
	public final static String SECTION_INVALID = "Invalid";
	public final static int TYPE_SECTION_HEADER = 0;

	private final static String TAG = "SepListAdapter";

	public ArrayAdapter<String> m_Headers;
	/**
	 * Insertion order fixes where each section's rows appear, and it must match the order of names
	 * added to m_Headers.
	 */
	public Map<String, Adapter> m_Sections = new LinkedHashMap<String, Adapter>();
	public boolean m_VisibleHeaders;

	/**
	 * A child's data change changes this adapter's positions too, so this observer re-notifies
	 * this adapter's observers.
	 */
	private DataSetObserver m_DataObserver = new DataSetObserver()
	{
	    @Override
	    public void onChanged()
	    {
	        notifyDataSetChanged();
	    }
	    @Override
	    public void onInvalidated()
	    {
	        notifyDataSetInvalidated();
	    }
	};

	//---------------------------------------------------------------------------
	public SeparatedListAdapter(Context TheContext)
	{
		// Without a header resource there are no header rows, so positions map straight onto child
		// rows.
		m_Headers = null;
		m_VisibleHeaders = false;
	}
	
	//---------------------------------------------------------------------------
	public SeparatedListAdapter(Context TheContext, int HeaderResource)
	{
		m_Headers = new ArrayAdapter<String>(TheContext, HeaderResource);
		m_VisibleHeaders = true;
	}

	//---------------------------------------------------------------------------
	public void destroy()
	{
		final Iterator<Adapter> a_itr = m_Sections.values().iterator();
		while (a_itr.hasNext())
		{
			try
			{
				a_itr.next().unregisterDataSetObserver(m_DataObserver);
			}
			catch (Exception ex)
			{
				GMLog.e(TAG, ex);
			}
		}
		
		m_DataObserver = null;
	}
	
	//---------------------------------------------------------------------------
	public void addSection(String Section, Adapter TheAdapter)
	{
		if (TheAdapter == null)
		{
			GMLog.e(TAG, "Adapter is null");
			return;
		}
		// Header names are added in the same order as sections, so getView can look up a header by
		// section index.
		if (null != m_Headers)
			m_Headers.add(Section);
		m_Sections.put(Section, TheAdapter);
		TheAdapter.registerDataSetObserver(m_DataObserver);
	}

	//---------------------------------------------------------------------------
	@Override
	public Object getItem(int Position)
	{
		// With headers on and sections A (2 items) and B (3 items): 0 gives "A", 1 and 2 give A's
		// items 0 and 1, and 3 gives "B". Position 3 is not below A's size of 3, so it drops to 0
		// in B and returns B's key.
		Iterator<String> sec_itr = m_Sections.keySet().iterator();
		while (sec_itr.hasNext())
		{
			Object sec_key = sec_itr.next();
			Adapter a = m_Sections.get(sec_key);
			int the_size = a.getCount();

			if (m_VisibleHeaders)
			{
				++the_size;
				if (Position == 0)
					return sec_key;
				if (Position < the_size)
					return a.getItem(Position - 1);
			}
			else if (Position < the_size)
				return a.getItem(Position);

			Position -= the_size;
		}
		// A position past the last row yields null.
		return null;
	}

	//---------------------------------------------------------------------------
	@Override
	public int getCount()
	{
		int the_count = 0;

		// Each section adds one header row when headers are visible, so sections of 2 and 3 items
		// give 7 rows.
		int the_extra = m_VisibleHeaders ? 1 : 0;

		final Iterator<Adapter> sec_itr = m_Sections.values().iterator();
		while (sec_itr.hasNext())
		{
			Adapter a = sec_itr.next();
			if (a != null)
				the_count += a.getCount() + the_extra;
		}
		return the_count;
	}

	//---------------------------------------------------------------------------
	@Override
	public int getViewTypeCount()
	{
		// One type for headers plus every child's own types; headers and two single-type children
		// give 3.
		int count = 0;
		if (m_VisibleHeaders)
			++count;

		final Iterator<Adapter> a_itr = m_Sections.values().iterator();
		while (a_itr.hasNext())
		{
			count += a_itr.next().getViewTypeCount();
		}
		return count;
	}

	//---------------------------------------------------------------------------
	@Override
	public int getItemViewType(int Position)
	{
		// Child types are offset past the header type and past earlier sections' types, so two
		// sections never share a recycling pool.
		int type = 0;

		if (m_VisibleHeaders)
			++type;

		Iterator<String> sec_itr = m_Sections.keySet().iterator();
		while (sec_itr.hasNext())
		{
			Object sec_key = sec_itr.next();
			Adapter a = m_Sections.get(sec_key);
			int the_size = a.getCount();

			if (m_VisibleHeaders)
			{
				++the_size;
				if (Position == 0)
					return TYPE_SECTION_HEADER;
				if (Position < the_size)
					return type + a.getItemViewType(Position - 1);
			}
			else if (Position < the_size)
				return type + a.getItemViewType(Position);

			Position -= the_size;
			type += a.getViewTypeCount();
		}
		// A row past the end is never recycled.
		return Adapter.IGNORE_ITEM_VIEW_TYPE;
	}

	//---------------------------------------------------------------------------
	public String getSection(int Position)
	{
		// Returns SECTION_HEADER for a header row, the section name for an item row, and
		// SECTION_INVALID past the end.
		Iterator<String> sec_itr = m_Sections.keySet().iterator();
		while (sec_itr.hasNext())
		{
			String section = sec_itr.next();
			Adapter a = m_Sections.get(section);
			int the_size = a.getCount();

			if (m_VisibleHeaders)
			{
				++the_size;
				if (Position == 0)
					return SECTION_HEADER;
				if (Position < the_size)
					return section;
			}
			else if (Position < the_size)
				return section;

			Position -= the_size;
		}
		return SECTION_INVALID;
	}

	//---------------------------------------------------------------------------
	@Override
	public boolean areAllItemsEnabled()
	{
		// Header rows are not clickable, so with headers present not every item is enabled.
		return !m_VisibleHeaders;
	}

	//---------------------------------------------------------------------------
	@Override
	public boolean isEnabled(int position)
	{
		// Without headers every row is enabled. The short-circuit matters because a first-section
		// child row of type 0 would otherwise look like a header.
		return (!m_VisibleHeaders) || (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	//---------------------------------------------------------------------------
	@Override
	public View getView(int Position, View ConvertView, ViewGroup Parent)
	{
		// sectionnum counts sections passed and indexes m_Headers, whose order matches the
		// sections.
		int sectionnum = 0;
		Iterator<String> sec_itr = m_Sections.keySet().iterator();
		while (sec_itr.hasNext())
		{
			Object sec_key = sec_itr.next();
			Adapter a = m_Sections.get(sec_key);
			int the_size = a.getCount();

			if (m_VisibleHeaders)
			{
				++the_size;
				if (Position == 0)
					return m_Headers.getView(sectionnum, ConvertView, Parent);
				if (Position < the_size)
					return a.getView(Position - 1, ConvertView, Parent);
			}
			else if (Position < the_size)
				return a.getView(Position, ConvertView, Parent);

			Position -= the_size;
			++sectionnum;
		}
		// We shouldn't really get here
		return null;
	}

	//---------------------------------------------------------------------------
	@Override
	public long getItemId(int Position)
	{
		// Header rows get id -1, and a child row gets its child's id.
		Iterator<String> sec_itr = m_Sections.keySet().iterator();
		while (sec_itr.hasNext())
		{
			Object sec_key = sec_itr.next();
			Adapter a = m_Sections.get(sec_key);
			int the_size = a.getCount();

			if (m_VisibleHeaders)
			{
				++the_size;
				if (Position == 0)
					return -1;
				if (Position < the_size)
					return a.getItemId(Position - 1);
			}
			else if (Position < the_size)
				return a.getItemId(Position);

			Position -= the_size;
		}
		return Position;
	}

	//---------------------------------------------------------------------------
	public int getPosition(int Position)
	{
		// Converts a list position into an index within its own section, or -1 for a header row.
		Iterator<String> sec_itr = m_Sections.keySet().iterator();
		while (sec_itr.hasNext())
		{
			Object sec_key = sec_itr.next();
			Adapter a = m_Sections.get(sec_key);
			int the_size = a.getCount();

			if (m_VisibleHeaders)
			{
				++the_size;
				if (Position == 0)
					return -1;
				if (Position < the_size)
					return Position - 1;
			}
			else if (Position < the_size)
				return Position;

			Position -= the_size;
		}
		// Past the end this returns the position left over after subtracting every section's rows.
		return Position;
	}
}
