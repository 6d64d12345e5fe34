/*
 * Reads a WPL playlist with the platform DOM parser and collects a Track for each "media" element
 * whose src has a supported audio extension and can be found on the device.
 * FileUtil.findFileOnDevice does the lookup, using the playlist's own folder and the optional scan
 * paths. Entries that are not found are logged and skipped. read must run before getTracks returns
 * anything, and close drops the list, so later getTracks calls return null.
 */
package prirelor.gmmp.data.playlist;

import android.net.Uri;

import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.Track;
import prirelor.gmmp.util.FileUtil;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WPLFile implements ILoadablePlaylistFile {
	/**
	 * Reads a Windows Media Playlist (xml)
	 */
	private static final String TAG = "WPLFile";

	File m_File;
	String[] m_ScanPaths;
	ArrayList<ITrack> m_Tracks;

	public WPLFile(File PlaylistFile) {
		m_File = PlaylistFile;
		m_Tracks = new ArrayList<ITrack>();
		// Null scan paths are passed straight on to findFileOnDevice.
		m_ScanPaths = null;
	}
	
	public WPLFile(File PlaylistFile, String[] ScanPaths) {
		m_File = PlaylistFile;
		m_Tracks = new ArrayList<ITrack>();
		m_ScanPaths = ScanPaths;
	}
	
	/**
	 * The encoding argument is not used; the XML parser takes the encoding from the document
	 * itself.
	 */
	@Override
	public void read(String Encoding) {
		// Read Playlist
		readTracks();   
	}

	@Override
	public void close() {
		m_Tracks = null;
		m_File = null;
	}
	
	@Override
	public ArrayList<ITrack> getTracks() {
		return m_Tracks;
	}	
	
	private void readTracks() {
		
		// A missing file leaves the track list empty.
		if (!m_File.exists()) {
			GMLog.e(TAG, "playlist file not found");
			return;
		}
		
		String abs_path;
		
		try 
		{ 
			DocumentBuilderFactory db_factory = DocumentBuilderFactory.newInstance();
			// Don't resolve external entities from the playlist file
			db_factory.setExpandEntityReferences(false);
			try {
				db_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				db_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// Parser doesn't support these features
			}
			DocumentBuilder builder = db_factory.newDocumentBuilder();
			Document doc = builder.parse(m_File);
			doc.getDocumentElement().normalize();

			NodeList node_list = doc.getElementsByTagName("media");
			for (int i = 0; i < node_list.getLength(); ++i) {
				Node node = node_list.item(i);
				// The cast holds because getElementsByTagName returns only elements.
				Element element = (Element) node;				

				String filename = element.getAttribute("src");
				
				if (StringUtil.hasExtension(filename, MusicService.SUPPORTED_FILE_TYPES)) {
					
					File audio_file = FileUtil.findFileOnDevice(filename, m_File.getParent(), m_ScanPaths);
					
					if (audio_file != null) {
						abs_path = audio_file.getAbsolutePath();
						// A canonical path is computed only when ".." segments appear, which
						// resolves them to one form; this call can throw IOException, which the
						// outer catch handles.
						if (abs_path.contains("..")) {
							abs_path = audio_file.getCanonicalPath();
						}
						
						// The track id is given as -1; only the file URI is known here.
						m_Tracks.add(new Track(-1, Uri.parse(abs_path))); 
						
					} else {
						GMLog.e(TAG, "Cannot find " + filename + " from playlist");
					}
				}
			}
		} catch (Exception e) {
			GMLog.e(TAG, e);
		}
	}
}
