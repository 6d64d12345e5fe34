/*
 * Orders releases by name, ignoring case by lowercasing both names with the device's default
 * locale.
 */
package prirelor.gmmp.work.art

import app.media.Release
import java.util.Locale

class AlbumTitleComparator: Comparator<Release> {
    override fun compare(a: Release, b: Release): Int {
        return compareValues(a.name.lowercase(Locale.getDefault()), b.name.lowercase(Locale.getDefault()))
    }
}
