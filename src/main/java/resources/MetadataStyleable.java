package resources;

import prirelor.gmmp.R;

/** The attribute sets of the shared views (see styleable.MetadataStyleable). */
public final class MetadataStyleable {
    public static final int[] CrossfadeImageView = R.styleable.CrossfadeImageView;
    public static final int[] CustomMetadataView = R.styleable.CustomMetadataView;
    public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

    private MetadataStyleable() {
    }
}
