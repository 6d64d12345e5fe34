package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.data.model.MediaTrack;

/**
 * Per-row state: the views, the bound track, its 1-based number and any running load task.
 */
class PlaylistFileAdapter$ViewHolder {
    TrackLoadTask loadTask;
    MediaTrack item;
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
    int position;

    public PlaylistFileAdapter$ViewHolder(View view, View.OnClickListener listener) {
        // Injection must come before OverflowButton is used below, since it fills that field.
        ButterKnife.inject(this, view);
        // getView reads this tag back when the row is recycled.
        view.setTag(this);
        OverflowButton.setOnClickListener(listener);
    }
}
