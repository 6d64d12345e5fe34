package prirelor.gmmp.artwork;

/**
 * Online art searched by the album's tags (artist and album) as they are.
 */
public class TagArtSource extends OnlineArtSource {
    public TagArtSource() {
        super("");
    }
}
