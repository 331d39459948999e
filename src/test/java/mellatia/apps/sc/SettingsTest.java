/*
 * Robolectric tests of the settings tab and of the ad-removal purchase, built on the AppHarness
 * helpers. Each test launches the main activity, switches tabs and clicks views by id, then checks
 * the intents started, the lines logged, the toasts shown and the stored preference. The AdView
 * and Chartboost classes on the classpath only write log lines, so counting those lines shows
 * which ad calls were made. The billing helper always answers unpaid, so a purchase completes only
 * when a test hands onActivityResult a purchase intent itself.
 */
package mellatia.apps.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppHarness {

	/**
	 * The banner and the more-apps row are checked together because the tests expect both to be
	 * shown or hidden at once.
	 */
	private void assertAds(int visibility) {
		assertEquals(visibility, view(R.id.mainAdView).getVisibility());
		assertEquals(visibility, view(R.id.moreapps_layout).getVisibility());
	}

	@Test
	public void linksAndVersionLabel() {
		launch();
		tab(R.id.buttonSettings);
		// Runs the pending main-looper work before the height check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view(R.id.settings_title).getHeight() > 0);
		assertEquals("1.0", text(R.id.version_label));

		click(R.id.feedback_layout);
		Intent feedback = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals(AppConfig.SUPPORT_EMAIL, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(R.id.twitter_layout);
		assertEquals("https://twitter.com/sampledevstudio", nextStarted().getDataString());
		click(R.id.facebook_layout);
		assertEquals("http://instagram.com/sampledevstudio", nextStarted().getDataString());
		click(R.id.upgrade_layout);
		// The upgrade row asks for confirmation first, and the store link starts only after the
		// positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nextStarted().getDataString().startsWith("market://details?id="));
	}

	@Test
	public void unpaidLaunchKeepsTheBannerAndRefreshesItEveryMinute() {
		launch();
		assertAds(View.VISIBLE);
		// Counts the AdView log lines logged so far. Idling 60 seconds must add exactly one more
		// loadAd line, for example 1 line becoming 2.
		int loads = log("AdView").split("\n").length;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(loads + 1, log("AdView").split("\n").length);
	}

	@Test
	public void restorePurchaseWhileUnpaidFailsAndChangesNothing() {
		launch();
		tab(R.id.buttonSettings);
		click(R.id.restore_layout);
		// The purchase flow reports that billing is unavailable, so the field, the ads and the
		// stored flag all stay unchanged.
		assertFalse(activity.unlocked);
		assertAds(View.VISIBLE);
		assertFalse(activity.getSharedPreferences("MCNEWS_PREFS", 0).getBoolean("unlocked", false));
	}

	@Test
	public void completedPurchaseHidesAdsAndIsRememberedAtTheNextLaunch() {
		launch();
		tab(R.id.buttonSettings);
		click(R.id.restore_layout);
		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\": \"" + AppConfig.AD_REMOVAL_ID + "\"}");
		// 10001 must equal the request code of the last purchase flow, or handleActivityResult
		// returns false and nothing is bought.
		activity.onActivityResult(10001, Activity.RESULT_OK, result);
		assertTrue(activity.unlocked);
		assertAds(View.GONE);
		assertEquals("Ads Removed!", ShadowToast.getTextOfLatestToast());

		// Destroys the activity and launches it again. The unlock must come back from the stored
		// preference, and no billing helper is created.
		controller.pause().stop().destroy();
		launch();
		assertNull(activity.mHelper);
		assertAds(View.GONE);
	}

	@Test
	public void moreAppsCallsChartboost() {
		launch();
		tab(R.id.buttonSettings);
		click(R.id.moreapps_layout);
		assertTrue(log("Chartboost").contains("showMoreApps"));
	}
}
