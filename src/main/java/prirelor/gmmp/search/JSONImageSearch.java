package prirelor.gmmp.search;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import prirelor.gmmp.util.GMLog;

/**
 * An online image search whose service answers in JSON: execute fetches the query URL on the
 * calling thread and hands the answer to parseJson, which adds the images it finds.
 */
public abstract class JSONImageSearch implements IImageSearch {
    private static final String TAG = "JSONImageSearch";

    private final ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
    private boolean successful;

    protected abstract void parseJson(JSONObject jsonObj) throws JSONException;

    /** The URL the search asks. */
    public abstract String getQueryUrl();

    /** The service's own web page for the same search. */
    public abstract String getPublicUrl();

    /** Fetches url and parses the answer; any failure leaves the search unsuccessful. */
    protected void execute(String url) {
        imageInfoList.clear();
        successful = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
            }
            parseJson(new JSONObject(text.toString()));
            successful = true;
        } catch (Exception e) {
            GMLog.e(TAG, "Image search failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The size asked for (0 any, 1 small, 2 medium, 3 large); each service keeps its own filter. */
    protected int imageSize;

    @Override
    public void setImageSize(int size) {
        this.imageSize = size;
    }

    protected void addImageInfo(ImageInfo info) {
        imageInfoList.add(info);
    }

    @Override
    public boolean searchSuccessful() {
        return successful;
    }

    @Override
    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }
}
