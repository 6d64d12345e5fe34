package prirelor.gmmp.artwork;

/**
 * Online art searched as front covers.
 */
public class CoverArtSource extends OnlineArtSource {
    public CoverArtSource() {
        super("cover");
    }
}
