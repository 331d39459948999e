/*
 * Exercises MainActivity's shell: the tab bar switching layouts and label pictures, back asking
 * "Exit?" when nothing is open, and the History tab listing, opening, closing and refreshing
 * entries from the served feed.
 */
package mellatia.apps.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppHarness {

	/**
	 * Returns the drawable resource the ImageView was set from, so tests can tell the on and off
	 * label pictures apart.
	 */
	private int label(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchSelectsReleasesAndTabsSwitch() {
		launch();
		assertEquals(View.VISIBLE, view(R.id.releasesLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.favoritesLayout).getVisibility());
		assertEquals(R.drawable.label_releases_on, label(R.id.releases_tab_label));

		tab(R.id.buttonHistory);
		assertEquals(View.VISIBLE, view(R.id.historyLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.releasesLayout).getVisibility());
		assertEquals(R.drawable.label_history_on, label(R.id.history_tab_label));
		assertEquals(R.drawable.label_releases, label(R.id.releases_tab_label));
		// The chosen tab's button stays in the pressed state after the touch.
		assertTrue(view(R.id.buttonHistory).isPressed());
	}

	@Test
	public void backWithNothingOpenAsksExitAndYesCloses() {
		launch();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit?", shadowOf(dialog).getMessage().toString());
		// The Yes button finishes the activity, which shows only after the looper has run the
		// click.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void historyListsRefreshesAndOpensEntries() {
		launch();
		tab(R.id.buttonHistory);
		ListView list = view(R.id.historyListview);
		assertEquals(2, list.getAdapter().getCount());

		// Position 1 is the second entry in feed order, since history is not sorted.
		list.performItemClick(null, 1, 1);
		HistoryItemLayout item = activity.mHistoryItemLayout;
		assertEquals("Court Classic 85", ((android.widget.TextView) item.findViewById(R.id.historyItem_title)).getText().toString());
		assertEquals(2, ((ViewGroup) item.findViewById(R.id.historyItem_images)).getChildCount());
		item.mBack.performClick();
		assertNull(activity.mHistoryItemLayout);
		assertNull(item.getParent());

		list.performItemClick(null, 0, 0);
		item = activity.mHistoryItemLayout;
		// Back closes an open history entry first; only the second back asks to exit.
		activity.onBackPressed();
		assertNull(item.getParent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onBackPressed();
		assertEquals("Exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Overriding the feed file and refreshing must replace the list. The wait uses real time
		// because the reload runs on a worker thread, and the spinner must hide again afterwards.
		feedOverrides.put("history.json", "[{\"name\": \"Only\", \"date\": \"1990\", \"urls\": []}]");
		click(R.id.history_buttonRefresh);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, view(R.id.historyProgress).getVisibility());
	}
}
