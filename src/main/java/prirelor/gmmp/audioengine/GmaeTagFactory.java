/*
 * Builds the audio engine's Tag objects for each tag request, passing the path and fixed flags
 * through; getRawArt opens a Tag, copies its raw album art bytes, and closes it before returning
 * them.
 */
package prirelor.gmmp.audioengine;

import app.tags.AudioTag;
import app.tags.AudioTagFactory;

public class GmaeTagFactory implements AudioTagFactory {
	@Override
	public AudioTag createDelayedTag(String path){
		return new Tag(path,false,true);
	}

	@Override
	public AudioTag createTag(String path) {
		return new Tag(path,false,false);
	}

	@Override
	public AudioTag createWriteableTag(int readMode, String path, boolean bool) {
		return new Tag(readMode,path,bool);
	}

	@Override
	public byte[] getRawArt(String path) {
		final var tag = new Tag(path,true,false);
		final var art = tag.getAlbumArtRaw();
		tag.close();

		return art;
	}
}
