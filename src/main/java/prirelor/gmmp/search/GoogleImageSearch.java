/*
 * Runs an image search against a JSON web API and turns each result into an ImageInfo. imageSearch
 * stores the URL-encoded query so getQueryUrl and getPublicUrl can rebuild URLs for the last
 * search, passes the request URL to the inherited execute, and parseJson reads the reply.
 */
package prirelor.gmmp.search;

import android.net.Uri;

import prirelor.gmmp.util.GMLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleImageSearch extends JSONImageSearch {
	private static final String TAG = "GoogleImageSearch";
	private static final String API_KEY =
		"YOUR_GOOGLE_API_KEY";
	/**
	 * Slots are query, key, image size, result count and start index, so the defaults request 8
	 * large images from index 0.
	 */
	private static final String SEARCH_URL =
		"https://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=%1$s" +
			"&key=%2$s&imgsz=%3$s&rsz=%4$s&start=%5$s";
	private static final String PUBLIC_SEARCH_URL =
		"http://images.google.com/search?tbm=isch&q=%1$s&imgsz=%2$s";

	private int m_Results = 8;
	private String m_ImageSize = "large";
	private int m_Start = 0;
	private String m_Query = "";

	@Override
	public void imageSearch(String TheQuery) {
		GMLog.v(TAG, "Image Search for " + TheQuery);
		m_Query = Uri.encode(TheQuery);
		execute(constructQueryUrl(m_Query));
	}

	@Override
	protected void parseJson(JSONObject JsonObj) throws JSONException {
		GMLog.v(TAG, "Parsing Json");
		// Results sit under responseData.results; a missing key throws JSONException before any
		// image is added.
		JSONArray responseData = JsonObj.getJSONObject("responseData")
			.getJSONArray("results");
		GMLog.v(TAG, "Results found = " + responseData.length());
		for (int i = 0; i < responseData.length(); i++) {
			JSONObject imageInfo = (JSONObject)responseData.get(i);
			int width = imageInfo.getInt("width");
			int height = imageInfo.getInt("height");
			String url = imageInfo.getString("url");

			addImageInfo(new ImageInfo(false, url, width, height));
		}
	}

	@Override
	public String getQueryUrl() {
		return constructQueryUrl(m_Query);
	}

	@Override
	public String getPublicUrl() {
		return String.format(PUBLIC_SEARCH_URL, m_Query, m_ImageSize);
	}

	private String constructQueryUrl(String TheQuery) {
		return String.format(SEARCH_URL, TheQuery, API_KEY, m_ImageSize,
			m_Results, m_Start);
	}

}
