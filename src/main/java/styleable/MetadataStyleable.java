/*
 * Gives ten R.styleable attribute arrays as static constants for the settings rows and shared
 * views, some under a lower-case or renamed field.
 */
package styleable;

import prirelor.gmmp.R;

/**
 * The attribute sets (R.styleable) of the settings rows and shared views, under the names their
 * code reads them by.
 */
public final class MetadataStyleable {
    /**
     * Each field holds the same array object that R holds, so the generated R.styleable index
     * constants apply to it unchanged.
     */
    public static final int[] scannerPreference = R.styleable.ScannerPreference;
    public static final int[] FolderSelectPreference = R.styleable.FolderSelectPreference;
    public static final int[] purchasePreference = R.styleable.PurchasePreference;
    public static final int[] BackupPreference = R.styleable.BackupPreference;
    public static final int[] urlPreference = R.styleable.UrlPreference;
    public static final int[] DownloadArtPreference = R.styleable.DownloadArtPreference;
    public static final int[] CrossfadeImageView = R.styleable.CrossfadeImageView;
    public static final int[] CustomMetadataView = R.styleable.CustomMetadataView;
    public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    /**
     * STYLEABLE is the MetadataTextView set.
     */
    public static final int[] STYLEABLE = R.styleable.MetadataTextView;

    /**
     * Private, so the holder cannot be made from outside.
     */
    private MetadataStyleable() {
    }
}
