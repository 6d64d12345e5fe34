/*
 * Accepts only non-directory paths whose lower-cased extension is in the global image type list,
 * so folders are always rejected.
 */
package prirelor.gmmp.util;

import prirelor.gmmp.core.GlobalConstants;

import java.io.File;
import java.io.FileFilter;

/** 
* A filter for image files
*/
public class ImageFileFilter implements FileFilter
{
    public boolean accept(File pathname)
    {
        boolean ret_val = false;

        if (!pathname.isDirectory())
        {
            String filename = pathname.toString();
            ret_val = StringUtil.hasExtension(filename, GlobalConstants.SUPPORTED_IMAGE_FILE_TYPES);
        }

        return (ret_val);
    }
};
