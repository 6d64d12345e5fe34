/*
 * Orders (File, flag) pairs by a rank from 1 to 4 computed from each file's lowercased base name,
 * so an ascending sort puts the most likely artist images first; the flag in each pair is ignored.
 */
package app.search;

import app.media.Episode;

import app.media2.FileUtils;

import text.StringUtils;

import app.text.Strings;

import app.util6.Pair2;

import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

// Ranks files whose name contains the artist name first, then "artist", then "folder", then the rest
public final class ComparatorByPriority<T> implements Comparator {
    public final Episode episode;

    public ComparatorByPriority(Episode media) {
        this.episode = media;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both the base name and the artist name are lowercased with the default locale, so
        // matching ignores letter case even though the case-insensitive option is passed as false.
        String strH = Strings.lowerCase("getDefault(...)", FileUtils.baseName((File) ((Pair2) obj).first), "toLowerCase(...)");
        Episode media = this.episode;
        boolean matchesName = StringUtils.containsText(strH, media.name.toLowerCase(Locale.getDefault()), false);
        // Starts at 2, the "artist" rank, which is kept when the second name lacks the artist name
        // but contains "artist".
        int rank = 2;
        Integer firstRank = matchesName ? 1 : StringUtils.containsText(strH, "artist", false) ? 2 : StringUtils.containsText(strH, "folder", false) ? 3 : 4;
        String strH2 = Strings.lowerCase("getDefault(...)", FileUtils.baseName((File) ((Pair2) obj2).first), "toLowerCase(...)");
        if (StringUtils.containsText(strH2, media.name.toLowerCase(Locale.getDefault()), false)) {
            rank = 1;
        } else if (!StringUtils.containsText(strH2, "artist", false)) {
            rank = StringUtils.containsText(strH2, "folder", false) ? 3 : 4;
        }
        // Example for artist "Muse": "muse_cover.jpg" ranks 1 and "folder.jpg" ranks 3, so the
        // comparison is negative and the first file sorts earlier.
        return ComparisonsKt.compareValues(firstRank, rank);
    }
}
