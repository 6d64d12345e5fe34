package prirelor.gmmp.data;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import prirelor.gmmp.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks lyrics up online. The service's address is the setting "lyrics_search_url"; without one
 * nothing is found. The service answers GET base + "/lyrics?title=..&artist=.." with
 * {"lyrics": "..."}.
 */
public class LyricsSearcher {
    public static final String PREF_SEARCH_URL = "lyrics_search_url";

    private static LyricsSearcher instance;

    public static synchronized LyricsSearcher getInstance() {
        if (instance == null) {
            instance = new LyricsSearcher();
        }
        return instance;
    }

    /**
     * The address to fetch the lyrics of a title (and artist, when given) from, or null when no
     * lyrics service is set.
     */
    public LyricsResult search(Context context, String title, String artist) {
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SEARCH_URL, "");
        if (base == null || base.length() == 0 || title == null) {
            return null;
        }
        String url = base + "/lyrics?title=" + Uri.encode(title) + (artist != null ? "&artist=" + Uri.encode(artist) : "");
        return new LyricsResult(url);
    }

    /**
     * Fetches the lyrics of a search hit; the hit with its lyrics, or it as it was when the
     * service has none.
     */
    public LyricsResult fetchLyrics(Context context, LyricsResult result) {
        if (result == null || result.url == null) {
            return result;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(result.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                String lyrics = new JSONObject(out.toString("UTF-8")).optString("lyrics", null);
                if (lyrics != null && lyrics.length() > 0) {
                    result.lyrics = lyrics;
                }
            }
        } catch (Exception e) {
            Logger.error("LyricsSearcher", "No lyrics from " + result.url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
