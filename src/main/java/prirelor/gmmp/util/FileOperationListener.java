package prirelor.gmmp.util;

import java.io.File;

/**
 * Told when a file operation started from a screen (such as deleting a file) has ended.
 */
public interface FileOperationListener {
    void onFileOperationComplete(File file, boolean success);
}
