package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;

/**
 * Holds the views of one queue row. getView finds it again through the row's tag.
 */
class QueueAdapter$ViewHolder {
    @InjectView(R.id.playlist_item_title)
    TextView TitleText;
    @InjectView(R.id.playlist_item_artist)
    TextView ArtistText;
    @InjectView(R.id.playlist_item_trackduration)
    TextView DurationText;
    @InjectView(R.id.picker)
    View Picker;
    @InjectView(R.id.listitem_overflow_button)
    ImageButton OverflowButton;

    public QueueAdapter$ViewHolder(View view, View.OnClickListener listener) {
        // Injection fills OverflowButton, so it must precede the listener setup.
        ButterKnife.inject(this, view);
        view.setTag(this);

        OverflowButton.setOnClickListener(listener);
    }
}
