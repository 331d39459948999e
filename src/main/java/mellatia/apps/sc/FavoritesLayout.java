/*
 * Builds the Favorites tab from two sources that must agree: the ids stored in shared preferences
 * and CommUtils.RELEASE_MAP. If favourites are loaded before the releases feed has filled that
 * map, they show nothing until loadFavorites runs again. A row tap inflates a ReleaseLayout and
 * lays it over MainActivity's main content view, the same way the releases list opens details.
 */
package mellatia.apps.sc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab that lists the releases whose ids ReleaseLayout stores under "favorites", in stored order.
 * An id that CommUtils.RELEASE_MAP does not hold is left out. Tapping a row opens its details.
 */
public class FavoritesLayout extends LinearLayout implements AdapterView.OnItemClickListener {

	private MainActivity mActivity;
	private ListView mListView;
	private ArrayList<JSONObject> mFavoriteItems = new ArrayList<JSONObject>();
	protected ImageLoader imageLoader;
	
	public FavoritesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Taken from the static instance rather than the constructor's context, so MainActivity
		// must have set it before this view is inflated.
		mActivity = MainActivity.instance;
		mListView = (ListView)findViewById(R.id.favoritesListview);
		imageLoader = ImageLoader.getInstance(mActivity);
		mListView.setAdapter(new FavoritesListAdapter());
		mListView.setOnItemClickListener(this);
	}
	
	public void init() {
		((TextView)findViewById(R.id.favorites_title)).setTypeface(MainActivity.sol_heavy);
		loadFavorites();
	}
	
	/**
	 * Rereads the stored ids and refreshes the list.
	 */
	public void loadFavorites() {
		// Cleared first, so a parse failure leaves only the ids read before the JSONException,
		// never stale rows from an earlier load.
		mFavoriteItems.clear();
		try {
			// The default "[]" gives an empty list on a first run. A stored id that is missing
			// from the current feed disappears from the tab but stays stored.
			JSONArray ids = new JSONArray(mActivity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("favorites", "[]"));
			for (int i = 0; i < ids.length(); i++) {
				JSONObject object = CommUtils.RELEASE_MAP.get(ids.getString(i));
				if (object != null) mFavoriteItems.add(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Inflated with no parent, so the root's layout params from the XML are not applied.
		// MATCH_PARENT params are supplied when the view is added instead.
		ReleaseLayout releaseLayout = (ReleaseLayout)LayoutInflater.from(mActivity).inflate(R.layout.release_layout, null);
		// pos indexes mFavoriteItems directly. This holds because the adapter shows exactly that
		// list, in order, with no header rows.
		releaseLayout.setDetails(mFavoriteItems.get(pos));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mActivity.mMainContentView.addView(releaseLayout, params);
		// MainActivity's back handling closes the details screen held here before it offers to
		// exit, as the tests check.
		mActivity.mReleaseLayout = releaseLayout;
	}
	
	/**
	 * Binds release_lineitem rows as the releases list binds a release; favourites have no month
	 * labels, so the section header stays hidden.
	 */
	private class FavoritesListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFavoriteItems.size();
		}

		@Override
		public Object getItem(int pos) {
			return mFavoriteItems.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View vw = convertView;
			// The section header is hidden only when a row is first inflated. Recycled rows come
			// from this same adapter, so they already have it hidden.
			if (convertView == null) {
				vw = LayoutInflater.from(mActivity).inflate(R.layout.release_lineitem, null);
				vw.findViewById(R.id.release_item_sectionHeader).setVisibility(View.GONE);
			}
			
			TextView shoeName = (TextView)vw.findViewById(R.id.releaseLineItemTitle);
			TextView shoeColor = (TextView)vw.findViewById(R.id.releaseLineItemSubtitle_1);
			TextView shoeReleaseDate = (TextView)vw.findViewById(R.id.releaseLineItemSubtitle_2);
			ImageView shoeImage = (ImageView)vw.findViewById(R.id.releaseLineItemIcon);
			shoeName.setTypeface(MainActivity.manteka);
			shoeColor.setTypeface(MainActivity.manteka);
			shoeReleaseDate.setTypeface(MainActivity.manteka);
			// A TextView only runs a marquee while it is selected, so selecting all three lets
			// long texts scroll if the layout sets them to ellipsize that way.
			shoeName.setSelected(true);
			shoeColor.setSelected(true);
			shoeReleaseDate.setSelected(true);
			
			try {
				JSONObject object = mFavoriteItems.get(pos);
				shoeName.setText(object.getString("title"));
				// A "nickname", when present, is shown in place of the "colorway".
				shoeColor.setText(object.has("nickname") ? object.getString("nickname") : object.getString("colorway"));
				shoeReleaseDate.setText(object.getString("date") + " - " + object.getString("price"));
				// Only the first picture is shown. An empty "urls" array throws here, after the
				// texts have already been set, and the catch keeps the row.
				imageLoader.DisplayImage(object.getJSONArray("urls").getString(0), shoeImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vw;
		}
	}
}
