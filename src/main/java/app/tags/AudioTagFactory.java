/*
 * Contract for building AudioTag instances for a file and for reading raw art bytes.
 */
package app.tags;

/**
 * Creates default taggers
 */
public interface AudioTagFactory {

    AudioTag createTag(String filename);

    AudioTag createWriteableTag(int fileType, String filename, boolean showProgress);

    AudioTag createDelayedTag(String fileType);

    byte[] getRawArt(String filename);
}
