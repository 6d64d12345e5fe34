package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;

/**
 * Holds the views of one smart playlist row, found again through the row's tag.
 */
class SmartPlaylistAdapter$ViewHolder {
    @InjectView(R.id.smart_playlist_name)
    TextView PlaylistName;
    @InjectView(R.id.listitem_overflow_button)
    ImageButton OverflowButton;

    public SmartPlaylistAdapter$ViewHolder(View view, View.OnClickListener listener) {
        // Must run before OverflowButton is used, because injection fills it.
        ButterKnife.inject(this, view);
        view.setTag(this);

        OverflowButton.setOnClickListener(listener);
    }
}
