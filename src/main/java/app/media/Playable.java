package app.media;

import provider.IdProvider;

/**
 * What the player plays: a track, a cue track or a chapter.
 */
public interface Playable extends IdProvider {
    String getName();

    String getPath();

    String getAlbum();

    String getArtist();

    int getDuration();

    int getTrackNo();

    String getLyrics();

    boolean matches(Track2 v);

    final class Matcher2 {
        private Matcher2() {
        }

        /**
         * False for a null v; otherwise a match needs only equal paths.
         */
        public static boolean isSameSource(Playable o, Track2 v) {
            return v != null && java.util.Objects.equals(o.getPath(), v.filePath);
        }
    }
}
