package attrs;

import prirelor.gmmp.R;

/** The attribute set of MetadataTextView (see styleable.MetadataStyleable). */
public final class MetadataStyleable {
    public static final int[] STYLEABLE = R.styleable.MetadataTextView;

    private MetadataStyleable() {
    }
}
