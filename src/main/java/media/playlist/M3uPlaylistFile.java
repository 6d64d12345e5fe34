/*
 * Reads M3U playlists line by line and maps each listed path to a real file through rules of
 * rising level: the path as given, relative to the playlist folder, searched in the given
 * directories, then by path suffixes. resolve raises bestMatchLevel on success or counts a
 * failure, and isValid judges both counters afterwards.
 */
package media.playlist;

import app.util.FileResolver;

import misc.AppCallbacks;

import app.compat.MiscUtilsKt;

import app.player.CallbackHandler;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

public final class M3uPlaylistFile extends PlaylistFile {
	/**
	 * Any nonzero count makes isValid false.
	 */
	public int failures;
	public int bestMatchLevel;
	/**
	 * Assigned after the super constructor has set file; null when the playlist has no parent,
	 * which skips the parent search in rule 3.
	 */
	public final String parentDir = this.file.getParent();

	public M3uPlaylistFile(File f, String charset) {
		super(f, charset);
	}


	@Override  // media.playlist.PlaylistFile
	public final File resolve(File file, String[] ext) {
		String filePathStr = file.getPath();
		int level = 0;
		File result = null;
		if(filePathStr != null) {
			// rule0: the path exists as given
			File direct = new File(filePathStr);
			if(direct.exists()) {
				try {
					// If canonicalizing throws, the plain file is kept at the same level.
					result = direct.getCanonicalFile();
					level = 0;
				}
				catch(Exception unused_ex) {
					result = direct;
					level = 0;
				}
			}
			else {
				// rule1: current path to m3u plus file path
				filePathStr = filePathStr.replace('\\', '/');
				File relative = new File(this.parentDir, filePathStr);
				if(relative.exists()) {
					try {
						result = relative.getCanonicalFile();
						level = 1;
					}
					catch(Exception unused_ex) {
						result = relative;
						level = 1;
					}
				}
				else {
					// rule2: search the path in the given directories
					File found = FileResolver.findFileInDirectories(filePathStr, ext);
					if(found != null) {
						level = 2;
						result = found;
					}
					else {
						// rule3: resolve with multiple folders
						level = 3;
						// Suffixes are tried shortest first: for a/b/c.mp3 the stack yields c.mp3,
						// then b/c.mp3, then a/b/c.mp3.
						String[] paths = filePathStr.split("/");
						if(paths.length > 0) {
							String possibleFullPath = null;
							Stack fileNameStack = new Stack();
							fileNameStack.addAll(Arrays.asList(paths));
							while(fileNameStack.size() > 0) {
								if(possibleFullPath == null) {
									possibleFullPath = (String)fileNameStack.pop();
								}
								else {
									possibleFullPath = AppCallbacks.concatStrings(new StringBuilder(), ((String)fileNameStack.pop()), "/", possibleFullPath);
								}

								File match = FileResolver.findFileInDirectories(possibleFullPath, ext);
								if(match != null) {
									result = match;
									break;
								}
								if(this.parentDir != null) {
									File inParent = FileResolver.findFileInDirectories(possibleFullPath, new String[]{this.parentDir});
									if(inParent != null) {
										result = inParent;
										++level;
										break;
									}
								}
								// Each miss adds 2, so a first-suffix hit scores 3 through ext or
								// 4 through parentDir, and a second-suffix hit scores 5 or 6.
								level += 2;
							}
						}
					}
				}
			}
		}

		if(result != null) {
			this.bestMatchLevel = Math.max(this.bestMatchLevel, level);
		}
		else {
			++this.failures;
		}

		return result;
	}

	@Override  // media.playlist.PlaylistFile
	public final boolean isValid() {
		// True only when nothing failed and some lookup reached level 3 or higher.
		return this.bestMatchLevel < 3 || this.failures != 0 ? false : true;
	}

	@Override  // media.playlist.PlaylistFile
	public final ArrayList readEntries() {
		try {
			final ArrayList playlist = new ArrayList();
			Reader charSource = new InputStreamReader(new FileInputStream(super.file), Charset.forName(super.charsetName));
			BufferedReader br = new BufferedReader(charSource, 8192);
			try {
				MiscUtilsKt.forEachLine(br, new CallbackHandler(1, playlist, this));
			}
			catch(Throwable throwable) {
				try {
					throw throwable;
				}
				finally {
					// The reader is closed with the throwable passed along before that throwable
					// propagates.
					kotlin.io.CloseableKt.closeFinally(br, throwable);
				}
			}
			br.close();
			return playlist;
		}
		catch(Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Erasure makes the cast a no-op, so checked exceptions are thrown unchanged without a throws
	 * clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
