/*
 * Shows a list of tracks, one row each, with a 1-based number, title, artist or folder, and
 * duration. The selected index is drawn with a separate highlight layout, reported as its own view
 * type so recycled rows keep matching layouts. Edit mode shows a picker and forces single-line
 * titles. Filename-only mode shows the file name and its parent folder. A track that is not
 * populated is read through a Tag for its title, artist and length.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Playlist list adapter
public class PlaylistAdapter extends ArrayAdapter<ITrack> {
	// Index of track to be highlighted
	private int m_SelectedIndex;
	/**
	 * Layout used for normal rows; m_HighlightResource is used for the row at m_SelectedIndex.
	 */
	private int m_DefaultResource;
	private int m_HighlightResource;
	/**
	 * When set, each row shows its picker view and the title stays on one line.
	 */
	private boolean m_EditMode;
	private boolean m_FilenameOnly;
	private boolean m_SingleLine;

	public PlaylistAdapter(Context TheContext, int Resource, int HighlightResource, ArrayList<ITrack> Tracks) {
		super(TheContext, Resource, Tracks);
		m_SelectedIndex = -1;
		m_DefaultResource = Resource;
		m_HighlightResource = HighlightResource;
		m_EditMode = false;
		m_FilenameOnly = false;
		m_SingleLine = true;
	}
	
	public void setFilenameOnly(boolean Enabled) {
		m_FilenameOnly = Enabled;
	}

	public void setSingleLineMode(boolean Enabled) {
		m_SingleLine = Enabled;
	}

	/**
	 * Two types, so a recycled view is only handed to rows that use the same layout (normal or
	 * highlight).
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int Position) {
		return (Position == m_SelectedIndex ? 1 : 0);
	}

	@Override
	public View getView(int Position, View ConvertView, ViewGroup Parent) {
		ITrack track = getItem(Position);

		View v = ConvertView;
		int resource = m_DefaultResource;
		if (Position == m_SelectedIndex) {
			resource = m_HighlightResource;
		}
		
		if (v == null) {
			v = SkinUtils.inflateLayout(resource, Parent, false);
		}

		TextView title_text = (TextView) SkinUtils.findViewById(v, R.id.playlist_item_title);
		TextView artist_text = (TextView) SkinUtils.findViewById(v, R.id.playlist_item_artist);
		TextView duration_text = (TextView) SkinUtils.findViewById(v, R.id.playlist_item_trackduration);
		TextView trackno = (TextView) SkinUtils.findViewById(v, R.id.playlist_item_trackno);
		View picker = SkinUtils.findViewById(v, R.id.picker);

		if (m_EditMode) {
			title_text.setSingleLine(true);
			picker.setVisibility(View.VISIBLE);
		} else {
			picker.setVisibility(View.GONE);
			title_text.setSingleLine(m_SingleLine);
		}

		// Only the number is set when the track or its URI is null.
		trackno.setText(String.valueOf(Position + 1));
		if (track != null && track.getUri() != null) {
			if (m_FilenameOnly) {
				// The track's string form is taken as a file path; for example, /music/a/b.mp3
				// shows "b.mp3" with "/a/" below it.
				File track_file = new File(track.toString());
				title_text.setText(track_file.getName());
				File parent_file = track_file.getParentFile();
				String foldername;
				if (parent_file != null) {
					foldername = "/" + parent_file.getName() + "/";
				} else {
					foldername = "";
				}
				artist_text.setText(foldername);

				if (track.isPopulated()) {
					duration_text.setText(StringUtil.toTimeString(track.getDuration()));
				} else {
					// A track without populated data has its length read from the file through a
					// Tag.
					Tag tag = new Tag(track.toString());
					duration_text.setText(StringUtil.toTimeString(tag.getLength()));
				}
			} else if (track.isPopulated()) {
				title_text.setText(track.getTrackname());
				artist_text.setText(track.getArtist());
				duration_text.setText(StringUtil.toTimeString(track.getDuration()));
			} else {
				Tag tag = new Tag(track.toString());

				String duration = StringUtil.toTimeString(tag.getLength());

				String trackname;
				// An empty tag title falls back to the last URI path segment; with no segments the
				// empty title is kept.
				if ("".equals(tag.getTrackName())) {
					List<String> segs = track.getUri().getPathSegments();

					if (segs.size() > 0) {
						trackname = segs.get(segs.size() - 1);
					} else {
						trackname = tag.getTrackName();
					}
				} else {
					trackname = tag.getTrackName();
				}

				title_text.setText(trackname);
				artist_text.setText(tag.getArtist());
				duration_text.setText(duration);
			}

		}

		return v;
	}

	/**
	 * Does not notify the list, so the caller must refresh it; -1, the initial value, matches no
	 * row.
	 */
	public void setSelectedIndex(int Index) {
		m_SelectedIndex = Index;
	}

	public int getSelectedIndex() {
		return m_SelectedIndex;
	}

	/**
	 * Invalidation redraws every row so pickers appear or disappear at once.
	 */
	public void toggleEditMode() {
		m_EditMode = !m_EditMode;
		notifyDataSetInvalidated();
	}

	public boolean getEditMode() {
		return m_EditMode;
	}
	
	public void setEditMode(boolean EditMode) {
		m_EditMode = EditMode;
		notifyDataSetInvalidated();
	}

}
