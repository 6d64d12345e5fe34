/*
 * Holds a playlist file and its charset name for format subclasses, resolves entry paths against
 * the playlist's folder by default, and reports invalid unless a subclass overrides isValid.
 */
package media.playlist;

import app.helpers.LogTagged;

import java.io.File;
import java.util.ArrayList;

import app.util.FileResolver;

public abstract class PlaylistFile implements LogTagged {
	public final String charsetName;
	public boolean enabled;
	public final File file;

	public PlaylistFile(File f, String charset) {
		super();
		this.file = f;
		this.charsetName = charset;
	}

	public File resolve(File file, String[] extensions) {
		return FileResolver.resolveFile(file.getPath(), this.file.getParent(), extensions);
	}

	@Override  // app.helpers.LogTagged
	public final String getLogTag() {
		return LogTagged.LogTagDefaults.getLogTag(this);
	}

	public boolean isValid() {
		return false;
	}

	public abstract ArrayList readEntries();

}
