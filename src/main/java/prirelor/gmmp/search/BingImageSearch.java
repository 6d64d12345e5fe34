/*
 * Runs an image search against a JSON web API and turns each result into an ImageInfo. imageSearch
 * URL-encodes the keywords and keeps them in m_Query, so getQueryUrl and getPublicUrl rebuild URLs
 * for the last search; it then hands the request URL to the inherited execute, and parseJson reads
 * the reply's result array.
 */
package prirelor.gmmp.search;

import android.net.Uri;

import prirelor.gmmp.util.GMLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BingImageSearch extends JSONImageSearch {
	private static final String TAG = "BingImageSearch";
	private static final String APPID = "YOUR_BING_APP_ID";
	/**
	 * Positional slots are app id, query, image filter, result count and offset, so the defaults
	 * ask for 10 large images starting at offset 0.
	 */
	private static final String SEARCH_URL =
		"http://api.search.live.net/json.aspx?Appid=%1$s&query=%2$s&sources=image" +
			"&Image.Filters=%3$s&Image.Count=%4$s&Image.Offset=%5$s";
	private static final String PUBLIC_SEARCH_URL =
		"http://www.bing.com/images?q=%1$s&FORM=FREEWS";

	private String m_Query;
	private int m_Results = 10;
	private String m_ImageSize = "Size:Large";
	private int m_Start = 0;

	@Override
	public void imageSearch(String Keywords) {
		GMLog.v(TAG, "Image Search for " + Keywords);
		m_Query = Uri.encode(Keywords);
		execute(constructQueryUrl(m_Query));
	}

	@Override
	protected void parseJson(JSONObject JsonObj) throws JSONException {
		GMLog.v(TAG, "Parsing Json");
		// A missing SearchResponse, Image or Results key makes the getter throw JSONException
		// before any image is added.
		JSONArray responseData = JsonObj.getJSONObject("SearchResponse")
			.getJSONObject("Image").getJSONArray("Results");
		GMLog.v(TAG, "Results found = " + responseData.length());
		for (int i = 0; i < responseData.length(); i++) {
			JSONObject imageInfo = (JSONObject)responseData.get(i);
			int width = imageInfo.getInt("Width");
			int height = imageInfo.getInt("Height");
			String mediaUrl = imageInfo.getString("MediaUrl");

			addImageInfo(new ImageInfo(false, mediaUrl, width, height));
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

	private String constructQueryUrl(String TheKeywords) {
		return String.format(SEARCH_URL, APPID, TheKeywords, m_ImageSize,
			m_Results, m_Start);
	}

}
