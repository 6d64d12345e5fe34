/*
 * Fills two-line list rows from a library cursor by column index. A long press on a row is
 * forwarded to the registered click listener, and an extras Bundle is kept alongside for callers.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * A library section's rows: the name (second column) and, when the cursor has one, a detail
 * (third column). The overflow click listener gets the row position as the view's tag.
 */
public class LibraryCursorAdapter extends CursorAdapter {
    private Bundle extras = new Bundle();
    private View.OnClickListener clickListener;

    public LibraryCursorAdapter(Context context, Cursor cursor) {
        // Flags of 0 register no content observer, so the list only changes when a new cursor is
        // set.
        super(context, cursor, 0);
    }

    public void setExtras(Bundle extras) {
        // A null is replaced by an empty Bundle, so getExtras never returns null.
        this.extras = extras != null ? extras : new Bundle();
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setCursor(Cursor cursor) {
        // changeCursor also closes the previous cursor.
        changeCursor(cursor);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = view.findViewById(android.R.id.text1);
        TextView detail = view.findViewById(android.R.id.text2);
        // If the cursor has too few columns, the text is left blank.
        title.setText(cursor.getColumnCount() > 1 ? cursor.getString(1) : "");
        detail.setText(cursor.getColumnCount() > 2 ? cursor.getString(2) : "");
        view.setTag(cursor.getPosition());
        if (clickListener != null) {
            // The long press is passed to the listener with the row's view, whose tag holds the
            // cursor position.
            view.setOnLongClickListener(v -> {
                clickListener.onClick(v);
                return true;
            });
        }
    }
}
