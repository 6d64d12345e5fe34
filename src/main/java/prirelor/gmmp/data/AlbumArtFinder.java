/*
 * Finds album art by trying the image cache, then a local search, then optionally a network image
 * search, stopping at the first hit. Each search returns the art path or URI, or null. When Ingest
 * is true, the search also stores that path against the album id through a GMMLIngest transaction.
 * Downloaded images go either into the shared image cache or next to the album's files, depending
 * on a shared preference. The class also reads stored art from the music source and turns album
 * titles into search strings.
 */
package prirelor.gmmp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.search.AmazonImageSearch;
import prirelor.gmmp.search.IImageSearch;
import prirelor.gmmp.search.LocalImageSearch;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;

public class AlbumArtFinder {
    private static final String TAG = "AlbumArtAutoDownloader";

    public static final String PREF_AUTO_DOWNLOAD_ART = "gen_albumart_autodownload";

    // Keys used in shared prefs for user defined options
    private static final String PREF_DOWNLOAD_TO_CACHE = "gen_albumart_download_to_cache";
    public static final String PREF_PREFER_EMBEDDED = "gen_albumart_prefer_embedded";
    public static final String EMBEDDED_PREFIX = "EMB|";

    /**
     * Convenience overload that also ingests whatever art is found.
     */
    public static String autoDownload(Context TheContext, long AlbumId, String Artist, String Album) {
        return autoDownload(TheContext, AlbumId, Artist, Album, true);
    }

    public static String autoDownload(Context TheContext, long AlbumId, String Artist, String Album, boolean Ingest) {
        String album_art = null;

        try {
            // With no network connection, nothing is searched and null is returned after a warning
            // is logged.
            if (NetworkUtil.isNetworkAvailable(TheContext)) {
                AmazonImageSearch search = new AmazonImageSearch();

                // The image size preference is stored as a string, so it is parsed here. A
                // non-numeric value throws NumberFormatException, which the outer catch logs
                // before null is returned.
                int image_search_size = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(TheContext).getString("gen_albumart_image_size", "0"));
                search.setImageSize(image_search_size);
                // Only the album title is cleaned for the query; the artist is passed unchanged.
                search.imageSearch(Artist + " " + cleanSearchString(Album));

                if (search.searchSuccessful()) {
                    ArrayList<IImageSearch.ImageInfo> image_info = search.getImageInfoList();

                    // Use the first image that can be retrieved
                    for (IImageSearch.ImageInfo info : image_info) {
                        // Candidates are tried in result order and the first image that downloads
                        // wins, so a failed fetch simply moves on to the next one.
                        Bitmap image = ImageCache.retrieveImageRemote(info.Uri);
                        if (image != null) {
                            ImageCache cache = ImageCache.getInstance();
                            File download_folder = getDownloadFolder(TheContext, AlbumId);

                            // The save name uses the raw artist and album, the same string
                            // cacheSearch uses as its lookup key.
                            String save_name = Artist + " " + Album;
                            // A null folder means downloads are kept in the cache, so the cache
                            // chooses the location.
                            if (download_folder != null) {
                                album_art = cache.save(image, download_folder, save_name);
                            } else {
                                album_art = cache.save(image, save_name);
                            }

                            cache.refreshThumbnail(album_art);

                            if (Ingest) {
                                ingestAlbumArt(TheContext, AlbumId, album_art);
                            }

                            return album_art;
                        }
                    }
                }
            } else {
                GMLog.w(TAG, "No network connectivity");
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } catch (OutOfMemoryError er) {
            GMLog.e(TAG, er);
        }

        GMLog.i(TAG, "No album art found for " + Artist + " - " + Album);

        // Every path that did not return a saved image ends here with null.
        return null;
    }

    public static String cacheSearch(Context TheContext, long AlbumId, String Artist, String Album) {
        return cacheSearch(TheContext, AlbumId, Artist, Album, true);
    }

    public static String cacheSearch(Context TheContext, long AlbumId, String Artist, String Album, boolean Ingest) {
        ImageCache cache = ImageCache.getInstance();

        // The key is the artist and album joined by one space, with no cleaning.
        String search_key = Artist + " " + Album;
        String album_art = cache.exists(search_key);

        if (Ingest) {
            if (album_art != null) {
                ingestAlbumArt(TheContext, AlbumId, album_art);
            }
        }

        return album_art;
    }

    public static String localSearch(Context TheContext, long AlbumId, String Artist, String Album) {
        return localSearch(TheContext, AlbumId, Artist, Album, true);
    }

    public static String localSearch(Context TheContext, long AlbumId, String Artist, String Album, boolean Ingest) {
        String album_art = null;

        try {
            LocalImageSearch search = new LocalImageSearch(TheContext, AlbumId);
            search.imageSearch(Artist + " " + Album);

            if (search.searchSuccessful()) {
                ArrayList<IImageSearch.ImageInfo> ii = search.getImageInfoList();
                // Only the first result is used.
                album_art = ii.get(0).Uri;

                if (Ingest) {
                    ingestAlbumArt(TheContext, AlbumId, album_art);
                }
            }
        } catch (Throwable tr) {
            // Catching Throwable means even errors from the local search give null instead of
            // propagating.
            GMLog.e(TAG, tr);
        }

        return album_art;
    }

    public static String findAlbumArt(Context TheContext, long AlbumId, String Artist, String Album, boolean AutoDownload, boolean Ingest) {
        // Sources are tried cheapest first: cache, then local files, and the network only when
        // AutoDownload is set. Ingest happens in whichever step finds the art.
        String album_art = cacheSearch(TheContext, AlbumId, Artist, Album, Ingest);

        if (album_art == null) {
            album_art = localSearch(TheContext, AlbumId, Artist, Album, Ingest);
        }

        if ((album_art == null) && (AutoDownload)) {
            album_art = autoDownload(TheContext, AlbumId, Artist, Album, Ingest);
        }

        return album_art;
    }

    private static void ingestAlbumArt(Context TheContext, long AlbumId, String AlbumArt) {
        GMMLIngest ingest = new GMMLIngest(TheContext);

        try {
            ingest.beginTransaction();
            ingest.setAlbumArt(AlbumId, AlbumArt);
            ingest.setTransactionSuccessful();

            GMLog.i(TAG, AlbumArt + " auto downloaded and saved");
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            // endTransaction and close sit in finally, so they run even when setAlbumArt throws;
            // setTransactionSuccessful is reached only when it did not throw.
            ingest.endTransaction();
            ingest.close();
        }
    }

    public static File getDownloadFolder(Context TheContext, long AlbumId) {
        File result = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheContext);
        // The preference defaults to true, so unless the user turns it off this returns null and
        // downloads go to the cache.
        boolean download_to_cache = prefs.getBoolean(PREF_DOWNLOAD_TO_CACHE, true);

        if (!download_to_cache) {
            IMusicSource source = DataManager.getInstance().getMusicSource();
            String track_filename = source.getAlbumPath(TheContext, AlbumId);
            File track_file = new File(track_filename);

            // If the album path does not exist on disk, the result stays null and the cache is
            // used.
            if (track_file.exists()) {
                if (track_file.isDirectory()) {
                    // The album path is a folder, save into it
                    result = track_file;
                } else {
                    // The album path is a file, save into its folder
                    result = track_file.getParentFile();
                }
            }
        }

        return result;
    }

    public static String getAlbumArtFromDB(Context TheContext, ITrack TheTrack) {
        String album_art = null;

        Cursor cursor = null;

        try {
            IMusicSource source = DataManager.getInstance().getMusicSource();
            cursor = source.getSongData(TheContext, TheTrack.getId(), new String[]{"album_art"});
            if (cursor.moveToFirst()) {
                album_art = cursor.getString(cursor.getColumnIndex("album_art"));
                // An empty stored value is treated the same as having no art.
                if ("".equals(album_art)) {
                    album_art = null;
                }
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            // The cursor is closed whether or not reading threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return album_art;
    }

    public static String cleanSearchString(String SearchString) {
        // Lowercases the title, drops a parenthesised part that runs to the end, and removes
        // apostrophes. Other non-word characters and underscores become spaces. Release-type words
        // are then stripped from the end, each pattern once, in the listed order. So "Abbey Road
        // (Remastered)" becomes "abbey road", "Don't Stop - EP" becomes "dont stop", and "Live CD
        // EP" becomes "live cd" because " cd$" has already been checked when " ep" is removed.
        String filtered = SearchString.toLowerCase()
                .replaceAll("[(].*[)]$", "")
                .replaceAll("'", "")
                .replaceAll("[\\W_]", " ")
                .trim()
                .replaceAll(" cds$", "")
                .replaceAll(" cd$", "")
                .replaceAll(" cdm$", "")
                .replaceAll(" promo$", "")
                .replaceAll(" advance$", "")
                .replaceAll(" vinyl$", "")
                .replaceAll(" ep$", "")
                .replaceAll(" demo$", "")
                .replaceAll(" digipack$", "")
                .replaceAll(" limited edition$", "")
                .replaceAll(" special edition$", "")
                .replaceAll(" bonus$", "")
                .replaceAll(" bonus track$", "")
                .replaceAll(" ukcds$", "")
                .replaceAll(" reissue$", "")
                .replaceAll(" remastered$", "")
                .replaceAll(" web$", "");

        // The final trim removes spaces left behind when a stripped suffix followed several
        // separators.
        return filtered.trim();
    }
}
