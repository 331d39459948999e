/*
 * Details screen for one history entry. The code that opens it inflates it, fills it with
 * setDetails and adds it to MainActivity's main content view. setDetails writes the texts, then
 * adds one full-width ImageView per picture address, each loaded through ImageLoader with a
 * placeholder. The back button undoes the opening: it clears MainActivity.mHistoryItemLayout and
 * removes this view.
 */
package mellatia.apps.sc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one history entry, shown over the main content view: its "name", "date" and the
 * pictures from "urls".
 */
public class HistoryItemLayout extends LinearLayout implements View.OnClickListener {

	private MainActivity mActivity;
	public Button mBack;
	protected ImageLoader imageLoader;
	
	public HistoryItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mActivity = MainActivity.instance;
		mBack = (Button)findViewById(R.id.historyItem_buttonBack);
		mBack.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance(mActivity);
	}
	
	/**
	 * Appends image views rather than replacing them, so it is meant to run once per inflated
	 * layout. A missing key stops the filling at that point and keeps what was already set.
	 */
	public void setDetails(JSONObject object) {
		TextView title = (TextView)findViewById(R.id.historyItem_title);
		TextView date = (TextView)findViewById(R.id.historyItem_date);
		LinearLayout images = (LinearLayout)findViewById(R.id.historyItem_images);
		title.setTypeface(MainActivity.sol_heavy);
		date.setTypeface(MainActivity.manteka);
		title.setSelected(true);
		try {
			title.setText(object.getString("name"));
			date.setText(object.getString("date"));
			JSONArray urls = object.getJSONArray("urls");
			for (int i = 0; i < urls.length(); i++) {
				ImageView image = new ImageView(mActivity);
				// Adjusting view bounds with a WRAP_CONTENT height lets each picture keep its
				// aspect ratio at full width.
				image.setAdjustViewBounds(true);
				images.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				imageLoader.DisplayImage(urls.getString(i), image, R.drawable.placeholder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBack) {
			mActivity.mHistoryItemLayout = null;
			mActivity.mMainContentView.removeView(this);
		}
	}
}
