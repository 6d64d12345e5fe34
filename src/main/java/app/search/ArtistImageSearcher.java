/*
 * Looks for an artist image stored in the app's artist-art folder. It builds a base path from that
 * folder and the sanitized, normalized artist name, then probes five image extensions. The first
 * file that exists becomes the single ArtistArt result, keyed by its path plus "|" and its
 * last-modified time and labelled with the internal-source string. When no candidate exists, the
 * result is an empty list.
 */
package app.search;

import app.artistsearch.ArtistArtSearch;

import app.media.AppUtils;
import app.media.ArtistArt;
import app.media.Episode;

import app.coroutine.MediaUtils;

import app.helpers.TextUtils2;

import app.storage.MediaPaths;
import app.storage.StorageLocation;

import text.StringUtils;

import core.AppContext;
import prirelor.gmmp.R;

import app.collections.ArrayUtils;
import kotlin.collections.EmptyList;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class ArtistImageSearcher extends ArtistArtSearch {
    @Override
    public final List<ArtistArt> searchArtist(Episode media) {
        new Date(0L);
        String strT = MediaUtils.normalizeArtistName(media.name);
        Context context = MediaPaths.appContext;
        String strA = MediaPaths.pathFor(StorageLocation.ARTISTART);
        String strSanitizeFileName = TextUtils2.sanitizeFileName(strT);
        String strE = StringUtils.concat(strA, strSanitizeFileName);
        // Extension order sets precedence: if both Name.png and Name.jpg exist, the .png file is
        // chosen.
        List listX = ArrayUtils.listOf(new String[]{StringUtils.concat(strE, ".png"), StringUtils.concat(strE, ".bmp"), StringUtils.concat(strE, ".jpg"), StringUtils.concat(strE, ".jpeg"), StringUtils.concat(strE, ".webp")});
        // The first candidate image that exists on disk wins
        String str = null;
        for (Object obj : listX) {
            if (new File((String) obj).exists()) {
                str = (String) obj;
                break;
            }
        }
        if (str == null) {
            return EmptyList.INSTANCE;
        }
        // Appending the modification time changes the key whenever the file is rewritten, even
        // though the path stays the same.
        long jLastModified = new File(str).lastModified();
        StringBuilder sb = new StringBuilder(str);
        sb.append("|");
        sb.append(jLastModified);
        String string = sb.toString();
        Resources resources = AppContext.resources;
        // A null Resources yields an empty label instead of a null one.
        String string2 = resources != null ? resources.getString(R.string.source_internal) : null;
        return app.media.AppUtils.wrapInList(new ArtistArt(string, string2 != null ? string2 : "", null));
    }
}
