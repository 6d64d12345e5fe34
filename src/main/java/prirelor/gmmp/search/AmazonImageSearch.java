/*
 * Runs an album art search against a configurable web service on the calling thread, blocking for
 * up to the connect and read timeouts. imageSearch clears the previous results and builds the
 * query from the keywords and the last size given to setImageSize. It then fills the list the
 * getters return, and searchSuccessful is true only when at least one image came back.
 */
package prirelor.gmmp.search;

import android.net.Uri;
import android.preference.PreferenceManager;

import core.AppContext;

import prirelor.gmmp.util.GMLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The online album art search. The service's address is the setting "gen_albumart_search_url"
 * (or one given with setBaseUrl); without one nothing is searched. The service answers
 * GET base + "/images?q=<keywords>&size=<0..3>" with {"images": [{"url", "width", "height"}]}.
 */
public class AmazonImageSearch implements IImageSearch {
    public static final String PREF_SEARCH_URL = "gen_albumart_search_url";
    private static final String TAG = "AmazonImageSearch";

    /**
     * Shared by every instance. Once set, even to an empty string through setBaseUrl(null), the
     * preference is no longer read, and an empty value turns searching off.
     */
    private static String baseUrl;

    private final ArrayList<ImageInfo> images = new ArrayList<>();
    private int imageSize;
    private boolean successful;

    public static void setBaseUrl(String url) {
        baseUrl = url != null ? url : "";
    }

    public static String getBaseUrl() {
        if (baseUrl != null) {
            return baseUrl;
        }
        if (AppContext.context == null) {
            return "";
        }
        String url = PreferenceManager.getDefaultSharedPreferences(AppContext.context).getString(PREF_SEARCH_URL, "");
        return url != null ? url : "";
    }

    @Override
    public void setImageSize(int size) {
        imageSize = size;
    }

    @Override
    public void imageSearch(String keywords) {
        images.clear();
        successful = false;
        String baseUrl = getBaseUrl();
        if (baseUrl.length() == 0) {
            GMLog.w(TAG, "No album art search address set");
            return;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(baseUrl + "/images?q=" + Uri.encode(keywords) + "&size=" + imageSize);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any answer other than 200 ends the search with no images and successful still false.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            JSONArray results = new JSONObject(out.toString("UTF-8")).getJSONArray("images");
            for (int i = 0; i < results.length(); i++) {
                JSONObject image = results.getJSONObject(i);
                // A missing width or height becomes 0. A missing url throws, and the catch then
                // leaves the earlier entries in the list but successful false.
                images.add(new ImageInfo(false, image.getString("url"), image.optInt("width"), image.optInt("height")));
            }
            successful = !images.isEmpty();
        } catch (Exception e) {
            GMLog.e(TAG, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public boolean searchSuccessful() {
        return successful;
    }

    @Override
    public ArrayList<ImageInfo> getImageInfoList() {
        // This is the live list, cleared by the next imageSearch.
        return images;
    }
}
