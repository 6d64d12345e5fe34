/*
 * Orders tracks by their title, ignoring case by lowercasing both titles with the default locale.
 */
package prirelor.gmmp.work.art

import data.model.Track
import java.util.Locale

class ArtistNameComparator: Comparator<Track> {
    override fun compare(a: Track, b: Track): Int {
        return compareValues(a.title.lowercase(Locale.getDefault()), b.title.lowercase(Locale.getDefault()))
    }
}
