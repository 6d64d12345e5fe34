/*
 * Known file extensions grouped by kind, written lowercase without a leading dot; mp4 and 3gp are
 * listed as audio.
 */
package app.media.extensions;

public final class FileExtensions {
    public static final String[] audioExtensions = {"mp3", "ogg", "wav", "m4a", "flac", "tta", "ape", "wv", "wma", "mpc", "m4b", "opus", "aac", "oga", "3gp", "mp4"};
    public static final String[] playlistExtensions = {"m3u", "pls", "wpl", "m3u8"};
    public static final String[] cueExtensions = {"cue"};
    public static final String[] lyricsExtensions = {"lrc"};
}
