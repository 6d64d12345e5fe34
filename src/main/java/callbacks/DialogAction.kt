package callbacks

import android.content.Context
import app.media2.MediaHelpers
import prirelor.gmmp.ui.settings.preference.ScannerPreference

/**
 * The confirm action of a dialog the settings ask for; [kind] says what it does.
 * 10: the scanner row (ScannerPreference) starts its scan.
 */
class DialogAction(private val target: Any, private val kind: Int) : (Context) -> Any? {
    override fun invoke(context: Context): Any? {
        when (kind) {
            10 -> {
                val preference = target as ScannerPreference
                MediaHelpers.startScan(context, preference.scanPath)
            }
        }
        return Unit
    }
}
