/*
 * Fetches the two JSON feeds over HTTP and turns the releases feed into the rows of the releases
 * list: sorted by date, grouped under month labels. It also keeps an id-to-release map and the
 * position of the current month's label in static fields for other screens. getReleaseItems
 * replaces RELEASE_MAP and START_INDEX only after the whole feed has been read, sorted and walked.
 * A failed read or parse therefore leaves the previous values in place. Both public methods go
 * through readFeed, which expects the body to be a top-level JSON array.
 */
package mellatia.apps.sc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the releases and history feeds from AppConfig.FEED_URL. Both calls block, so they run on
 * worker threads, and a failed read throws to the caller.
 */
public class CommUtils {
	
	/** Release id to release, filled afresh by every getReleaseItems(). */
	public static HashMap<String, JSONObject> RELEASE_MAP = new HashMap<String, JSONObject>();
	/** Position of the current month's label in the last release list, 0 when it has none. */
	public static int START_INDEX = 0;
	
	/**
	 * Returns the release ids sorted by date in the stored "sortOrder", each month's releases led by
	 * its label (such as "JUNE 2014"), which is also stored under "month" in each of them.
	 */
	public static ArrayList<String> getReleaseItems(Context context) throws Exception {
		JSONArray feed = readFeed("releases.json");
		ArrayList<JSONObject> releases = new ArrayList<JSONObject>();
		for (int i = 0; i < feed.length(); i++) {
			releases.add(feed.getJSONObject(i));
		}
		// Any stored value other than "descending", including no value at all, sorts ascending.
		final boolean descending = context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("sortOrder", "ascending").equals("descending");
		// Collections.sort is stable, so releases with equal date keys keep their feed order.
		Collections.sort(releases, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				// Keys are plain ints laid out as year, month, day, so comparing them orders by
				// year, then month, then day. A month-only date has day 0, so it comes before that
				// month's dated releases in ascending order and after them in descending order.
				int diff = Integer.compare(dateKey(a.optString("date")), dateKey(b.optString("date")));
				return descending ? -diff : diff;
			}
		});
		
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the + 1. Multiplying by 100 sets the day to 0, which
		// is the key form monthLabel reads, so the current month can be compared with each
		// release's label as a string.
		String currentMonth = monthLabel((now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH) + 1) * 100);
		HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
		ArrayList<String> items = new ArrayList<String>();
		int startIndex = 0;
		String month = null;
		// After sorting, each month's releases are adjacent, so a label is added only when it
		// differs from the previous one. startIndex stays 0 when no release falls in the current
		// month.
		for (JSONObject release : releases) {
			String label = monthLabel(dateKey(release.getString("date")));
			if (!label.equals(month)) {
				month = label;
				if (label.equals(currentMonth)) startIndex = items.size();
				items.add(label);
			}
			// Writes the label into the feed object itself, so anyone holding the release from
			// RELEASE_MAP can read its month.
			release.put("month", label);
			// A duplicate id keeps only the later release in the map, but both ids appear in
			// items.
			map.put(release.getString("id"), release);
			items.add(release.getString("id"));
		}
		RELEASE_MAP = map;
		START_INDEX = startIndex;
		return items;
	}
	
	/** Returns the history entries in feed order. */
	public static ArrayList<JSONObject> getHistoryItems(Context context) throws Exception {
		JSONArray feed = readFeed("history.json");
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < feed.length(); i++) {
			items.add(feed.getJSONObject(i));
		}
		return items;
	}
	
	/** "06.30.2014" gives 20140630; a month-only "06.2014" gives 20140600, before that month's days. */
	private static int dateKey(String date) {
		// Dates are month first, either month.day.year or month.year. The year is always the last
		// part and the month always the first. A missing or malformed date throws
		// NumberFormatException, which aborts the sort and the whole load.
		String[] parts = date.split("\\.");
		int day = parts.length == 3 ? Integer.parseInt(parts[1]) : 0;
		return Integer.parseInt(parts[parts.length - 1]) * 10000 + Integer.parseInt(parts[0]) * 100 + day;
	}
	
	private static String monthLabel(int dateKey) {
		// getMonths() is zero-based, hence the - 1, and a month outside 1..12 throws
		// ArrayIndexOutOfBoundsException. Locale.US keeps the names in English whatever the device
		// locale.
		String month = new DateFormatSymbols(Locale.US).getMonths()[dateKey / 100 % 100 - 1];
		return month.toUpperCase(Locale.US) + " " + dateKey / 10000;
	}
	
	private static JSONArray readFeed(String name) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.FEED_URL + name).openConnection();
		try {
			// getResponseCode performs the request. Any final status other than 200, such as 404
			// for a missing file, becomes an IOException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Reading " + name + " failed: HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The whole body is buffered before parsing. Text that is not a JSON array makes the
			// constructor throw JSONException.
			return new JSONArray(out.toString("UTF-8"));
		} finally {
			// Runs in finally, so the connection is released even when the status check throws.
			connection.disconnect();
		}
	}
}
