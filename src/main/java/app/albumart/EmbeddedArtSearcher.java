/*
 * Finds album art embedded in the audio files of a release. searchAlbum queries the tracks whose
 * album id equals the release id and keeps those whose cached audio tag reports album art. It
 * returns one AlbumArt per kept track, in query order. Each key is "EMB|", the track uri, "|" and
 * the file's last-modified time, so keys differ per file and change when the file is rewritten.
 */
package app.albumart;

import prirelor.gmmp.R;
import albumart.search.AlbumArtSearch;

import kotlin.collections.CollectionsKt;
import core.AppContext;
import app.coroutine.MediaUtils;
import app.helpers.LogTagged;
import app.library.dao.TrackRepository;
import app.media.AlbumArt;
import app.media.AppUtils;
import app.media.Release;
import query.QueryWhereClause;
import app.query.TrackColumn;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import app.cache.TrackMap;
import app.util6.Pair2;

import android.content.Context;
import android.content.res.Resources;

import data.model.Track2;

import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class EmbeddedArtSearcher extends AlbumArtSearch implements LogTagged {
    /**
     * Obtained from the shared database instance in the constructor and used by searchAlbum for
     * the album-id query.
     */
    public final TrackRepository trackDao;

    public EmbeddedArtSearcher(Context context) {
        GMDatabase instance = GMDatabase.getInstance(context);

        this.trackDao = instance.getLyricsDao();
    }

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override
    public final List<AlbumArt> searchAlbum(Release search) {
        QueryWhereClause e = MediaUtils.equalsCondition(TrackColumn.ALBUM_ID, search.id);
        Iterable<Track2> it = trackDao.getTracks(e);

        List<Track2> destination = new ArrayList<>();
        for (Track2 it2 : it) {
            TrackMap<String, Pair2<AudioTag, Long>> map = AudioTagCache.CACHE;
            // The tag is looked up by track uri through AudioTagCache, so reading embedded art can
            // reuse cached tags instead of re-reading each file.
            if (AudioTagCache.getTag(it2.uri).hasAlbumArt()) {
                destination.add(it2);
            }
        }

        List<AlbumArt> destination2 = new ArrayList<>();
        for (Track2 it2 : destination) {
            // The uri is used as a file path. File.lastModified returns 0 when the file is
            // missing, and that 0 still goes into the key.
            long lastModified = new File(it2.uri).lastModified();
            String key = "EMB|" + it2.uri + "|" + lastModified;

            Resources res = AppContext.resources;
            int str = R.string.source_embedded;
            String source;
            // If resources are unavailable or the lookup yields null, the source label becomes
            // empty rather than null.
            if (res == null || (source = res.getString(str)) == null) {
                source = "";
            }

            AlbumArt artItem = new AlbumArt(key, source);
            CollectionsKt.addAll(destination2, AppUtils.wrapInList(artItem));
        }
        return destination2;
    }
}
