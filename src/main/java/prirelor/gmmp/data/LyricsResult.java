package prirelor.gmmp.data;

/**
 * A lyrics search hit: the page it points to, and the lyrics once fetched.
 */
public class LyricsResult {
    public String url;
    public String lyrics;

    public LyricsResult(String url) {
        this.url = url;
    }
}
