/*
 * Hands DeleteFileWorker one file, built from the required "file" input string, and needs no
 * preparation before deleting.
 */
package prirelor.gmmp.work.delete

import android.content.Context
import androidx.work.WorkerParameters
import java.io.File

class DeleteUnknownWorker(context: Context, workerParams: WorkerParameters) : DeleteFileWorker(context, workerParams) {

    override fun listFiles(): List<File> = listOf(File(inputData.getString("file")!!))

    override fun prepareDelete() {

    }

}
