/*
 * Shows song lyrics as styled HTML in a zoomable WebView, using lyrics, artist, track name and a
 * now-playing flag taken from the launching Intent. Lyrics that begin with a bracket are read as
 * LRC, ordered by timestamp and stripped of tags, and are then HTML-escaped. When the flag is set,
 * the activity listens on the default EventBus between onStart and onStop. On a song change it
 * reads the lyrics from a Tag, falls back to an online search, and posts a LyricsUpdater to the UI
 * thread.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.connectivity.util.ConnectivityChecker;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.LyricsResult;
import prirelor.gmmp.data.LyricsSearcher;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.events.SongChangeEvent;
import prirelor.gmmp.util.Logger;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricsActivity extends BaseActivity {

  @InjectView(R.id.lyrics_webview)
  WebView m_WebView;

  private MediaTrack song;
  private LyricsSearcher lyricsSearcher;
  private boolean nowPlaying;
  private String artist;
  private String trackName;
  private String lyrics;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    lyrics = getIntent().getStringExtra("lyrics");
    artist = getIntent().getStringExtra("artist");
    trackName = getIntent().getStringExtra("trackname");
    // With the flag false, the activity never subscribes to song-change events.
    nowPlaying = getIntent().getBooleanExtra("nowplaying", false);
    lyricsSearcher = LyricsSearcher.getInstance();

    setContentView(R.layout.activity_lyrics);

    // Injection must follow setContentView so the web view exists, and m_WebView is used right
    // after.
    ButterKnife.inject(this);

    setActionBarTitle(getString(R.string.lyrics));
    setActionBarIcon((Drawable) null);

    final WebSettings lyricsWebSettings = m_WebView.getSettings();

    lyricsWebSettings.setSupportZoom(true);
    lyricsWebSettings.setBuiltInZoomControls(true);
    // Pinch zoom stays on while the on-screen zoom buttons are hidden.
    lyricsWebSettings.setDisplayZoomControls(false);

    showLyrics();
  }

  final void showLyrics() {
    // Only text whose first character is '[' counts as LRC, and parseLrc turns it into plain text
    // before escaping.
    if (lyrics.startsWith("[")) parseLrc();
    // Escaping first makes the <br> tags added next the only markup. CRLF is replaced before lone
    // LF or CR so that each CRLF yields one break, not two.
    lyrics = TextUtils.htmlEncode(lyrics);
    lyrics = lyrics.replaceAll("^[\\r\\n]+", "").replaceAll("\\r\\n", "<br>");
    lyrics = lyrics.replaceAll("\\n", "<br>").replaceAll("\\r", "<br>").trim();

    // String.valueOf writes a null artist or track name as the text "null" instead of failing.
    String styledHtml = "<body bgcolor=\"#000000\">"
        + "<font size=\"5\" color=\"#EBEBEB\" >"
        + "<b>" + TextUtils.htmlEncode(String.valueOf(trackName)) + "</b></font>"
        + "<br><font size=\"4\" color=\"#9B9B9B\" >" + TextUtils.htmlEncode(String.valueOf(artist)) + "</font><br><br>"
        + "<font size=\"3\" color=\"#9B9B9B\" >" + lyrics + "</font></body>";

    if (m_WebView != null)
      m_WebView.loadDataWithBaseURL(null, styledHtml, null, "utf-8", null);
  }

  /**
   * Lines go into a TreeMap keyed by milliseconds, so the output follows time order, not file
   * order. For example, "[00:12.50][01:05.00]Hi" stores "Hi" at 12500 and at 65000, so it appears
   * twice.
   */
  private void parseLrc() { // parse LRC into a plain lyrics string
    try {
      BufferedReader reader = new BufferedReader(new StringReader(lyrics));

      final Pattern pattern = Pattern.compile("\\[(.*?)\\]");
      final SortedMap<Integer, String> lines = new TreeMap<>();

      String previousTag = "";
      int previousTime = 0;

      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        final Matcher matcher = pattern.matcher(line);
        final String text = line.replaceAll("\\[.*?\\]", "");

        int tagCount = 0;
        while (matcher.find()) {
          // Non-time tags such as "[ar:Name]" start with a letter, give -1 and are skipped.
          int time = parseTimestamp(matcher.group(1));

          if (time >= 0) { // valid timestamp
            // A later line with the same time replaces the earlier one.
            lines.put(time, text);
            previousTag = matcher.group(1);
            // untagged lines follow the first timestamp of the last tagged line
            if (tagCount == 0) previousTime = time;
            tagCount++;
          }
        }

        // A line with no valid timestamp goes one millisecond after the previous entry, so after
        // 12500 it gets 12501, then 12502. Untagged lines before any valid tag are dropped.
        if (tagCount == 0 && !previousTag.isEmpty()) {
          previousTime++;
          lines.put(previousTime, text);
        }
      }

      if (lines.size() > 0) {
        StringBuilder lyricsBuilder = new StringBuilder();
        for (String line : lines.values())
          lyricsBuilder.append(line).append(System.lineSeparator());

        lyrics = lyricsBuilder.toString();
      }
      else
        lyrics = lyrics.replaceAll("\\[.*?\\]", "");
    } catch (Exception ex) {
      Logger.logError("LyricsActivity", ex);
      // Any failure falls back to the original text with bracketed tags removed.
      lyrics = lyrics.replaceAll("\\[.*?\\]", "");
    }
  }

  /**
   * Result is minutes before the colon times 60000 plus seconds after it times 1000, so "01:05.50"
   * gives 65500. A missing digit or colon, a parse failure or an empty tag all give -1.
   */
  private int parseTimestamp(String timeStamp) { // as expressed in milliseconds
    int result = -1;

    try {
      if (Character.isDigit(timeStamp.charAt(0))) {
        String[] tokens = timeStamp.split(":");

        if (tokens.length > 1)
          result = (int) (Integer.parseInt(tokens[0]) * 60 * 1000 + Float.parseFloat(tokens[1]) * 1000);
      }
    } catch (Exception ex) {
      Logger.logError("LyricsActivity", ex);
    }

    return result;
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Registration is paired with onStop, so events arrive only while the activity is visible.
    if (nowPlaying) EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    super.onStop();

    if (nowPlaying) EventBus.getDefault().unregister(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    ButterKnife.reset(this);
  }

  @Override
  public boolean navigateUpTo(Intent upIntent) {
    // Up navigation just closes this screen and starts no parent activity.
    finish();
    return false;
  }

  /**
   * EventBus calls this on a background thread, and only a non-null track that differs from the
   * current song triggers a lookup.
   */
  public void onEventBackgroundThread(SongChangeEvent event) {
    final MediaTrack track = event.getTrack();

    if (track != null && (song == null || !song.isSameTrack(track))) {
      song = track;

      // local lyrics search
      Tag tag = new Tag(song.toString());

      // An invalid tag keeps the old artist and title and forces an online search.
      if (tag.isValid()) {
        lyrics = tag.getLyrics();
        artist = tag.getArtist();
        trackName = tag.getTrackName();
      }
      else
        lyrics = "";

      // inet lyrics search if not inside mp3 tag
      if ("".equals(lyrics)) {

        // first connectivity check
        if (ConnectivityChecker.isOnline(this)) {
          // The search uses the title alone, with null for the other argument.
          LyricsResult result = lyricsSearcher.search(this, track.getTitle(), null);
          result = lyricsSearcher.fetchLyrics(this, result);

          if (result != null && result.lyrics != null) lyrics = result.lyrics;
        }

        if ("".equals(lyrics)) lyrics = getString(R.string.none);
      }

      // The web view must be updated on the UI thread, so the update is posted there.
      runOnUiThread(new LyricsUpdater(this));
    }
  }
}
