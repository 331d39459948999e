/*
 * Checks the releases tab against the served feed: date order with month labels, opening at the
 * current month, a failed read, the month overlay while scrolling, search by button and by
 * keyboard, and the sort order setting that reloads the list and is remembered.
 */
package mellatia.apps.sc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class ReleasesTest extends AppHarness {

	private ListView list() {
		return view(R.id.releasesListview);
	}

	/**
	 * Builds a minimal release. The id is a JSON number, which CommUtils' getString turns into the
	 * string used as the map key.
	 */
	private static String release(int id, String date) {
		return "{\"id\": " + id + ", \"title\": \"T" + id + "\", \"colorway\": \"C\", \"price\": \"$1\", \"urls\": [], \"date\": \"" + date + "\"}";
	}

	@Test
	public void releasesLoadByDateWithMonthLabels() throws Exception {
		launch();
		// Ascending is the default. Labels sit before their month's first release, and within
		// December the month-only release 102 comes first.
		assertEquals(Arrays.asList("DECEMBER 2026", "102", "101", "JANUARY 2027", "103", "104", "FEBRUARY 2027", "105"), items(list()));
		assertEquals("JANUARY 2027", CommUtils.RELEASE_MAP.get("104").getString("month"));
	}

	@Test
	public void listOpensAtTheCurrentMonthAndRefreshes() {
		Calendar now = Calendar.getInstance();
		// thisMonth is month-only and lastMonth a full day in the previous month. Ascending order
		// therefore puts last month's label and release at 0 and 1 and this month's label at 2,
		// the expected START_INDEX.
		String thisMonth = String.format("%02d.%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
		now.add(Calendar.MONTH, -1);
		String lastMonth = String.format("%02d.15.%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
		feedOverrides.put("releases.json", "[" + release(1, thisMonth) + ", " + release(2, lastMonth) + "]");
		launch();
		assertEquals(2, CommUtils.START_INDEX);
		assertEquals(items(list()).get(2), text(R.id.releases_month_overlay));

		// With only this month's release, its label comes first, so START_INDEX drops to 0.
		feedOverrides.put("releases.json", "[" + release(3, thisMonth) + "]");
		click(R.id.releases_buttonRefresh);
		idleUntil(() -> list().getAdapter().getCount() == 2);
		assertEquals(0, CommUtils.START_INDEX);
	}

	@Test
	public void failedReadLeavesAnEmptyListWithTheSpinnerHidden() {
		// A 404 makes readFeed throw. The list must stay empty and the spinner must still hide.
		feedOverrides.put("releases.json", null);
		launch();
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.GONE, view(R.id.releasesProgress).getVisibility());
	}

	@Test
	public void monthOverlayFollowsScrolling() {
		launch();
		ReleasesLayout releases = view(R.id.releasesLayout);
		// Calls the scroll callback directly, with no real scrolling, and checks that the overlay
		// label follows the first visible position.
		releases.onScroll(list(), 2, 3, 8);
		assertEquals("JANUARY 2027", text(R.id.releases_month_overlay));
		releases.onScroll(list(), 0, 3, 8);
		assertEquals("DECEMBER 2026", text(R.id.releases_month_overlay));
	}

	@Test
	public void searchByButtonAndKeyboardThenOpenAResultAndClose() {
		launch();
		ListView results = view(R.id.releasesSearchListview);
		EditText field = view(R.id.releases_searchField);
		click(R.id.releases_buttonSearch);
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals(View.GONE, list().getVisibility());

		field.setText("CANDY");
		click(R.id.releases_buttonSearchOpen);
		idleUntil(() -> view(R.id.releasesProgress).getVisibility() == View.GONE);
		// Search results hold release ids only, with no month labels.
		assertEquals(Arrays.asList("101"), items(results));

		field.setText("2027");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleUntil(() -> view(R.id.releasesProgress).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("103", "104", "105"), items(results));

		// Position 1 of the results is 104.
		results.performItemClick(null, 1, 1);
		assertEquals("Retro High", ((android.widget.TextView) activity.mReleaseLayout.findViewById(R.id.release_detailsTitle)).getText().toString());
		activity.onBackPressed();
		click(R.id.releases_buttonClose);
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void sortOrderSwitchReloadsInTheOtherOrderAndIsRemembered() {
		launch();
		tab(R.id.buttonSettings);
		// Clicking the value switches the stored order and reloads the list, so the months come
		// newest first.
		click(R.id.sortOrder_Value);
		idleUntil(() -> view(R.id.releasesProgress).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("FEBRUARY 2027", "105", "JANUARY 2027", "104", "103", "DECEMBER 2026", "101", "102"), items(list()));
		assertEquals("DATE, DESCENDING", text(R.id.sortOrder_Value));

		// Destroying and relaunching shows the order is read back from shared preferences, which
		// persist within the test.
		controller.pause().stop().destroy();
		launch();
		assertEquals("DATE, DESCENDING", text(R.id.sortOrder_Value));
		assertEquals("105", items(list()).get(1));
	}
}
