package app.database.schema

import android.os.Environment
import prirelor.gmmp.data.database.GMDatabase
import java.io.File

class MissingFileChecker(val database: GMDatabase, val checkExternalStorage: Boolean) {
    /**
     * Check if path is missing
     */
    fun isMissing(path: String): Boolean {
        // Resolving to an absolute path makes a relative path depend on the process working
        // directory.
        val file = File(path).absoluteFile

        if (!file.exists()) {
            if (checkExternalStorage) {
                // Files on storage that is not mounted are not reported as missing
                var state = Environment.getExternalStorageState(file)

                // An absent file counts as missing only on a mounted volume, read-write or
                // read-only. Any other state returns false, so the entry is kept.
                return state == Environment.MEDIA_MOUNTED || state == Environment.MEDIA_MOUNTED_READ_ONLY
            }

            return true
        }

        return false
    }
}
