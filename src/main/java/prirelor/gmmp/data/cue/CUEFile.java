/*
 * Parses a cue sheet into an album header and tracks bound to one audio file, and can write it
 * back. The constructor loads the scan folders first because resolving the FILE line needs them. A
 * quick scan then only locates the audio file. A full read splits the sheet into writeable blocks,
 * after which readTags fills missing album fields from the audio tag and populateTracks gives each
 * track its album and duration. save writes the blocks back in the order read collected them.
 */
package prirelor.gmmp.data.cue;

import android.content.Context;
import android.preference.PreferenceManager;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.util.FileUtil;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class CUEFile {

	public static final String COMMAND_FILE = "FILE";
	public static final String COMMAND_TRACK = "TRACK";
	public static final String COMMAND_TITLE = "TITLE";
	public static final String COMMAND_PERFORMER = "PERFORMER";
	public static final String COMMAND_REM = "REM";
	public static final String COMMAND_INDEX = "INDEX";

	private static final String TAG = "CUEFile";

	File m_CueFile;
	File m_AudioFile;
	String m_Album;
	String m_AlbumArtist;
	Tag m_Tag;

	ArrayList<CUETrack> m_Tracks;
	/**
	 * Keyed by track number; when two tracks share a number the first one stays here, while both
	 * remain in m_Tracks and m_Writeables.
	 */
	HashMap<Integer, CUETrack> m_TrackMap;
	/**
	 * The header remark, then each track in sheet order; null after a quick scan.
	 */
	ArrayList<ICUEWriteable> m_Writeables;
	String[] m_ScanPaths;

	public static final String[] SUPPORTED_FILETYPES = { "cue" };

	protected CUEFile() {
	}
	
	public CUEFile(Context TheContext, File CueFile) {
		this(TheContext, CueFile, false);
	}

	public CUEFile(Context TheContext, File CueFile, boolean QuickScan) {

		if (CueFile == null) {
			throw new NullPointerException("Null cue file");
		}
		m_CueFile = CueFile;

		String scan_string = PreferenceManager.getDefaultSharedPreferences(TheContext).getString("file_scan_folders_string",
				FileScanService.PREF_SCAN_FOLDERS_DEFAULT);

		if (!"".equals(scan_string)) {
			m_ScanPaths = scan_string.split("[|]");
		}

		// A quick scan leaves m_Tracks, m_TrackMap and m_Writeables null, so getTracks returns
		// null.
		if (QuickScan) {
			quickRead();
		} else {
			m_Writeables = new ArrayList<ICUEWriteable>();
			m_Tracks = new ArrayList<CUETrack>();
			m_TrackMap = new HashMap<Integer, CUETrack>();

			read();

			if (m_AudioFile != null) {
				readTags();
				populateTracks();
			}
		}
	}

	public ArrayList<CUETrack> getTracks() {
		return m_Tracks;
	}

	/**
	 * Looks up by the track number from the sheet, not by position in getTracks; negative numbers
	 * give null.
	 */
	public CUETrack getTrackAt(int Index) {
		return (Index >= 0) ? m_TrackMap.get(Index) : null;
	}

	public String getAlbum() {
		return m_Album;
	}

	public String getAlbumArtist() {
		return m_AlbumArtist;
	}

	public File getAudioFile() {
		return m_AudioFile;
	}

	public Tag getTag() {
		return m_Tag;
	}

	public File getCueFile() {
		return m_CueFile;
	}

	/**
	 * INDEX 01 offsets in milliseconds, in sheet order; null rather than an empty array when there
	 * are no tracks.
	 */
	public int[] getIndexArray() {
		int track_count = m_Tracks.size();
		int[] index_array = null;

		if (track_count > 0) {
			index_array = new int[track_count];

			for (int i = 0; i < track_count; i++) {
				index_array[i] = m_Tracks.get(i).getIndex();
			}
		}

		return index_array;
	}

	protected InputStream getInputStream() throws Exception {
		return new FileInputStream(m_CueFile);
	}

	/**
	 * Lines collect in m_Lines and are flushed at each TRACK command. The first flush, every line
	 * before the first TRACK, becomes a CUERemark, and each later one becomes a CUETrack that
	 * starts with its own TRACK line. Header lines are stored untrimmed so the remark rewrites
	 * them unchanged; track lines are trimmed so CUETrack can match commands with startsWith.
	 */
	protected void read() {
		InputStreamReader file_reader = null;
		try {
			file_reader = new InputStreamReader(getInputStream());
			BufferedReader buffered_reader = new BufferedReader(file_reader);

			ArrayList<String> m_Lines = new ArrayList<String>();

			String read_line;
			String cmd_string;
			boolean track_read = false;
			File audio_file = null;

			while (true) {
				read_line = buffered_reader.readLine();

				if (read_line == null) {
					if (audio_file != null) {
						if (m_Lines.size() > 0) {
							CUETrack track = new CUETrack(this, m_Lines.toArray(new String[] {}));
							internalAddTrack(track);
						}
					}
					break;
				}

				cmd_string = read_line.trim();

				// TRACK only counts once an audio file is resolved; until then the header commands
				// are parsed, so a PERFORMER or TITLE after the FILE line is not taken as album
				// data.
				if (audio_file != null) {
					if (cmd_string.startsWith(COMMAND_TRACK)) {
						if (track_read) {
							CUETrack track = new CUETrack(this, m_Lines.toArray(new String[] {}));
							// A missing or zero number becomes the next position, e.g. 3 for the
							// third track.
							if (track.getTrackNo() <= 0) {
								GMLog.e(TAG, "Track number not specified in cuesheet or is invalid.  Guessing track number");
								track.setTrackNo(m_Tracks.size() + 1);
							}
							internalAddTrack(track);
						} else {
							m_Writeables.add(new CUERemark(m_Lines.toArray(new String[] {})));
						}
						track_read = true;
						m_Lines.clear();
					}
				} else {
					if (cmd_string.startsWith(COMMAND_FILE)) {
						// If a subclass already set m_AudioFile, the sheet's FILE name is ignored
						// and that file is used; otherwise the quoted name is searched next to the
						// sheet and in the scan folders.
						if (m_AudioFile == null) {
							String filename = StringUtil.getInsideQuotes(cmd_string);

							audio_file = FileUtil.findFileOnDevice(filename, m_CueFile.getParent(), m_ScanPaths);
							m_AudioFile = audio_file;
						} else {
							audio_file = m_AudioFile;
						}
					} else if (cmd_string.startsWith(COMMAND_PERFORMER)) {
						m_AlbumArtist = StringUtil.getInsideQuotes(cmd_string);
					} else if (cmd_string.startsWith(COMMAND_TITLE)) {
						m_Album = StringUtil.getInsideQuotes(cmd_string);
					}
				}

				if (track_read) {
					m_Lines.add(cmd_string);
				} else {
					m_Lines.add(read_line);
				}
			}
		} catch (FileNotFoundException e) {
			GMLog.e(TAG, "Cue file not found: " + m_CueFile.getName());
		} catch (IOException e) {
			GMLog.e(TAG, "IOException: " + m_CueFile.getName());
		} catch (Exception e) {
			GMLog.e(TAG, e);
		} finally {
			if (file_reader != null) {
				try {
					file_reader.close();
				} catch (IOException e) {
					GMLog.e(TAG, "IOException: " + m_CueFile.getName());
				}
			}
		}
	}

	protected void quickRead() {
		try {

			InputStreamReader file_reader = new InputStreamReader(getInputStream());
			BufferedReader buffered_reader = new BufferedReader(file_reader);

			String read_line;
			String cmd_string;

			while (true) {
				read_line = buffered_reader.readLine();

				if (read_line == null) {
					break;
				}

				cmd_string = read_line.trim();
				if (cmd_string.startsWith(COMMAND_FILE)) {
					String filename = StringUtil.getInsideQuotes(cmd_string);

					m_AudioFile = FileUtil.findFileOnDevice(filename, m_CueFile.getParent(), m_ScanPaths);

					break;
				}
			}
			file_reader.close();
		} catch (FileNotFoundException e) {
			GMLog.e(TAG, "Cue file not found: " + m_CueFile.getName());
		} catch (IOException e) {
			GMLog.e(TAG, "IOException: " + m_CueFile.getName());
		} catch (Exception e) {
			GMLog.e(TAG, e);
		}
	}

	/**
	 * Overwrites the sheet as UTF-8; returns false on any exception, and at once (the sheet left
	 * untouched) for quick-scan instances with no writeables.
	 */
	public boolean save() {
		OutputStreamWriter writer = null;
		boolean success = false;

		if (m_Writeables == null) {
			return false;
		}

		try {
			File parent_path = new File(m_CueFile.getParent());
			if (!parent_path.exists()) {
				parent_path.mkdirs();
			}

			FileOutputStream output_stream = new FileOutputStream(m_CueFile);
			writer = new OutputStreamWriter(output_stream, "UTF-8");

			for (ICUEWriteable writeable : m_Writeables) {
				writeable.write(writer);
			}

			success = true;
		} catch (Exception e) {
			GMLog.e(TAG, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					GMLog.e(TAG, "IOException: Cannot save cue file");
				}
			}
		}

		return success;
	}

	/**
	 * Runs after read, so album values from the sheet win and only null or empty ones come from
	 * the tag; an empty tag album artist falls back to the tag artist, and an empty tag album to
	 * the tag's track name.
	 */
	protected void readTags() {
		if (m_Tag == null) {
			m_Tag = new Tag(m_AudioFile.getAbsolutePath());
		}

		if (m_AlbumArtist == null || "".equals(m_AlbumArtist)) {
			m_AlbumArtist = m_Tag.getAlbumArtist();
			if ("".equals(m_AlbumArtist)) {
				m_AlbumArtist = m_Tag.getArtist();
			}
		}

		if (m_Album == null || "".equals(m_Album)) {
			m_Album = m_Tag.getAlbum();
			if ("".equals(m_Album)) {
				m_Album = m_Tag.getTrackName();
			}
		}
	}

	/**
	 * Durations are whole seconds: each track runs to the next one's start, the last to the tag
	 * length. Offsets are truncated before subtracting, so 245333 and 512900 ms give 512 - 245 =
	 * 267.
	 */
	protected void populateTracks() {
		int track_count = m_Tracks.size();

		for (int i = 0; i < track_count; i++) {
			CUETrack track = m_Tracks.get(i);
			int duration;

			if (i < track_count - 1) {
				duration = ((m_Tracks.get(i + 1).getIndex() / 1000) - (track.getIndex() / 1000));
			} else {
				duration = m_Tag.getLength() - (track.getIndex() / 1000);
			}

			track.populateInfo(m_Tag, m_Album, duration);
		}
	}

	private void internalAddTrack(CUETrack Track) {
		m_Writeables.add(Track);
		m_Tracks.add(Track);

		Integer track_no = Track.getTrackNo();
		if (!m_TrackMap.containsKey(track_no)) {
			m_TrackMap.put(track_no, Track);
		}
	}

}
