package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;

/**
 * Holds the views of one playlist row and attaches itself as that row's tag.
 */
public class PlaylistsAdapter$ViewHolder {
    @InjectView(R.id.playlist_file_listitem_name)
    TextView NameText;
    @InjectView(R.id.listitem_overflow_button)
    ImageButton OverflowButton;

    public PlaylistsAdapter$ViewHolder(View view, View.OnClickListener listener) {
        // Must run before OverflowButton is used, because injection fills the field.
        ButterKnife.inject(this, view);
        view.setTag(this);

        OverflowButton.setOnClickListener(listener);
    }
}
