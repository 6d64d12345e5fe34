/*
 * Reads a PLS playlist line by line in its configured charset, feeding each line to an
 * EqualizerCallback that holds the result list, then returns that list.
 */
package media.playlist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import app.compat.MiscUtilsKt;

import app.media2.AppHelpers2;

import app.callbacks.EqualizerCallback;

public final class PlsPlaylistFile extends PlaylistFile {
	public PlsPlaylistFile(File f, String charset) {
		super(f, charset);
	}


	@Override  // media.playlist.PlaylistFile
	public final ArrayList readEntries() {
		try {
			final ArrayList playlist = new ArrayList();
			Reader charSource = new InputStreamReader(new FileInputStream(super.file), Charset.forName(super.charsetName));
			BufferedReader br = new BufferedReader(charSource, 8192);
			try {
				MiscUtilsKt.forEachLine(br, new EqualizerCallback(playlist, 3));
			}
			catch(Throwable throwable) {
				try {
					throw throwable;
				}
				finally {
					// The reader is closed with the failure passed along, then the failure
					// propagates.
					AppHelpers2.closeAndSuppress(br, throwable);
				}
			}
			br.close();
			return playlist;
		}
		catch(Throwable undeclared) {
			// Checked errors such as a missing file are rethrown unchecked, as is the exception
			// Charset.forName throws for an unknown name.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Erasure makes the cast a no-op.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
