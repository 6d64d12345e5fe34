/*
 * Writes lists of playlist entries as PLS or WPL text to a caller-supplied BufferedWriter, and
 * both static writers close that writer themselves. writePls numbers entries and adds title and
 * length lines for entries carrying a source; writeWpl wraps XML-escaped paths in a SMIL body.
 */
package media.playlist;

import app.helpers.LogTagged;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.collections.ArrayUtils;

import app.support.CommonUtils;

import app.compat.MiscUtilsKt;

import app.media2.AppHelpers2;

import kotlin.Lazy;
import app.files.FileEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;

import app.widget.Widget4x1Settings;

public final class PlaylistWriter implements LogTagged {
	public final Lazy lazyWriter;

	public PlaylistWriter(File f) {
		super();
		this.lazyWriter = CommonUtils.newLazyState(new Widget4x1Settings(1));
	}

	@Override  // app.helpers.LogTagged
	public final String getLogTag() {
		return LogTagged.LogTagDefaults.getLogTag(this);
	}

	/**
	 * Indexes are one-based, so the first entry is written as File1=. wr is closed whether
	 * writing succeeds or fails.
	 */
	public static void writePls(BufferedWriter wr, ArrayList files) {
		try {
			try {
				MiscUtilsKt.writeLine(wr, "[playlist]");
				Iterator entries = files.iterator();
				int i = 1;
				while(entries.hasNext()) {
					Object entry = entries.next();
					int next = i + 1;
					// i only goes negative after int overflow, which is handed to
					// throwIndexOverflow before a bad index is written.
					if(i < 0) {
						ArrayUtils.throwIndexOverflow();
					}
					LocalFile file = (FileEntry)entry;
					wr.write("File" + i + "=" + file.getPath());
					wr.newLine();
					// Only entries carrying a source get Title and Length lines, the title being
					// artist and track name joined by a hyphen.
					if(file instanceof SourceFileEntry) {
						MiscUtilsKt.writeLine(wr, "Title" + i + "=" + ((SourceFileEntry)file).source.getArtist() + '-' + ((SourceFileEntry)file).source.getTrackName());
						MiscUtilsKt.writeLine(wr, "Length" + i + "=" + ((SourceFileEntry)file).source.getLength());
					}

					i = next;
				}

				// Two entries, for example, give File1, File2 and NumberOfEntries=2.
				MiscUtilsKt.writeLine(wr, "NumberOfEntries=" + files.size());
				// Written as the last line, without a trailing newline.
				wr.write("Version=2");
			}
			catch(Throwable throwable) {
				try {
					throw throwable;
				}
				finally {
					// The writer is closed with the failure passed along, then the original
					// throwable propagates to the outer catch.
					AppHelpers2.closeAndSuppress(wr, throwable);
				}
			}
			wr.close();
		}
		catch(Throwable undeclared) {
			// rethrow lets checked IO errors escape without a throws clause.
			throw rethrow(undeclared);
		}
	}

	public static void writeWpl(BufferedWriter wr, ArrayList files) throws IOException {
		try {
			MiscUtilsKt.writeLine(wr, "<?wpl version=\"1.0\"?>");
			MiscUtilsKt.writeLine(wr, "<smil>");
			MiscUtilsKt.writeLine(wr, "<head/>");
			MiscUtilsKt.writeLine(wr, "<body>");
			MiscUtilsKt.writeLine(wr, "<seq>");
			for(Object entry: files) {
				// Escaping keeps a path like a"b&c from breaking the attribute: it becomes
				// a&quot;b&amp;c.
				MiscUtilsKt.writeLine(wr, "<media src=\"" + escapeXml(String.valueOf(((FileEntry)entry).getPath())) + "\"/>");
			}

			MiscUtilsKt.writeLine(wr, "</seq>");
			MiscUtilsKt.writeLine(wr, "</body>");
			MiscUtilsKt.writeLine(wr, "</smil>");
		}
		catch(Throwable throwable) {
			try {
				throw throwable;
			}
			finally {
				AppHelpers2.closeAndSuppress(wr, throwable);
			}
		}
		wr.close();
	}

	// Escapes the characters that would break the attribute value
	private static String escapeXml(String text) {
		// & must be replaced first, or the & in &lt; and the other entities would become &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Erasure makes the cast a no-op, so the throwable is thrown unchanged.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
