/*
 * Gives each image cache its own randomly named subfolder under the inherited cache path, and
 * removes that subfolder and its files on destroy. m_Cleanup is set only when mkdir succeeds, and
 * only then is m_CachePath pointed at the new folder. As a result, destroy deletes nothing unless
 * this class created the folder.
 */
package prirelor.gmmp.data;

import android.content.Context;

import prirelor.gmmp.util.GMLog;

import java.io.File;
import java.util.UUID;

public class TempImageCache extends ImageCache {
    private static final String TAG = "TempImageCache";

    boolean m_Cleanup;

    public TempImageCache(Context context) {
        super(context);
    }

    @Override
    protected void initCache(Context context) {
        super.initCache(context);

        m_Cleanup = false;
        //create a new temp subfolder

        UUID guid = UUID.randomUUID();
        File temp_folder = new File(m_CachePath + "/" + guid.toString() + "/");
        if (temp_folder.mkdir()) {
            m_Cleanup = true;
            m_CachePath = temp_folder.toString();
        }
    }

    public void destroy() {
        if (m_Cleanup) {
            File temp_folder = new File(m_CachePath);
            // delete all cache files
            File[] files_to_delete = temp_folder.listFiles();
            // Only the folder's direct entries are deleted. If any entry fails to delete, the
            // folder delete below fails too, because File.delete cannot remove a non-empty
            // directory.
            for (File delete_file : files_to_delete) {
                if (!delete_file.delete()) {
                    GMLog.e(TAG, "Temp file failed to delete");
                }
            }
            // delete the path!
            if (!temp_folder.delete()) {
                GMLog.e(TAG, "Temp folder failed to delete");
            }
        }
    }
}
