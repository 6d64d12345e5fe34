package prirelor.gmmp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the quick navigation views by name.
 */
public class QuickNavAdapter extends ArrayAdapter<QuickNavItem> {
    public QuickNavAdapter(Context context, ArrayList items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
