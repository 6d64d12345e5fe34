/*
 * Reads a cue sheet embedded in an audio file's tag rather than a file on disk. m_CueFile is a
 * made-up path, the prefix plus the audio path, serving as the sheet's name. The sheet text comes
 * from the tag through getInputStream, and a quick scan reads nothing at all.
 */
package prirelor.gmmp.data.cue;

import android.content.Context;
import android.preference.PreferenceManager;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.scanner.FileScanService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class EmbeddedCUEFile extends CUEFile {

	public final static String EMBEDDED_PREFIX = "/CUE|";

	public EmbeddedCUEFile(Context TheContext, File AudioFile, Tag TheTag) {
		this(TheContext, AudioFile, TheTag, false);
	}

	public EmbeddedCUEFile(Context TheContext, File AudioFile, Tag TheTag, boolean QuickScan) {
		super();

		if (AudioFile == null || TheTag == null) {
			throw new NullPointerException("Null cue file");
		}

		// Setting m_AudioFile first makes read use this file whatever the sheet's FILE line names.
		m_AudioFile = AudioFile;
		m_Tag = TheTag;

		m_CueFile = new File(EMBEDDED_PREFIX + AudioFile.getAbsolutePath());

		String scan_string = PreferenceManager.getDefaultSharedPreferences(TheContext).getString("file_scan_folders_string",
				FileScanService.PREF_SCAN_FOLDERS_DEFAULT);

		if (!"".equals(scan_string)) {
			m_ScanPaths = scan_string.split("[|]");
		}

		if (!QuickScan) {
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

	@Override
	protected InputStream getInputStream() throws Exception {
		String cue_sheet_string = m_Tag.getCuesheet();

		return new ByteArrayInputStream(cue_sheet_string.getBytes("UTF8"));
	}

	/**
	 * Replaces the tag passed in with one read fresh from the audio path; read has already taken
	 * the cue sheet from the original tag, so this must run after read.
	 */
	@Override
	protected void readTags() {
		m_Tag = new Tag(m_AudioFile.getAbsolutePath());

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
}
