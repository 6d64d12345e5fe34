/*
 * Lists ViewOrderAdapterItem entries in a skinned row layout, showing each item's Entry text.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import prirelor.gmmp.R;
import prirelor.gmmp.skin.SkinUtils;

import java.util.ArrayList;

public class ViewOrderAdapter extends ArrayAdapter<ViewOrderAdapter.ViewOrderAdapterItem>
{
	//--------------------------------------------------------------------------
	// Class ViewOrderAdapterItem declaration
	//--------------------------------------------------------------------------
	public static class ViewOrderAdapterItem
	{
		public String Entry;
		/**
		 * Not read by this adapter.
		 */
		public String Value;
	}

	//--------------------------------------------------------------------------
	public ViewOrderAdapter(Context TheContext, ArrayList<ViewOrderAdapterItem> Items)
	{
		super(TheContext, R.layout.view_order_item_layout, Items);
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Every row uses the same layout, so any recycled view can serve any position.
		return 1;
	}

	@Override
	public int getItemViewType(int Position)
	{
		return 0;
	}

	@Override
	public View getView(int Position, View ConvertView, ViewGroup Parent)
	{
		ViewOrderAdapterItem item = getItem(Position);
		View v = ConvertView;
		// Inflated through SkinUtils rather than the superclass, and recycled views are reused as
		// they are.
		if (v == null)
			v = SkinUtils.inflateLayout(R.layout.view_order_item_layout, Parent, false);
		
		TextView text_view = (TextView) SkinUtils.findViewById(v, R.id.view_order_item_name);
		text_view.setText(item.Entry);
		
		return v;
	}
}
