/*
 * Binds each row of a main cursor into an inflated layout, through a binder that reads values from
 * mapped columns and sets them on target views. An optional extra mapping, added with
 * addExtraData, runs a further query per row id on a TaskProcessor; the resulting values are
 * cached by id in a 500-entry LRU and bound on the UI thread. Observers on the main cursor forward
 * data-set changes, track whether the cursor is valid, and on content changes requery and clear
 * the cache. destroy unregisters the observers and stops background work, and the adapter is not
 * usable afterwards.
 */
package prirelor.gmmp.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import prirelor.gmmp.binders.DefaultCursorBinder;
import prirelor.gmmp.binders.ICursorBinder;
import prirelor.gmmp.core.LRUCache;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.source.IExtraDataQueryBuilder;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.GMLog;

public class MultiCursorAdapter extends BaseAdapter {

	private final static String TAG = "MultiCursorAdapter";
	
	/**
	 * Pairs source columns with target view ids: From holds resolved column indices, while
	 * UnresolvedFrom keeps column names that are resolved against the first extra-query result; a
	 * null binder becomes a DefaultCursorBinder.
	 */
	private class CursorMapping {
		String[] UnresolvedFrom;
		int[] To;
		int[] From;
		IExtraDataQueryBuilder Builder;
		ICursorBinder Binder;

		public CursorMapping(int[] From, int[] To, ICursorBinder Binder, IExtraDataQueryBuilder Builder) {
			this.Builder = Builder;
			this.From = From;
			this.To = To;
			UnresolvedFrom = null;

			if (Binder == null) {
				this.Binder = new DefaultCursorBinder();
			} else {
				this.Binder = Binder;
			}

		}

		public CursorMapping(String[] From, int[] To, ICursorBinder Binder, IExtraDataQueryBuilder Builder) {
			this.Builder = Builder;
			this.From = null;
			this.To = To;
			UnresolvedFrom = From;

			if (Binder == null) {
				this.Binder = new DefaultCursorBinder();
			} else {
				this.Binder = Binder;
			}
		}
	}

	/**
	 * Passes cursor changes on to the adapter's listeners and records validity; getView binds
	 * nothing while the cursor is invalidated.
	 */
	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
			m_ValidCursor = true;
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
			m_ValidCursor = false;
		}
	}

	/**
	 * Its Handler is created on the constructing thread, and it accepts self notifications, so
	 * every content change on the main cursor leads to onContentChanged.
	 */
	private class ChangeObserver extends ContentObserver {
		public ChangeObserver() {
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			onContentChanged();
		}

	}

	private boolean m_AutoRequery;
	private Context m_Context;
	private int m_ResId;
	private CursorMapping m_MainMapping;
	private CursorMapping m_ExtraMapping;
	private Cursor m_MainCursor;
	private boolean m_ValidCursor;
	/**
	 * Index of the "_id" column in the main cursor, which getItemId reads.
	 */
	private int m_RowIDColumn;
	private DataSetObserver m_DataSetObserver;
	private ChangeObserver m_ChangeObserver;
	private TaskProcessor m_TaskProcessor;
	/**
	 * Extra-data values keyed by row id, filled by background queries and cleared on destroy and
	 * on each auto requery.
	 */
	private LRUCache<Integer, Object[]> m_Cache;

	public MultiCursorAdapter(Context TheContext, int ResId, Cursor MainCursor, String[] From, int[] To) {
		init(TheContext, MainCursor, ResId, From, To, null, true);
	}

	public MultiCursorAdapter(Context TheContext, int ResId, Cursor MainCursor, String[] From, int[] To, ICursorBinder Binder) {
		init(TheContext, MainCursor, ResId, From, To, Binder, true);
	}

	public MultiCursorAdapter(Context TheContext, int ResId, Cursor MainCursor, String[] From, int[] To, ICursorBinder Binder, boolean AutoRequery) {
		init(TheContext, MainCursor, ResId, From, To, Binder, AutoRequery);
	}

	public void setPriority(int Priority) {
		if (m_TaskProcessor != null)
			m_TaskProcessor.setPriority(Priority);
	}
	
	public void setThreadLimit(int Limit) {
		if (m_TaskProcessor != null)
			m_TaskProcessor.setThreadLimit(Limit);
	}

	protected void init(Context TheContext, Cursor MainCursor, int ResId, String[] From, int[] To, ICursorBinder Binder, boolean AutoRequery) {
		assert (MainCursor != null);
		m_AutoRequery = AutoRequery;

		m_Context = TheContext;
		m_MainCursor = MainCursor;
		// Throws IllegalArgumentException if the main cursor has no "_id" column.
		m_RowIDColumn = m_MainCursor.getColumnIndexOrThrow("_id");
		m_ResId = ResId;

		// Background queries start limited to two threads; setThreadLimit and setPriority forward
		// to this processor.
		m_TaskProcessor = new TaskProcessor(40);
		m_TaskProcessor.setThreadLimit(2);
		
		m_ChangeObserver = new ChangeObserver();
		m_DataSetObserver = new MyDataSetObserver();
		
		MainCursor.registerContentObserver(m_ChangeObserver);
		MainCursor.registerDataSetObserver(m_DataSetObserver);

		// Main columns are resolved now, so an unknown column name throws at construction.
		m_MainMapping = new CursorMapping(resolveFrom(MainCursor, From), To, Binder, null);

		m_ExtraMapping = null;
		m_Cache = new LRUCache<Integer, Object[]>(500);
		
		m_ValidCursor = true;
	}

	/**
	 * Mappings become null here, so getView and addExtraData-dependent work must not follow a call
	 * to destroy.
	 */
	public void destroy() {
		m_TaskProcessor.shutdown();
		m_MainCursor.unregisterContentObserver(m_ChangeObserver);
		m_MainCursor.unregisterDataSetObserver(m_DataSetObserver);
		
		m_ChangeObserver = null;
		m_DataSetObserver = null;
		
		if (m_MainMapping != null) {
			if (m_MainMapping.Binder != null)
				m_MainMapping.Binder.destroy();
			m_MainMapping = null;
		}
		
		if (m_ExtraMapping != null) {
			if (m_ExtraMapping.Binder != null)
				m_ExtraMapping.Binder.destroy();
			m_ExtraMapping = null;
		}
		
		m_Cache.evictAll();
	}
	
	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int Position) {
		return true;
	}

	public Object getItem(int Position) {
		m_MainCursor.moveToPosition(Position);
		return m_MainCursor;
	}

	/**
	 * Returns 0 when the cursor is invalidated or closed, when the position cannot be reached, or
	 * when reading throws.
	 */
	public long getItemId(int Position) {
		long result = 0;
		try {
			Cursor main_cursor = getCursor();
			if (m_ValidCursor && !main_cursor.isClosed()) {
				if (main_cursor.moveToPosition(Position)) {
					result = main_cursor.getLong(m_RowIDColumn);
				}
			}
		} catch (Exception ex) {
			GMLog.e(TAG, ex);
		}

		return result;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getView(int Position, View ConvertView, ViewGroup Parent) {
		View v;
		if (ConvertView == null) {
			v = SkinUtils.inflateLayout(m_ResId, Parent, false);
		} else {
			v = ConvertView;
		}

		// If inflation yields no view, an empty LinearLayout is returned so the list still gets a
		// row.
		if (v == null) {
			GMLog.e(TAG, "Out of memory!");
			v = new LinearLayout(m_Context);
		} else {
			// Update views
			if (m_ValidCursor) {
				if (!m_MainCursor.moveToPosition(Position)) {
					throw new IllegalStateException("couldn't move cursor to position " + Position);
				}

				populateView(m_MainCursor, m_MainMapping, v);

				if (m_ExtraMapping != null) {
					// The row id is stored as the view's tag, so a queued task can tell whether
					// the view has since been reused for another row.
					int item_id = (int) getItemId(Position);
					v.setTag(item_id);

					Object[] cached_extra_data = m_Cache.get(item_id);
					// On a cache miss the query is queued and the view reset at once, so a
					// recycled view does not show another row's extra data; on a hit the cached
					// values are bound directly.
					if (cached_extra_data == null) {
						backgroundUpdateView(item_id, v, m_ExtraMapping);
						m_ExtraMapping.Binder.resetView(v, m_ExtraMapping.To);
					} else {
						m_ExtraMapping.Binder.bindView(v, m_ExtraMapping.To, cached_extra_data);
					}
				}
			}
		}

		return v;
	}

	private void populateView(Cursor TheCursor, CursorMapping Mapping, View V) {
		Object[] values = Mapping.Binder.getValuesFromCursor(TheCursor, Mapping.From);
		Mapping.Binder.bindView(V, Mapping.To, values);
	}

	public void addExtraData(IExtraDataQueryBuilder Builder, String[] From, int[] To, ICursorBinder Binder) {
		m_ExtraMapping = new CursorMapping(From, To, Binder, Builder);
	}

	/**
	 * Runs on a processor thread, and skips the query if the view's tag no longer equals Id.
	 * Column names are resolved once from the first result and shared by all rows, so every extra
	 * query must return the same columns. An empty result caches nothing, so the query runs again
	 * on the next getView. The result cursor is closed after use.
	 */
	private void backgroundUpdateView(final int Id, final View V, final CursorMapping Mapping) {
		m_TaskProcessor.addTask(new Runnable() {
			public void run() {
				Object tag = V.getTag();
				if ((Integer)tag == Id) {
					Cursor result = Mapping.Builder.buildQuery(m_Context, Id);

					// Resolve column indices
					if (Mapping.From == null) {
						Mapping.From = resolveFrom(result, Mapping.UnresolvedFrom);
						Mapping.UnresolvedFrom = null;
					}

					if (result.moveToFirst()) {
						final Object[] from_values = Mapping.Binder.getValuesFromCursor(result, Mapping.From);
						m_Cache.put(Id, from_values);

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Mapping.Binder.bindView(V, Mapping.To, from_values);
								V.refreshDrawableState();
							}
						});
					}

					result.close();
				}
			}
		});
	}

	/**
	 * Maps each column name to its index in order; for example, names {"title","artist"} on a
	 * cursor with columns _id, title, artist give {1, 2}.
	 */
	public int[] resolveFrom(Cursor TheCursor, String[] From) {
		int[] resolved_from = new int[From.length];
		for (int i = 0; i < From.length; ++i) {
			resolved_from[i] = TheCursor.getColumnIndexOrThrow(From[i]);
		}

		return resolved_from;
	}

	protected Cursor getCursor() {
		return m_MainCursor;
	}

	public int getCount() {
		return m_MainCursor.getCount();
	}

	private Activity getActivity() {
		return (Activity) m_Context;
	}

	/**
	 * Requeries only when auto requery is on and the cursor is open; the cache is cleared because
	 * the extra data may no longer match the rows.
	 */
	protected void onContentChanged() {
		if (m_AutoRequery && m_MainCursor != null && !m_MainCursor.isClosed()) {
			GMLog.v(TAG, "Auto requerying " + m_MainCursor + " due to update");
			getCursor().requery();
			m_Cache.evictAll();
		}
	}

}
