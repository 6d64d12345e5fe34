package prirelor.gmmp.core;

import android.content.Context;
import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.cue.CUEFile;
import prirelor.gmmp.data.cue.EmbeddedCUEFile;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.Hashtable;

/**
 * This relates URIs to tracks.
 */
public class Track implements ITrack
{
  private static final String TAG = "Track";
  private final Uri m_Uri;
  private long m_Id;
  private String m_Artist;
  private String m_Trackname;
  private int m_Duration;
  private boolean m_Populated;

  /**
   * A new track is unpopulated, so the artist and track name stay null until populateTrackInfo
   * runs.
   */
  public Track(long TrackId, Uri TrackUri)
  {
    super();
    m_Uri = TrackUri;
    m_Id = TrackId;
    m_Populated = false;
  }

  @Override
  public String toString()
  {
    // A null Uri gives an empty string rather than throwing.
    return m_Uri != null ? m_Uri.toString() : "";
  }

    /**
     * Populate the track information with data passed in.  This will
     * make the track "Populated" after returning.  isPopulated() will return
     * true when this function returns.
     * @param Artist Artist name.
     * @param Trackname Track name.
     * @param Duration Length of the track.
     */
    public synchronized void populateTrackInfo(String Artist, String Trackname, int Duration) {
        m_Artist = Artist;
        m_Trackname = Trackname;
        m_Duration = Duration;
        // The flag is set last, after all the fields it reports on.
        m_Populated = true;
    }

    /**
     * If the track is populated (i.e. it has a name, time etc.)
     * @return true when populated is completed.  false otherwise.
     */
    @Override
    public synchronized boolean isPopulated() { return m_Populated; }

    /**
     * Returns the URI associated with this track.
     *
     * @return The URI.
     */
    public Uri getUri()
    {
        return m_Uri;
    }

    /**
     * Returns the ID associated with this track.
     * @return The ID.
     */
    public long getId()
    {
        return m_Id;
    }

    /**
     * Sets the ID associated with this track after it has been created.
     * @param Id The track ID.
     */
    @Override
    public void setId(long Id)
    {
       m_Id = Id;
    }

    /**
     * Returns the artist name, or null if the track is not populated.
     * @return The artist name.
     */
    public String getArtist()
    {
      return m_Artist;
    }

    /**
     * Returns the track name, or null if the track is not populated.
     * @return The track name.
     */
    public String getTrackname()
    {
      return m_Trackname;
    }

    /**
     * Return the duration of the track
     * @return The duration.
     */
    public int getDuration() { return m_Duration; }

    /**
     * This function compares tracks to determine if they match.
     * @param Track The track to compare.
     * @return True if they match.  False otherwise.
     */
    @Override
    public boolean isSameTrack(ITrack Track)
    {
      // This compares the two Uris by value with equals().
      return (Track != null && (getUri() == null ? Track.getUri() == null : getUri().equals(Track.getUri())));
    }

    /**
     * Creates a new ITrack based on the TrackUri passed.
     * If the TrackUri represents a *.cue file (whether embedded or not) then
     * the cue file is parsed (or taken from the cache) and the requested
     * track in it is returned.  Otherwise a plain Track is returned
     * (e.g. for an mp3).
     *
     * @param TrackUri Full URI of the track (or cue file).
     * @param TrackNo The track number in a cue file.
     * @param CUECache (Optional) Hash table to store CUE files for access later.
     * @return The ITrack or null if the track is not found in the cue file.
     */
    public static ITrack createTrack(Context TheContext, long TrackId, String TrackUri, int TrackNo,
            Hashtable<String,CUEFile> CUECache)
    {
      ITrack cur_track;
      // The whole string is the cache key, so every track of one sheet shares a single parsed
      // CUEFile. Each TrackNo is then looked up in that same object.
      if (StringUtil.hasExtension(TrackUri, new String[]{"cue"})) {
        CUEFile cue_file = null;
        // A null cache is allowed. The sheet is then parsed again on every call.
        if (CUECache != null)
          cue_file = CUECache.get(TrackUri);
        if (cue_file == null) {
          cue_file = new CUEFile(TheContext, new File(TrackUri));
          if (CUECache != null)
            CUECache.put(TrackUri, cue_file);
        }
        // An unknown track number leaves cur_track null, and null is what gets returned. The id is
        // only set on a track that was found.
        if ((cur_track=cue_file.getTrackAt(TrackNo)) != null)
          cur_track.setId(TrackId);
        else
          GMLog.e(TAG, "Cannot find trackno (" + TrackNo + ") in cue file");
      }
      else if (TrackUri.startsWith("/CUE|")) {   // embedded cue file
        CUEFile cue_file = null;
        if (CUECache != null)
          cue_file = CUECache.get(TrackUri);
        if (cue_file == null) {
          // Strips the prefix to reach the audio file, e.g. "/CUE|/music/a.flac" gives
          // "/music/a.flac".
          String real_filename = TrackUri.substring("/CUE|".length());
          Tag real_tag = new Tag(real_filename);
          cue_file = new EmbeddedCUEFile(TheContext,new File(real_filename),real_tag);
          if (CUECache != null)
            CUECache.put(TrackUri, cue_file);
        }
        if ((cur_track=cue_file.getTrackAt(TrackNo)) != null)
          cur_track.setId(TrackId);
        else
          GMLog.e(TAG, "Cannot find trackno (" + TrackNo + ") in cue file");
      }
      else
        cur_track = new Track(TrackId,Uri.parse(TrackUri));

      return cur_track;
    }
}
