/*
 * Builds changelog views in code rather than from layout files and binds them; ItemAdapter calls
 * it for every holder. Each bind method casts its holder to the type its create counterpart
 * returns, so a header, row or more entry must be bound only to a holder made for it. It carries
 * no fields, so parcelling writes nothing and CREATOR returns a new instance.
 */
package app.item.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.changelog.ChangelogBuilder;
import app.item.SectionItemType;
import app.item.adapter.ItemAdapter;
import app.ui.items.HeaderItem;
import app.ui.items.MoreItems;
import app.ui.items.RowItem;
import app.ui.viewholder.ViewHolders;

import prirelor.gmmp.R;

import tags.ChangeLogTag;

/**
 * Draws the changelog list with plain text views: a bold release title with its date, one line per
 * change (formatted by its tag) and a "show more" line.
 */
public final class DefaultSectionItemType implements SectionItemType<ViewHolders.HeaderViewHolder, ViewHolders.RowViewHolder, ViewHolders.MoreViewHolder> {

    public static final Parcelable.Creator<DefaultSectionItemType> CREATOR = new Parcelable.Creator<DefaultSectionItemType>() {
        @Override
        public DefaultSectionItemType createFromParcel(Parcel source) {
            return new DefaultSectionItemType();
        }

        @Override
        public DefaultSectionItemType[] newArray(int size) {
            return new DefaultSectionItemType[size];
        }
    };

    private static int dp(Context context, int value) {
        // Converts dp to pixels by display density and truncates: 16 dp at density 2.75 is 44 px,
        // and 4 dp at 1.5 is 6 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** Binds a change row: its tag formats the text. */
    @Override
    public void bindHeaderViewHolder(Context context, RecyclerView.ViewHolder holder, RowItem row, ChangelogBuilder changelog) {
        // The holder must be a RowViewHolder; ItemAdapter sends RowItem entries here.
        TextView text = ((ViewHolders.RowViewHolder) holder).text;
        // Row data other than a ChangeLogTag, including null, shows the row text unchanged.
        text.setText(row.data instanceof ChangeLogTag ? ((ChangeLogTag) row.data).formatRow(context, row.text) : row.text);
    }

    /** Binds a release header: title, and the date when there is one. */
    @Override
    public void bindMoreViewHolder(Context context, RecyclerView.ViewHolder holder, HeaderItem header) {
        ViewHolders.HeaderViewHolder headerHolder = (ViewHolders.HeaderViewHolder) holder;
        headerHolder.title.setText(header.title);
        headerHolder.date.setText(header.subtitle);
        // Holders are recycled, so visibility is set both ways. A null or empty subtitle collapses
        // the date line rather than leaving a blank gap.
        headerHolder.date.setVisibility(header.subtitle == null || header.subtitle.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Binds a "more" entry: choosing it shows the release's remaining rows. */
    @Override
    public void bindRowViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, MoreItems more) {
        TextView label = ((ViewHolders.MoreViewHolder) holder).label;
        label.setText(R.string.changelog_show_more);
        // The listener is replaced on every bind, so a recycled label expands the entry it now
        // shows. expand then finds that entry by equals.
        label.setOnClickListener(view -> adapter.expand(more));
    }

    @Override
    public ViewHolders.HeaderViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent, ChangelogBuilder changelog) {
        Context context = parent.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp at the sides, 12 above the title and 4 below the date.
        layout.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 4));
        TextView title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView date = new TextView(context);
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        layout.addView(title);
        layout.addView(date);
        // Full width so the header spans the list; the height follows the two text lines.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolders.HeaderViewHolder(layout, title, date);
    }

    @Override
    public ViewHolders.MoreViewHolder createMoreViewHolder(LayoutInflater inflater, ViewGroup parent, ChangelogBuilder changelog) {
        TextView label = newLine(parent.getContext());
        // Italic sets the "show more" line apart from the change rows, which share newLine's
        // padding.
        label.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        return new ViewHolders.MoreViewHolder(label);
    }

    @Override
    public ViewHolders.RowViewHolder createRowViewHolder(LayoutInflater inflater, ViewGroup parent, ChangelogBuilder changelog) {
        return new ViewHolders.RowViewHolder(newLine(parent.getContext()));
    }

    private static TextView newLine(Context context) {
        TextView text = new TextView(context);
        // 16 dp at the sides and 4 dp above and below, for rows and the more line alike.
        text.setPadding(dp(context, 16), dp(context, 4), dp(context, 16), dp(context, 4));
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
