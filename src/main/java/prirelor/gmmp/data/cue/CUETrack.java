/*
 * One track of a cue sheet as a playable ITrack on the sheet's audio file. The constructor parses
 * the trimmed lines of its block; populateInfo, called by CUEFile once the tag is read, adds
 * album, duration and a fallback artist; write regenerates the block for saving.
 */
package prirelor.gmmp.data.cue;

import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.util.StringUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class CUETrack implements ICUEWriteable, ITrack {

	private CUEFile m_CueFile;
	private String m_TrackName;
	private String m_Artist;
	private String m_Album;
	private int m_Duration;
	private int m_Index;
	private int m_TrackNo;
	private Uri m_Uri;
	private long m_Id = -1;
	private Tag m_Tag;

	public CUETrack(CUEFile CueFile, String[] Data) {
		m_CueFile = CueFile;
		// The audio file must be resolved before any track is built; every track of a sheet shares
		// this URI.
		m_Uri = Uri.parse(m_CueFile.getAudioFile().getAbsolutePath());

		for (String line : Data) {

			if (line.startsWith(CUEFile.COMMAND_TITLE)) {
				m_TrackName = StringUtil.getInsideQuotes(line);
			} else if (line.startsWith(CUEFile.COMMAND_PERFORMER)) {
				m_Artist = StringUtil.getInsideQuotes(line);
			} else if (line.startsWith(CUEFile.COMMAND_INDEX)) {
				String[] split_line = line.split("[\\s]+");

				if (split_line.length > 2) {
					int index_no = Integer.parseInt(split_line[1]);

					// Only INDEX 01, the track start, is used. E.g. 03:25:30 gives 180000 + 25000
					// + 30 * 1000 / 75 = 205400 ms; the frame part is integer-divided, so frame 1
					// adds 13.
					if (index_no == 1) {
						String[] time_split = split_line[2].split(":");

						// mm:ss:ff with 75 frames per second, converted to milliseconds
						if (time_split.length == 3) {
							m_Index = Integer.parseInt(time_split[0]) * 60 * 1000;
							m_Index += Integer.parseInt(time_split[1]) * 1000;
							m_Index += Integer.parseInt(time_split[2]) * 1000 / 75;
						}
					}
				}
			} else if (line.startsWith(CUEFile.COMMAND_TRACK)) {
				String[] split_line = line.split("[\\s]+");

				if (split_line.length > 1) {
					// A line such as TRACK 05 AUDIO yields 5; without a number the value stays 0,
					// which CUEFile may replace.
					m_TrackNo = Integer.parseInt(split_line[1]);
				}
			}
		}

		if (m_TrackName == null) {
			m_TrackName = "Unknown";
		}

		if (m_Artist == null) {
			m_Artist = "Unknown";
		}
	}

	public int getIndex() {
		return m_Index;
	}

	public int getTrackNo() {
		return m_TrackNo;
	}

	public void setTrackNo(int Num) {
		m_TrackNo = Num;
	}

	public String getCUEFilename() {
		return m_CueFile.getCueFile().getAbsolutePath();
	}

	public CUEFile getCUEFile() {
		return m_CueFile;
	}
	
	public String getAlbumName() {
		return m_Album;
	}

	public Tag getTag() {
		return m_Tag;
	}

	public void populateInfo(Tag TheTag, String AlbumName, int Duration) {
		m_Tag = TheTag;
		m_Album = AlbumName;
		m_Duration = Duration;

		// A sheet PERFORMER of literally Unknown is also replaced by the tag artist.
		if (m_Artist.equals("Unknown")) {
			m_Artist = m_Tag.getArtist();
		}
	}

	@Override
	public String toString() {
		return (m_Uri != null) ? m_Uri.toString() : "";
	}

	@Override
	public String getTrackname() {
		return m_TrackName;
	}

	@Override
	public String getArtist() {
		return m_Artist;
	}

	@Override
	public boolean isPopulated() {
		return true;
	}

	@Override
	public Uri getUri() {
		return m_Uri;
	}

	@Override
	public long getId() {
		return m_Id;
	}

	@Override
	public void setId(long Id) {
		m_Id = Id;
	}

	@Override
	public int getDuration() {
		return m_Duration;
	}

	@Override
	public boolean isSameTrack(ITrack TheTrack) {
		// Tracks match when both are exactly CUETrack with the same audio URI and track number, so
		// tracks of two sheets on one audio file compare equal.
		return (TheTrack != null && TheTrack.getClass() == CUETrack.class && getUri().equals(TheTrack.getUri()) && getTrackNo() == ((CUETrack) TheTrack).getTrackNo());
	}

	@Override
	public void write(OutputStreamWriter Writer) throws IOException {
		// Only TRACK, TITLE, PERFORMER and INDEX 01 are written; other lines of the block, such as
		// INDEX 00 or REM, are not kept.
		Writer.write("\t" + CUEFile.COMMAND_TRACK + " " + String.format("%02d", m_TrackNo) + " AUDIO\n");
		Writer.write("\t\t" + CUEFile.COMMAND_TITLE + " \"" + m_TrackName + "\"\n");
		Writer.write("\t\t" + CUEFile.COMMAND_PERFORMER + " \"" + m_Artist + "\"\n");

		String time_string = StringUtil.toTimeString(m_Index);

		// Below 600000 ms (ten minutes) a zero is prepended to the toTimeString result.
		if (m_Index < 600000) {
			time_string = "0" + time_string;
		}
		Writer.write("\t\t" + CUEFile.COMMAND_INDEX + " 01 " + time_string + "\n");
	}

}
