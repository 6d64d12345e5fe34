/*
 * Shows the play queue as numbered track rows, highlights the playing track and switches between a
 * compact and a normal layout. The playing row has its own view type, because its bold highlight
 * colouring is applied only when a row is inflated and must not be handed to other rows. Each bind
 * sets the margin, picker and line mode for the current mode. It then fills the text from the
 * loaded track, from the file path, or from tags read from the file. Mode toggles invalidate the
 * data set, and the other setters take effect on the next bind.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.adapters.options.QueueDisplayOptions;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.theme.ThemeColors;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.ImageFileChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QueueAdapter extends ArrayAdapter<MediaTrack> implements QueueDisplayOptions {

    /**
     * The row layout passed in, used for every inflation in getView.
     */
    private int itemLayout;
    /**
     * -1 matches no position, so no row is highlighted until setPlayingPosition is called.
     */
    private int playingPosition = -1;
    /**
     * Pixel size of the default spacing dimension, used as the title's left margin outside compact
     * mode.
     */
    private int spacing;
    private boolean compactMode;
    private boolean singleLine;
    private boolean showPaths;
    private View.OnClickListener clickListener;

    public QueueAdapter(Context context, int layout, ArrayList<MediaTrack> objects, View.OnClickListener clickListener) {
        super(context, layout, objects);

        itemLayout = layout;
        compactMode = false;
        showPaths = false;
        singleLine = true;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.layout_default_spacing);

        this.clickListener = clickListener;
    }

    public void setShowPaths(boolean enabled) {
        showPaths = enabled;
    }

    public void setSingleLine(boolean enabled) {
        singleLine = enabled;
    }

    @Override
    public int getViewTypeCount() {
        // will allow to switch between highlit and normal track item
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with playingPosition 3, row 3 is type 1 and every other row is type 0. The
        // list therefore recycles a highlighted view only into the playing row.
        return position == this.playingPosition ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaTrack item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = ViewInflater.inflate(parent.getContext(), itemLayout, parent, false);

            viewHolder = new ViewHolder(convertView, clickListener);

            // The highlight is applied only to a freshly inflated view, since a recycled type-1
            // view already carries it.
            if (position == playingPosition) {
                ThemeColors colors = ThemeManager.getInstance().getColors();

                // don't do anything if the theme colors are NULL
                if (colors != null) {
                    int col = colors.getHighlightColor();
                    viewHolder.TitleText.setTextColor(col);
                    // Passing the current typeface with BOLD keeps the font family and adds bold
                    // style.
                    viewHolder.TitleText.setTypeface(viewHolder.TitleText.getTypeface(), Typeface.BOLD);
                    viewHolder.DurationText.setTextColor(col);
                    viewHolder.DurationText.setTypeface(viewHolder.DurationText.getTypeface(), Typeface.BOLD);
                    viewHolder.ArtistText.setTextColor(col);
                    viewHolder.ArtistText.setTypeface(viewHolder.ArtistText.getTypeface(), Typeface.BOLD);
                }
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.OverflowButton.setTag(position);

        if (compactMode) {
            viewHolder.TitleText.setSingleLine(true);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.TitleText.getLayoutParams();
            // Margins are changed only when they differ, so unchanged rows skip a layout update.
            // For example, a row last bound in normal mode with a left margin of spacing is reset
            // to 0 here.
            if (params.leftMargin != 0) {
                params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
                viewHolder.TitleText.setLayoutParams(params);
            }

            viewHolder.Picker.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.TitleText.getLayoutParams();
            if (params.leftMargin != spacing) {
                params.setMargins(spacing, params.topMargin, params.rightMargin, params.bottomMargin);
                viewHolder.TitleText.setLayoutParams(params);
            }

            viewHolder.Picker.setVisibility(View.GONE);
            // singleLine applies only outside compact mode, because compact rows are set to
            // single-line above.
            viewHolder.TitleText.setSingleLine(singleLine);
        }

        // Rows whose item or URI is null get no text update on this bind.
        if (item != null && item.getUri() != null) {
            if (showPaths) {
                // The path comes from item.toString(). If that gives /a/Music/x.mp3, the artist
                // line reads /Music/ and the title reads "n. x.mp3". A file with no parent leaves
                // the artist line empty.
                File trackFile = new File(item.toString());
                File dir = trackFile.getParentFile();
                String dirString = "";

                if (dir != null)
                    dirString = (String.format("/%s/", dir.getName()));

                viewHolder.ArtistText.setText(dirString);
                viewHolder.TitleText.setText(String.format("%d. %s", position + 1, trackFile.getName()));
                viewHolder.ArtistText.setText(dirString);
                viewHolder.DurationText.setText(ImageFileChecker.formatDuration(item.getDuration()));

                if (item.isLoaded()) {
                    viewHolder.DurationText.setText(ImageFileChecker.formatDuration(item.getDuration()));
                } else {
                    // For an unloaded track, the length is read from the file's tags each time the
                    // row is bound.
                    Tag tag = new Tag(item.toString());
                    viewHolder.DurationText.setText(ImageFileChecker.formatDuration(tag.getLength()));
                }
            } else if (item.isLoaded()) {
                viewHolder.TitleText.setText(String.format("%d. %s", position + 1, item.getTitle()));
                viewHolder.ArtistText.setText(item.getArtist());
                viewHolder.DurationText.setText(ImageFileChecker.formatDuration(item.getDuration()));
            } else {
                String title = "";
                Tag tag = new Tag(item.toString());

                // An empty tag title falls back to the URI's last path segment, for example
                // "a.mp3" for the path /music/a.mp3. If the URI has no segments, the empty tag
                // title is kept.
                if ("".equals(tag.getTrackName())) {
                    List<String> segments = item.getUri().getPathSegments();

                    if (segments.size() > 0)
                        title = segments.get(segments.size() - 1);
                    else
                        title = tag.getTrackName();
                } else {
                    title = tag.getTrackName();
                }

                viewHolder.TitleText.setText(String.format("%d. %s", position + 1, title));
                viewHolder.ArtistText.setText(tag.getArtist());
                viewHolder.DurationText.setText(ImageFileChecker.formatDuration(tag.getLength()));
            }
        }

        return convertView;
    }


    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Only stores the position; the new highlight shows once the list rebinds its rows.
     */
    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    @Override
    public void toggleCompactMode() {
        compactMode = !compactMode;
        // Invalidating makes the list rebuild its rows, so each row picks up the new margins,
        // picker visibility and line mode.
        notifyDataSetInvalidated();
    }

    @Override
    public boolean isCompactMode() {
        return compactMode;
    }

    public void setCompactMode(boolean compact) {
        compactMode = compact;
        notifyDataSetInvalidated();
    }

    static class ViewHolder {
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

        /**
         * Binds the annotated fields, stores the holder as the view's tag for getView, and sends
         * overflow clicks to the shared listener.
         */
        public ViewHolder(View view, View.OnClickListener listener) {
            ButterKnife.inject(this, view);
            view.setTag(this);

            OverflowButton.setOnClickListener(listener);
        }
    }
}
