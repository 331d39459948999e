/*
 * Covers the release details screen opened from the releases list, using the sample feed's
 * releases by id. It checks the texts and picture pager and closing by the screen's back button or
 * the activity's back. It also covers the buy button's cases, the calendar event, favourites
 * round-tripping through the Favorites tab, and the interstitial counter. The expected values
 * mirror the sample data in stubs/feed.
 */
package mellatia.apps.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailsTest extends AppHarness {

	/**
	 * Both helpers search inside the given layout instead of the activity window. Unlike
	 * AppHarness.click, this click does not idle the looper.
	 */
	private static String text(View layout, int id) {
		return ((TextView) layout.findViewById(id)).getText().toString();
	}

	private static void click(View layout, int id) {
		layout.findViewById(id).performClick();
	}

	@Test
	public void detailsShowTextsAndPicturesAndClose() {
		launch();
		ReleaseLayout release = openRelease("101");
		assertEquals("Air Runner 1", text(release, R.id.release_title));
		assertEquals("White/Red", text(release, R.id.release_detailsSubtitle_1));
		assertEquals("12.19.2026", text(release, R.id.release_detailsSubtitle_2));
		assertEquals("$120", text(release, R.id.release_detailsSubtitle_3));
		assertEquals("A holiday take on the classic runner.", text(release, R.id.release_detailsDescription));
		assertEquals(2, ((ViewPager) release.findViewById(R.id.releasePager)).getAdapter().getCount());
		release.mBack.performClick();
		assertNull(activity.mReleaseLayout);
		assertNull(release.getParent());

		// Release 103 has no description, so that view is hidden. The activity's back closes the
		// details screen without asking to exit.
		release = openRelease("103");
		assertEquals(View.GONE, release.findViewById(R.id.release_detailsDescription).getVisibility());
		activity.onBackPressed();
		assertNull(release.getParent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void buyOpensTheOneLinkOrTheBuyFromChooser() {
		launch();
		ReleaseLayout release = openRelease("101");
		// 101 shows no buy button. 103 opens its shop link at once, while 102 asks with a "Buy
		// From" chooser.
		assertEquals(View.GONE, release.findViewById(R.id.button_buyme).getVisibility());
		release.mBack.performClick();

		click(openRelease("103"), R.id.button_buyme);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/shop/trail-blazer", intent.getDataString());
		activity.onBackPressed();

		click(openRelease("102"), R.id.button_buyme);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Buy From", shadowOf(chooser).getTitle().toString());
		assertEquals("Shop Two", chooser.getListView().getAdapter().getItem(1).toString());
		// Choosing item 1, the second shop, must open that shop's link.
		shadowOf(chooser).clickOnItem(1);
		assertEquals("http://example.com/two/court-classic", nextStarted().getDataString());
	}

	@Test
	public void calendarMakesAnAllDayEventOnlyForAFullDate() {
		launch();
		ReleaseLayout release = openRelease("101");
		click(release, R.id.release_buttonCalendar);
		Intent event = nextStarted();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Air Runner 1 Release", event.getStringExtra("title"));
		assertTrue(event.getBooleanExtra("allDay", false));
		// GregorianCalendar months are zero-based. The event must start and end at local midnight
		// of the release day.
		long day = new GregorianCalendar(2026, 11, 19).getTimeInMillis();
		assertEquals(day, event.getLongExtra("beginTime", 0));
		assertEquals(day, event.getLongExtra("endTime", 0));
		release.mBack.performClick();

		// 102 sorts before 101 within its month in ReleasesTest, which fits a month-only date, so
		// it offers no calendar button.
		assertEquals(View.GONE, openRelease("102").findViewById(R.id.release_buttonCalendar).getVisibility());
	}

	@Test
	public void favouriteShowsOnTheFavoritesTabOpensAndLeaves() {
		launch();
		ReleaseLayout release = openRelease("104");
		click(release, R.id.release_buttonFavorite);
		// Favourites are stored as a JSON array of id strings under "favorites", the key
		// FavoritesLayout reads.
		assertEquals("[\"104\"]", activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("favorites", ""));
		release.mBack.performClick();

		tab(R.id.buttonFavorites);
		// Idling lets the tab switch lay out, so the title has a height.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view(R.id.favorites_title).getHeight() > 0);
		ListView favorites = view(R.id.favoritesListview);
		assertEquals(1, favorites.getAdapter().getCount());
		favorites.performItemClick(null, 0, 0);
		release = activity.mReleaseLayout;
		assertEquals("Retro High", text(release, R.id.release_detailsTitle));

		// Unfavouriting from details opened on the Favorites tab must refresh that list at once
		// and rewrite the stored array.
		click(release, R.id.release_buttonFavorite);
		assertEquals(0, favorites.getAdapter().getCount());
		assertEquals("[]", activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("favorites", ""));
	}

	@Test
	public void everyEighthDetailsViewShowsTheInterstitial() {
		launch();
		// No interstitial is logged during the first seven opens and exactly one after the eighth.
		// The stored "adCount" then returns to 0.
		for (int i = 1; i <= 8; i++) {
			assertEquals("", log("MMInterstitial"));
			openRelease("105").mBack.performClick();
		}
		// Each log message ends with a newline, so a single message splits into one element.
		assertEquals(1, log("MMInterstitial").split("\n").length);
		assertEquals(0, activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getInt("adCount", -1));
	}
}
