/*
 * Handles display templates built from %name% tokens. SUPPORTED_TOKENS lists a fixed set of
 * tokens, and missingTokens and filterSupported report which of them a given collection lacks.
 * fieldsIn scans a template and returns the database column objects its tokens need. resolveToken
 * turns one token into text taken from a ThemeMode record. The switches differ: resolveToken also
 * handles punctuation and several tokens outside SUPPORTED_TOKENS, while fieldsIn maps only tokens
 * backed by a column.
 */
package app.text;

import prirelor.gmmp.R;

import app.core.AppResources;
import app.info.view.ThemeMode;

import text.StringUtils;

import app.query.AlbumArtistAliases;
import app.query.AlbumColumn;
import app.query.ArtistSearchColumn;
import app.query.BookmarkColumn;
import app.query.ComposerColumn;
import app.query.GenreColumn;
import app.query.TrackColumn;

import kotlin.text.StringsKt;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class TagFormatter {

    /**
     * Kotlin's toSet keeps array order, so missingTokens lists tokens in this order. Tokens such
     * as %bm%, %br%, %fs%, %lyr% and the punctuation tokens are resolved by resolveToken but are
     * absent here.
     */
    public static final Set<String> SUPPORTED_TOKENS = ArraysKt.toSet(new String[]{
        "%aa%",
        "%al%",
        "%ar%",
        "%ch%",
        "%co%",
        "%cp%",
        "%dn%",
        "%du%",
        "%ext%",
        "%fo%",
        "%fn%",
        "%fp%",
        "%ge%",
        "%pc%",
        "%ps%",
        "%ra%",
        "%sr%",
        "%skp%",
        "%tn%",
        "%tr%",
        "%tt%",
        "%yr%",
        "%ayr%",
        "%nal%",
        "%nayr%",
        "%naa%",
        "%nar%",
        "%ndn%",
        "%ndu%",
        "%nge%",
        "%npc%",
        "%nra%",
        "%nskp%",
        "%nt%",
        "%ntn%",
        "%nyr%",
        "%nfn%",
        "%nfo%",
        "%nfp%",
        "%next%",
        "%lp%"
    });

    /**
     * Walks all 41 supported tokens once. An empty set returns every one of them, and entries of
     * set that are not supported tokens are ignored.
     */
    public static ArrayList<String> missingTokens(Set<String> set) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String next : SUPPORTED_TOKENS) {
            if (!set.contains(next)) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    /**
     * The supported tokens missing from the placeable ones: those a screen's rows cannot show.
     */
    public static ArrayList<String> filterSupported(java.util.Collection<String> placeable) {
        // Copying into a HashSet makes each membership check constant time and makes duplicates in
        // placeable harmless.
        return missingTokens(new java.util.HashSet<>(placeable));
    }

    /**
     * Returns columns in the order their tokens first appear. Literal text between tokens is
     * skipped, and an empty template yields an empty set.
     */
    public static Set fieldsIn(String str) throws MarkupFormatter.FormatException {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        int i = 0;
        while (true) {
            if (i >= str.length()) {
                break;
            } else if (str.charAt(i) != '%') {
                i++;
            } else {
                // In "%tr% - %ar%", the token at 0 closes at 3, so "%tr%" is added and scanning
                // resumes at 4. Then " - " is skipped and "%ar%" is found at 7. Any text between
                // two percent signs counts as a token: in "50% or %tr%", "% or %" is taken as a
                // token, and the final '%' then has no partner.
                int searchFrom = i + 1;
                int end = StringsKt.indexOf(str, '%', searchFrom, false);
                // A '%' with no closing partner ends the scan with a FormatException whose message
                // reads "Missing field end: %".
                if (end == -1) {
                    String format = String.format("Missing field end: %s", Arrays.copyOf(new Object[]{'%'}, 1));
                    throw new MarkupFormatter.FormatException(format, 0);
                }
                // The LinkedHashSet drops repeated tokens and keeps first-seen order.
                linkedHashSet.add(str.substring(i, end + 1));
                // Continue after the closing '%' of this token
                i = end + 1;
            }
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = linkedHashSet.iterator();
        while (true) {
            // Reset on each pass, so a token without a column case, such as %ch% or %fn%, adds
            // nothing.
            Object databaseColumn = null;
            if (!it.hasNext()) {
                // CollectionsKt.toSet keeps list order and drops duplicate columns.
                return CollectionsKt.toSet(arrayList);
            }
            String str2 = (String) it.next();
            switch (str2) {
                case "%aa%":
                    // %aa% asks for its column at call time instead of using a fixed constant.
                    databaseColumn = AlbumArtistAliases.getAliasedAlbumArtistField();
                    break;
                case "%al%":
                    databaseColumn = AlbumColumn.ALBUM;
                    break;
                case "%ar%":
                    databaseColumn = ArtistSearchColumn.ARTIST;
                    break;
                case "%bm%":
                    databaseColumn = BookmarkColumn.TIME;
                    break;
                case "%cp%":
                    databaseColumn = ComposerColumn.COMPOSER;
                    break;
                case "%dn%":
                    databaseColumn = TrackColumn.DISC_NO;
                    break;
                case "%du%":
                    databaseColumn = TrackColumn.DURATION;
                    break;
                case "%ge%":
                    databaseColumn = GenreColumn.GENRE;
                    break;
                case "%lp%":
                    databaseColumn = TrackColumn.LAST_PLAYED;
                    break;
                case "%pc%":
                    databaseColumn = TrackColumn.PLAYCOUNT;
                    break;
                case "%ra%":
                    databaseColumn = TrackColumn.RATING;
                    break;
                case "%tn%":
                    databaseColumn = TrackColumn.NUMBER;
                    break;
                case "%tr%":
                    databaseColumn = TrackColumn.NAME;
                    break;
                case "%yr%":
                    databaseColumn = TrackColumn.YEAR;
                    break;
                case "%ayr%":
                    databaseColumn = AlbumColumn.YEAR;
                    break;
                case "%skp%":
                    databaseColumn = TrackColumn.SKIPCOUNT;
                    break;
            }
            if (databaseColumn != null) {
                arrayList.add(databaseColumn);
            }
        }
    }

    /**
     * Unknown tokens, including ones fieldsIn accepts, resolve to "" instead of failing.
     */
    public static String resolveToken(ThemeMode themeMode, String str) {
        switch (str) {
            // "1" and "2" become the mono and stereo labels from resources. The literal "Channels"
            // passes through unchanged, and any other value gets "ch" appended.
            case "%ch%":
                String str2 = themeMode.channels();
                int hashCode = str2.hashCode();
                // 49 and 50 are the hash codes of "1" and "2"; equals confirms each match after
                // the hash check.
                if (hashCode != 49) {
                    if (hashCode != 50) {
                        if (hashCode == 1497270256 && str2.equals("Channels")) {
                            return "Channels";
                        }
                    } else if (str2.equals("2")) {
                        // With AppResources.resources unset, or a null string from it, the result
                        // is "" instead of a label.
                        Resources resources = AppResources.resources;
                        String stereo = resources != null ? resources.getString(R.string.trackChannelsStereo) : null;
                        return stereo != null ? stereo : "";
                    }
                } else if (str2.equals("1")) {
                    Resources resources = AppResources.resources;
                    String mono = resources != null ? resources.getString(R.string.trackChannelsMono) : null;
                    return mono != null ? mono : "";
                }
                // For example, a channels value of "6" gives "6ch".
                return StringUtils.concat(themeMode.channels(), "ch");
            case "%aa%":
                return themeMode.albumArtist();
            case "%al%":
                return themeMode.album();
            case "%ar%":
                return themeMode.artist();
            case "%bm%":
                return themeMode.bookmark();
            case "%br%":
                return themeMode.bitrate();
            case "%co%":
                return themeMode.co();
            // Punctuation tokens return fixed characters, whatever the record holds.
            case "%comma%":
                return ",";
            case "%cp%":
                return themeMode.composer();
            case "%dn%":
                return themeMode.discNumber();
            case "%du%":
                return themeMode.duration();
            case "%next%":
                return themeMode.nExtension();
            case "%nm%":
                return themeMode.nm();
            case "%npc%":
                return themeMode.nPlayCount();
            case "%nra%":
                return themeMode.nRating();
            case "%nskp%":
                return themeMode.nSkipCount();
            case "%period%":
                return ".";
            case "%space%":
                return " ";
            case "%fn%":
                return themeMode.fileName();
            case "%fo%":
                return themeMode.folder();
            case "%fp%":
                return themeMode.filePath();
            case "%fs%":
                return themeMode.fileSize();
            case "%ayr%":
                return themeMode.albumYear();
            case "%ext%":
                return themeMode.extension();
            case "%nayr%":
                return themeMode.nAlbumYear();
            case "%naa%":
                return themeMode.nAlbumArtist();
            case "%nal%":
                return themeMode.nAlbum();
            case "%nar%":
                return themeMode.nArtist();
            case "%ndn%":
                return themeMode.nDiscNumber();
            case "%ndu%":
                return themeMode.nDuration();
            case "%nfn%":
                return themeMode.nFileName();
            case "%nfo%":
                return themeMode.nFolder();
            case "%nfp%":
                return themeMode.nFilePath();
            case "%nge%":
                return themeMode.nGenre();
            case "%nt%":
                return themeMode.nt();
            case "%ntn%":
                return themeMode.nTrackNumber();
            case "%nyr%":
                return themeMode.nYear();
            case "%pc%":
                return themeMode.playCount();
            case "%ps%":
                return themeMode.ps();
            case "%ra%":
                return themeMode.rating();
            case "%sr%":
                return themeMode.sampleRate();
            case "%skp%":
                return themeMode.skipCount();
            case "%tn%":
                return themeMode.trackNumber();
            case "%tr%":
                return themeMode.trackName();
            case "%tt%":
                return themeMode.tt();
            case "%yr%":
                return themeMode.year();
            case "%ge%":
                return themeMode.genre();
            case "%lyr%":
                return themeMode.lyrics();
            case "%lp%":
                return themeMode.lastPlayed();
            case "%startparen%":
                return "(";
            case "%endparen%":
                return ")";
            default:
                return "";
        }
    }
}
