/*
 * Holds one release's title, URL, description, date and price as public strings, all set by the
 * constructor.
 */
package mellatia.apps.sc;

public class ReleaseItem {
	public String mTitle;
	public String mUrl;
	public String mDescription;
	public String mDate;
	public String mPrice;
	
	public ReleaseItem(String title, String url, String description, String date, String price) {
		mTitle = title;
		mUrl = url;
		mDescription = description;
		mDate = date;
		mPrice = price;
	}
}
