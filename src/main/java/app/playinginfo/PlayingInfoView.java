package app.playinginfo;

import android.text.SpannableStringBuilder;
import android.view.View;

import app.events.EventSubscriber;
import app.widgets.ListItem;

import art.Artwork;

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
}
