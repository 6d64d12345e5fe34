/*
 * Hands the context, the changelog builder and the rows straight to ItemAdapter; the class adds no
 * behaviour of its own.
 */
package app.changelog.ui;

import android.content.Context;

import app.changelog.ChangelogBuilder;
import app.item.adapter.ItemAdapter;

import java.util.ArrayList;

/**
 * The adapter of the changelog dialog's list.
 */
public final class ChangelogAdapter extends ItemAdapter {
    public ChangelogAdapter(Context context, ChangelogBuilder builder, ArrayList<Object> items) {
        super(context, builder, items);
    }
}
