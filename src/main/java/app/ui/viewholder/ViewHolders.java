package app.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holders of the changelog list: a release header (title and date), a change row, and the
 * entry that shows a release's remaining rows.
 */
public final class ViewHolders {

    private ViewHolders() {
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView date;

        public HeaderViewHolder(View itemView, TextView title, TextView date) {
            super(itemView);
            this.title = title;
            this.date = date;
        }
    }

    public static final class RowViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public RowViewHolder(TextView itemView) {
            super(itemView);
            this.text = itemView;
        }
    }

    public static final class MoreViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public MoreViewHolder(TextView itemView) {
            super(itemView);
            this.label = itemView;
        }
    }
}
