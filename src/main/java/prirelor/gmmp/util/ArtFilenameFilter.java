/*
 * Accepts any file whose name contains "art" in any letter case, whatever the directory; null
 * names are rejected.
 */
package prirelor.gmmp.util;

import java.io.File;
import java.io.FilenameFilter;

public class ArtFilenameFilter implements FilenameFilter
{
	@Override
	public boolean accept(File TheDirectory, String TheFilename)
	{
		return((TheFilename!=null) && (TheFilename.toLowerCase().contains("art")));		
	}
}
