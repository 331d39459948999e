/*
 * Shows a scrollable list of history entries and opens a detail view when one is tapped. When it
 * is inflated, it wires its views and starts a fetch on a background thread through
 * CommUtils.getHistoryItems. The results come back through MainActivity.runOnUiThread and replace
 * mHistoryItems, which the inner adapter draws and onItemClick indexes. The refresh button reruns
 * the same fetch. It reads MainActivity.instance during inflation, so that field must already be
 * set; MainActivity.onCreate assigns it before calling setContentView.
 */
package mellatia.apps.sc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryLayout extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button mRefresh;
	private ProgressBar mProgressBar;
	/**
	 * Backing list for both the adapter and onItemClick; it changes only inside the UI-thread
	 * runnable, so row positions match the drawn list.
	 */
	private ArrayList<JSONObject> mHistoryItems = new ArrayList<JSONObject>();
	private ListView mListView;
	private MainActivity mActivity;
	
	protected ImageLoader imageLoader;
	
	public HistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mActivity = MainActivity.instance;
		mRefresh = (Button)findViewById(R.id.history_buttonRefresh);
		mListView = (ListView)findViewById(R.id.historyListview);
		mRefresh.setOnClickListener(this);
		
		imageLoader = ImageLoader.getInstance(mActivity);
		
		mProgressBar = (ProgressBar)findViewById(R.id.historyProgress);
		mListView.setAdapter(new HistoryListAdapter());
		mListView.setOnItemClickListener(this);
		getHistoryItems();
	}
	
	private void getHistoryItems() {
		Log.d("DEBUG", "getting history items");
		mProgressBar.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			boolean failed;
			public void run() {
				// Results are gathered in a local list so that mHistoryItems is never touched off
				// the UI thread.
				final ArrayList<JSONObject> newItems = new ArrayList<JSONObject>();
				try {
					newItems.addAll(CommUtils.getHistoryItems(mActivity));
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
				} finally {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A failed fetch keeps the shown entries and says so.
							if (failed) {
								Toast.makeText(mActivity, "Error loading history", Toast.LENGTH_LONG).show();
							} else {
								// The list is replaced before notifyDataSetChanged so the adapter
								// recounts against the new contents; an empty result clears the
								// list.
								mHistoryItems.clear();
								mHistoryItems.addAll(newItems);
								((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
								mListView.setSelection(0);
							}
							mProgressBar.setVisibility(View.GONE);
						}
					});
				}
			}
		};
		t.start();
	}
	
	/**
	 * Called by MainActivity each time the history tab is chosen; it only sets the title typeface,
	 * so running it repeatedly is harmless.
	 */
	public void init() {
		((TextView)findViewById(R.id.catalog_title)).setTypeface(MainActivity.sol_heavy);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mRefresh)
			getHistoryItems();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// pos indexes mHistoryItems directly, matching getItemId; any exception from the
			// lookup or from building the detail view is printed and the tap is ignored.
			JSONObject object = mHistoryItems.get(pos);
			Log.d("DEBUG", "onItemClick: " + object.toString());
			HistoryItemLayout historyItemLayout = (HistoryItemLayout)LayoutInflater.from(mActivity).inflate(R.layout.history_item_layout, null);
			historyItemLayout.setDetails(object);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The detail view is laid over the main content, and storing it in mHistoryItemLayout
			// makes MainActivity.onBackPressed send back presses to its mBack button.
			mActivity.mMainContentView.addView(historyItemLayout, params);
			mActivity.mHistoryItemLayout = historyItemLayout;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class HistoryListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mHistoryItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistoryItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.history_lineitem, null);
			}
			
			TextView title = (TextView)view.findViewById(R.id.historyLineItemTitle);
			TextView details = (TextView)view.findViewById(R.id.historyLineItemSubtitle_1);
			TextView price = (TextView)view.findViewById(R.id.historyLineItemSubtitle_2);
			
			ImageView image = (ImageView)view.findViewById(R.id.historyLineItemIcon);
			
			title.setTypeface(MainActivity.manteka);
			details.setTypeface(MainActivity.manteka);
			price.setTypeface(MainActivity.manteka);
			
			// A TextView must be selected for marquee ellipsizing to scroll its text.
			title.setSelected(true);
			details.setSelected(true);
			price.setSelected(true);
			
			try {
				final JSONObject item = mHistoryItems.get(position);
				title.setText(item.getString("name"));
				details.setText(" ");
				price.setText(item.getString("date"));
				
				JSONArray pics = item.getJSONArray("urls");
				// The first URL in "urls" supplies the icon; an empty or missing array throws, and
				// the catch below leaves the row without a new image.
				imageLoader.DisplayImage((String)pics.get(0), image);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return view;
		}
	}

}
