/*
 * Shows a scrollable list of releases grouped under month labels, a search mode that filters that
 * list, and a detail view opened by tapping a row. mReleaseItems holds numeric ids, which are keys
 * into CommUtils.RELEASE_MAP, interleaved with non-numeric strings that are month labels. Loading
 * and searching run on worker threads, and their results are copied into the backing lists on the
 * UI thread before the adapters are notified. The views are bound in onFinishInflate, so
 * getReleaseItems and the click handlers depend on it having run first. Search mode swaps which
 * list is visible, and onItemClick uses that visibility to pick the backing list.
 */
package mellatia.apps.sc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class ReleasesLayout extends LinearLayout implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener{

	private MainActivity mActivity;
	private ListView mListView;
	private TextView mTitleLabel;
	private Button mRefresh;
	/**
	 * Backing list for mListView, read directly by ReleasesListAdapter; changed only on the UI
	 * thread, and its numeric strings are ids while other strings are month labels.
	 */
	private ArrayList<String> mReleaseItems = new ArrayList<String>();
	/**
	 * Backing list for mSearchListView; the search only adds ids, so it never holds month labels.
	 */
	private ArrayList<String> mSearchItems = new ArrayList<String>();
	private TextView mMonthOverlay;
	/**
	 * Month currently shown in mMonthOverlay; compared against the next month so the overlay text
	 * is set only when it changes.
	 */
	private String mCurrentMonth = "";
	private ProgressBar mProgressBar;
	protected ImageLoader imageLoader;
	private Button mButtonSearch;
	private Button mButtonSearchOpen;
	private Button mButtonClose;
	private EditText mSearchField;
	private ListView mSearchListView;
	private TextView mSearchHeaderOverlay;
	
	public ReleasesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		// Taken from the static MainActivity.instance, so that instance must be set before this
		// layout is inflated.
		mActivity = MainActivity.instance;

		mRefresh = (Button) findViewById(R.id.releases_buttonRefresh);
		mListView = (ListView) findViewById(R.id.releasesListview);
		mMonthOverlay = (TextView) findViewById(R.id.releases_month_overlay);

		mRefresh.setOnClickListener(this);

		imageLoader = ImageLoader.getInstance(mActivity);

		mProgressBar = (ProgressBar) findViewById(R.id.releasesProgress);
		// The adapters read mReleaseItems and mSearchItems directly, so filling those lists and
		// calling notifyDataSetChanged is how new data reaches the screen.
		mListView.setAdapter(new ReleasesListAdapter());
		mListView.setOnItemClickListener(this);
		
		mTitleLabel = (TextView) findViewById(R.id.releases_title);
		
		mButtonSearch = (Button) findViewById(R.id.releases_buttonSearch);
		mButtonSearchOpen = (Button) findViewById(R.id.releases_buttonSearchOpen);
		mButtonClose = (Button) findViewById(R.id.releases_buttonClose);
		mSearchField = (EditText) findViewById(R.id.releases_searchField);
		
		mButtonSearch.setOnClickListener(this);
		mButtonSearchOpen.setOnClickListener(this);
		mButtonClose.setOnClickListener(this);
		
		mSearchListView = (ListView) findViewById(R.id.releasesSearchListview);
		mSearchListView.setAdapter(new SearchListAdapter());
		mSearchListView.setOnItemClickListener(this);
		
		mSearchHeaderOverlay = (TextView) findViewById(R.id.releases_searchheader_overlay);
		
		// The keyboard's search action runs the same search as the search button
		mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	onClick(mButtonSearchOpen);
		            handled = true;
		        }
		        return handled;
		    }
		});
	}

	/**
	 * Starts a background fetch of the release list and, once it finishes, replaces mReleaseItems
	 * on the UI thread, jumps to CommUtils.START_INDEX and seeds the month overlay from that
	 * entry.
	 */
	public void getReleaseItems(){
		
		mTitleLabel.setTypeface(MainActivity.sol_heavy);
		mMonthOverlay.setTypeface(MainActivity.sol_heavy);
		
		Log.d("DEBUG", "getting release items");

		mProgressBar.setVisibility(View.VISIBLE);
		
		// Detaches onScroll while the load is pending; it is reattached in the UI runnable below
		// once the spinner is hidden.
		mListView.setOnScrollListener(null);
		
		Thread thread = new Thread(){
			// Set by the worker before the UI runnable is posted, and read inside that runnable to
			// choose between the error toast and applying the results.
			boolean failed;

			@Override
			public void run(){
				// Results are gathered into a local list, so the shown list stays untouched until
				// the UI thread copies them in.
				final ArrayList<String> newItems = new ArrayList<String>();
				try {
					newItems.addAll(CommUtils.getReleaseItems(mActivity));
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
					return;
				} finally {
					// Because this sits in finally, it also runs after a failed fetch. The shown
					// list is then kept and an error shown; either way the spinner is hidden and
					// scrolling re-enabled.
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(failed){
								Toast.makeText(mActivity, "Error loading releases", Toast.LENGTH_LONG).show();
							} else {
								mReleaseItems.clear();
								mReleaseItems.addAll(newItems);
								((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
								mListView.setSelection(CommUtils.START_INDEX);
								if(mReleaseItems.size() > 0){
									mCurrentMonth = mReleaseItems.get(CommUtils.START_INDEX);
									Log.d("DEBUG","currentMonth: " + mCurrentMonth);
									mMonthOverlay.setText(mCurrentMonth);
								}
							}
							mProgressBar.setVisibility(View.GONE);
							mListView.setOnScrollListener(ReleasesLayout.this);
						}
					});
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Hides the soft keyboard using the search field's window token.
	 */
	private void dismissKeyboard() {
	    InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {

		if(v == mRefresh){
			getReleaseItems();
		}
		
		else if(v == mButtonSearch){
			// Enters search mode by showing the search controls and results list and hiding the
			// release list, month overlay and header buttons; mButtonClose reverses exactly these
			// views.
			mSearchField.setVisibility(View.VISIBLE);
			mButtonClose.setVisibility(View.VISIBLE);
			mButtonSearchOpen.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.VISIBLE);
			mSearchHeaderOverlay.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mMonthOverlay.setVisibility(View.GONE);
			mButtonSearch.setVisibility(View.GONE);
			mRefresh.setVisibility(View.GONE);
			mTitleLabel.setVisibility(View.GONE);
			mSearchField.requestFocus();
		}
		
		else if(v == mButtonSearchOpen){
			
			Log.d("DEBUG", "searching release items");
			mProgressBar.setVisibility(View.VISIBLE);
			// Lower-cased here and each field is lower-cased below, so matching ignores case.
			final String searchText = mSearchField.getText().toString().toLowerCase();
			// The thread reads a copy, since a refresh clears and refills mReleaseItems on this thread.
			final ArrayList<String> releaseItems = new ArrayList<String>(mReleaseItems);
			
			Thread thread = new Thread(){

				@Override
				public void run(){
					// An empty search text matches every entry that has a title, because
					// contains("") is true, so all ids are returned and month labels are left out.
					final ArrayList<String> newSearchItems = new ArrayList<String>();
					int N = releaseItems.size();
					for(int i = 0; i < N; i++){
						String id = releaseItems.get(i);
						// Non-numeric entries are month section labels
						boolean isLabel = false;
						try{
							Integer.parseInt(id);
						} catch(Exception e){
							isLabel = true;
						}
						
						// Only ids are matched; month labels are skipped.
						if(!isLabel){				
							boolean contains = false;
							JSONObject item = CommUtils.RELEASE_MAP.get(id);
							// If a field is missing the exception ends the checks for this item,
							// but any match found before it still counts.
							try {
								if(item.getString("title").toLowerCase().contains(searchText)) contains = true;
								// Colorway is checked only when there is no nickname or the
								// nickname does not match.
								if(item.has("nickname") && item.getString("nickname").toLowerCase().contains(searchText)){
									contains = true;
								} else if(item.getString("colorway").toLowerCase().contains(searchText)){
									contains = true;
								}
								if(item.getString("date").toLowerCase().contains(searchText)) contains = true;
								if(item.getString("price").toLowerCase().contains(searchText)) contains = true;
							} catch (Exception e) {}
							if(contains){
								newSearchItems.add(id);
							}
						}
					}

					// Results replace mSearchItems on the UI thread, then the spinner and keyboard
					// are hidden.
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							mSearchItems.clear();
							mSearchItems.addAll(newSearchItems);
							((BaseAdapter) mSearchListView.getAdapter()).notifyDataSetChanged();
							mProgressBar.setVisibility(View.GONE);
							dismissKeyboard();
						}
					});
				}
			};
			thread.start();
		}
		
		else if(v == mButtonClose){
			// Leaves search mode; mSearchItems is not cleared, so reopening search shows the
			// previous results.
			mSearchField.setVisibility(View.GONE);
			mButtonClose.setVisibility(View.GONE);
			mButtonSearchOpen.setVisibility(View.GONE);
			mSearchListView.setVisibility(View.GONE);
			mSearchHeaderOverlay.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mMonthOverlay.setVisibility(View.VISIBLE);
			mButtonSearch.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.VISIBLE);
			mTitleLabel.setVisibility(View.VISIBLE);
			dismissKeyboard();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Skipping an empty list also keeps the index below from becoming size - 1 = -1.
		if(mReleaseItems.size() > 0){

			// The month overlay follows the row just below the top visible one, or the last row
			// when there is none below it (a shorter list may arrive while scrolled down).
			String id = mReleaseItems.get(Math.min(firstVisibleItem+1, mReleaseItems.size()-1));
			boolean isLabel = false;
			try{
				Integer.parseInt(id);
			} catch(Exception e){
				isLabel = true;
			}
			
			// A label row gives the month directly; an id row gives it through the item's "month"
			// field.
			if(isLabel){
				if(!id.equals(mCurrentMonth)){
					mCurrentMonth = id;
					mMonthOverlay.setText(mCurrentMonth);
					Log.d("DEBUG", "setting month from label index " + firstVisibleItem + ": " + mCurrentMonth);
				}
			} else{

				try {
					// A missing item or "month" field is caught below and leaves the overlay
					// unchanged.
					if(!CommUtils.RELEASE_MAP.get(id).getString("month").equals(mCurrentMonth)){
						mCurrentMonth = CommUtils.RELEASE_MAP.get(id).getString("month");
						mMonthOverlay.setText(mCurrentMonth);
						Log.d("DEBUG", "setting month from shoe index " + firstVisibleItem + ": " + mCurrentMonth);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			JSONObject object = null;
			if(mListView.getVisibility() == View.VISIBLE) {
				object = CommUtils.RELEASE_MAP.get(mReleaseItems.get(pos));
			} else{
				object = CommUtils.RELEASE_MAP.get(mSearchItems.get(pos));
			}
			Log.d("DEBUG","onItemClick: " + object.toString());
			
			// Inflated without a parent; the detail view is built from the item's JSON before it
			// is added.
			ReleaseLayout releaseLayout = (ReleaseLayout) LayoutInflater.from(mActivity).inflate(R.layout.release_layout, null);
			releaseLayout.setDetails(object);
			// MATCH_PARENT in both directions, so the detail view fills mMainContentView on top of
			// this list.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Adds the detail view to the activity's main content view and records it in
			// mActivity.mReleaseLayout.
			mActivity.mMainContentView.addView(releaseLayout, params);
			mActivity.mReleaseLayout = releaseLayout;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders mReleaseItems rows: month labels as section headers, ids as release rows with title,
	 * subtitle, date and price, and image.
	 */
	private class ReleasesListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mReleaseItems.size();
		}

		@Override
		public Object getItem(int pos) {
			return mReleaseItems.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Reuses convertView when given; each branch sets the visibility of the header, content
		 * and divider, because a recycled row may last have shown the other kind.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			
			View vw = convertView;
			
			if(convertView == null){
				vw = LayoutInflater.from(mActivity).inflate(R.layout.release_lineitem, null);
			}
			
			TextView sectionHeader = (TextView) vw.findViewById(R.id.release_item_sectionHeader);
			TextView shoeName = (TextView) vw.findViewById(R.id.releaseLineItemTitle);
			TextView shoeColor = (TextView) vw.findViewById(R.id.releaseLineItemSubtitle_1);
			TextView shoeReleaseDate = (TextView) vw.findViewById(R.id.releaseLineItemSubtitle_2);
			ImageView shoeImage = (ImageView) vw.findViewById(R.id.releaseLineItemIcon);
			sectionHeader.setTypeface(MainActivity.sol_heavy);
			shoeName.setTypeface(MainActivity.manteka);
			shoeColor.setTypeface(MainActivity.manteka);
			shoeReleaseDate.setTypeface(MainActivity.manteka);
			// Selecting the text views lets marquee scrolling run if the row layout enables it for
			// them.
			sectionHeader.setSelected(true);
			shoeName.setSelected(true);
			shoeColor.setSelected(true);
			shoeReleaseDate.setSelected(true);
			
			try {
				String id = mReleaseItems.get(pos);
				boolean isLabel = false;
				try{
					Integer.parseInt(id);
				} catch(Exception e){
					isLabel = true;
				}
				
				if(isLabel){
					sectionHeader.setVisibility(View.VISIBLE);
					vw.findViewById(R.id.release_item_sectionContent).setVisibility(View.GONE);
					vw.findViewById(R.id.release_item_divider).setVisibility(View.GONE);
					sectionHeader.setText(id);
				} else {
					JSONObject object = CommUtils.RELEASE_MAP.get(mReleaseItems.get(pos));
					sectionHeader.setVisibility(View.GONE);
					vw.findViewById(R.id.release_item_sectionContent).setVisibility(View.VISIBLE);
					vw.findViewById(R.id.release_item_divider).setVisibility(View.VISIBLE);
					shoeName.setText(object.getString("title"));	
					// The subtitle shows the nickname when present, otherwise the colorway.
					if(object.has("nickname")){
						shoeColor.setText(object.getString("nickname"));	
					} else{
						shoeColor.setText(object.getString("colorway"));	
					}	
					shoeReleaseDate.setText(object.getString("date") + " - " + object.getString("price"));
					// Only the first URL in "urls" is loaded into the row icon; a missing field or
					// empty array is caught below and leaves the row as far as it was filled.
					JSONArray pics = object.getJSONArray("urls");
					imageLoader.DisplayImage((String) pics.get(0), shoeImage);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return vw;
		}
	}
	
	/**
	 * Same row rendering as ReleasesListAdapter but reads mSearchItems; the search adds only ids,
	 * so the label branch is not reached from the shown search code.
	 */
	private class SearchListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mSearchItems.size();
		}

		@Override
		public Object getItem(int pos) {
			return mSearchItems.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			
			View vw = convertView;
			
			if(convertView == null){
				vw = LayoutInflater.from(mActivity).inflate(R.layout.release_lineitem, null);
			}
			
			TextView sectionHeader = (TextView) vw.findViewById(R.id.release_item_sectionHeader);
			TextView shoeName = (TextView) vw.findViewById(R.id.releaseLineItemTitle);
			TextView shoeColor = (TextView) vw.findViewById(R.id.releaseLineItemSubtitle_1);
			TextView shoeReleaseDate = (TextView) vw.findViewById(R.id.releaseLineItemSubtitle_2);
			ImageView shoeImage = (ImageView) vw.findViewById(R.id.releaseLineItemIcon);
			sectionHeader.setTypeface(MainActivity.sol_heavy);
			shoeName.setTypeface(MainActivity.manteka);
			shoeColor.setTypeface(MainActivity.manteka);
			shoeReleaseDate.setTypeface(MainActivity.manteka);
			sectionHeader.setSelected(true);
			shoeName.setSelected(true);
			shoeColor.setSelected(true);
			shoeReleaseDate.setSelected(true);
			
			try {
				String id = mSearchItems.get(pos);
				boolean isLabel = false;
				try{
					Integer.parseInt(id);
				} catch(Exception e){
					isLabel = true;
				}
				
				if(isLabel){
					sectionHeader.setVisibility(View.VISIBLE);
					vw.findViewById(R.id.release_item_sectionContent).setVisibility(View.GONE);
					vw.findViewById(R.id.release_item_divider).setVisibility(View.GONE);
					sectionHeader.setText(id);
				} else {
					JSONObject object = CommUtils.RELEASE_MAP.get(mSearchItems.get(pos));
					sectionHeader.setVisibility(View.GONE);
					vw.findViewById(R.id.release_item_sectionContent).setVisibility(View.VISIBLE);
					vw.findViewById(R.id.release_item_divider).setVisibility(View.VISIBLE);
					shoeName.setText(object.getString("title"));	
					if(object.has("nickname")){
						shoeColor.setText(object.getString("nickname"));	
					} else{
						shoeColor.setText(object.getString("colorway"));	
					}	
					// Date and price share one line, joined as "date - price".
					shoeReleaseDate.setText(object.getString("date") + " - " + object.getString("price"));	
					JSONArray pics = object.getJSONArray("urls");
					imageLoader.DisplayImage((String) pics.get(0), shoeImage);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return vw;
		}
	}

}
