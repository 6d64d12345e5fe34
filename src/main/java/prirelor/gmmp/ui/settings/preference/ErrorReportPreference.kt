package prirelor.gmmp.ui.settings.preference

import android.content.Context
import android.content.pm.PackageInfo
import android.util.AttributeSet
import androidx.preference.Preference
import java.security.MessageDigest

/**
 * The settings row that sends an error report: the text the user types (DialogInputHandler) with
 * the settings, the device and the app's signature, by e-mail.
 */
class ErrorReportPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Preference(context, attrs) {

    companion object {
        /**
         * The package's signing certificates as SHA-1 fingerprints (one line each), followed by
         * whether the licence check accepted them.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun buildSignatureText(info: PackageInfo, valid: Boolean): String {
            val text = StringBuilder()
            for (signature in info.signatures.orEmpty()) {
                val digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
                text.append(digest.joinToString(":") { "%02X".format(it) }).append('\n')
            }
            return text.append("valid: ").append(valid).toString()
        }
    }
}
