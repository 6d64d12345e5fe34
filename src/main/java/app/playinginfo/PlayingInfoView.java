package app.playinginfo;

import android.text.SpannableStringBuilder;
import android.view.View;

import app.events.EventSubscriber;
import app.widgets.ListItem;

import art.Artwork;

import data.model.Checkpoint;

import java.util.List;
import java.util.Map;

public interface PlayingInfoView extends EventSubscriber {
    View getRootView();

    Map<Integer, Integer> getSpanMap();

    void setArtStyle(Artwork artwork, PlayingInfoArtStyle playingInfoArtStyle);

    /**
     * Length in seconds, not milliseconds.
     */
    void setDuration(int seconds);

    void setElapsedTime(SpannableStringBuilder text);

    void setOptions(int selected, CharSequence[] options);

    void setPlaylistInfo(String info);

    /**
     * Position is in milliseconds. scheduled is true when called from a run whose arg is nonzero.
     */
    void setPosition(int position, boolean scheduled);

    void setRemainingTime(SpannableStringBuilder text);

    void setTheme(ListItem listItem);

    /** The current track's lyrics, empty when it has none. A view without a lyrics widget ignores them. */
    default void setLyrics(String lyrics) {
    }

    /** The bound metadata lines, one single-line item each, shown row by row. */
    default void setPlayingInfoMetadata(List<ListItem> lines) {
        for (int i = 0; i < lines.size(); i++) {
            setOptions(i, lines.get(i).getRow(0));
        }
    }

    /** The theme's playing accent colour. A view without accent-tinted parts ignores it. */
    default void setColor(int color) {
    }

    /** Every bookmark, for views that mark them. A view without bookmark marks ignores them. */
    default void setBookmarkData(List<Checkpoint> bookmarks) {
    }
}
