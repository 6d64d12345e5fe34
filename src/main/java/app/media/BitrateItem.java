package app.media;

/** One track's bitrate (kbit/s), as a list item of the bitrate statistics. */
public final class BitrateItem {
    public final int bitrate;

    public BitrateItem(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        return "BitrateItem(bitrate=" + bitrate + ")";
    }
}
