package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The shortcut rows above a library section ("All songs"...); their long press goes to the
 * listener with the row position as the view's tag.
 */
public class HeaderAdapter extends ArrayAdapter<String> {
    private final View.OnClickListener clickListener;

    public HeaderAdapter(Context context, ArrayList<String> items, View.OnClickListener clickListener) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setTag(position);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onClick(v);
                return true;
            }
        });
        return view;
    }
}
