/*
 * Robolectric tests of sharing a release, or the app itself, to Facebook, Twitter or e-mail from
 * the share dialog. A share that needs an account starts a sign-in screen. signIn runs that screen
 * up to the provider's callback URL, and the test hands whatever the screen started back to the
 * main activity through newIntent. Posts are checked through the log lines that the Facebook and
 * Twitter API classes write. Connections are checked through the application's repository, and
 * attachments are checked through the e-mail intent's stream.
 */
package mellatia.apps.sc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.social.facebook.api.Facebook;

public class ShareTest extends AppHarness {

	/**
	 * item picks the dialog row: the tests use 0 for Facebook, 1 for Twitter and 2 for e-mail.
	 */
	private void share(View shareButton, int item) {
		shareButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Runs the sign-in screen to the provider's callback and returns what it started. */
	private Intent signIn(Intent signInIntent, String callback) throws Exception {
		// The screen's class is read from the intent's component, so the test runs whichever
		// activity the app chose.
		Class<? extends Activity> screen = Class.forName(signInIntent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> signInScreen = Robolectric.buildActivity(screen, signInIntent).setup();
		WebView web = (WebView) shadowOf(signInScreen.get()).getContentView();
		// The WebView client must intercept the callback URL (return true) and must finish the
		// screen. The URL's fragment or query carries the token, the verifier or the error.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.OAUTH_CALLBACK_URL + callback));
		assertTrue(signInScreen.get().isFinishing());
		// This is null when the screen finished without starting anything, as happens on an error
		// or a denial.
		return shadowOf(signInScreen.get()).getNextStartedActivity();
	}

	private void awaitToast(String text) {
		// Idles until the latest toast equals text, because the post may not be finished when the
		// triggering call returns.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void releaseToFacebookSignsInFirstThenPostsDirectly() throws Exception {
		launch();
		share(openRelease("101").findViewById(R.id.release_buttonShare), 0);
		// The fragment form (#access_token=...) is the OAuth 2 callback. expires_in is optional,
		// since the settings test sends none.
		Intent back = signIn(nextStarted(), "#access_token=token&expires_in=60");
		controller.newIntent(back);
		awaitToast("Release posted to Facebook");
		// The caption holds the release title and date on separate lines. The release view must
		// still show the same release after the round trip.
		assertTrue(log("Facebook").contains("Air Runner 1\n12.19.2026"));
		assertEquals("Air Runner 1", ((android.widget.TextView) activity.mReleaseLayout.findViewById(R.id.release_title)).getText().toString());

		// Clears the toast so the second wait needs a new one. With the connection now stored, no
		// sign-in screen starts and the post goes out directly.
		ShadowToast.reset();
		share(activity.mReleaseLayout.findViewById(R.id.release_buttonShare), 0);
		assertNull(nextStarted());
		awaitToast("Release posted to Facebook");
	}

	@Test
	public void releaseToTwitterThroughSignIn() throws Exception {
		launch();
		share(openRelease("103").findViewById(R.id.release_buttonShare), 1);
		// Twitter uses the OAuth 1 query form, which carries a token and a verifier.
		controller.newIntent(signIn(nextStarted(), "?oauth_token=t&oauth_verifier=v"));
		awaitToast("Release Tweeted");
		assertTrue(log("Twitter").contains("01.09.2027\n"));
	}

	@Test
	public void appToFacebookAndTwitterFromSettingsThroughSignIn() throws Exception {
		launch();
		tab(R.id.buttonSettings);
		share(view(R.id.tellafriend_layout), 0);
		// Switching tabs before the sign-in returns checks that the share still completes and that
		// the settings view is shown again.
		tab(R.id.buttonReleases);
		controller.newIntent(signIn(nextStarted(), "#access_token=token"));
		assertEquals(View.VISIBLE, view(R.id.settingsLayout).getVisibility());
		awaitToast("Release posted to Facebook");

		share(view(R.id.tellafriend_layout), 1);
		controller.newIntent(signIn(nextStarted(), "?oauth_token=t&oauth_verifier=v"));
		awaitToast("Release Tweeted");
		// App shares put the ONE_LINK address after "! " in the text, on both services.
		assertTrue(log("Facebook").contains("! " + AppConfig.ONE_LINK));
		assertTrue(log("Twitter").contains("! " + AppConfig.ONE_LINK));
	}

	@Test
	public void signInErrorOrDenialFinishesWithoutAConnection() throws Exception {
		launch();
		share(openRelease("101").findViewById(R.id.release_buttonShare), 0);
		// An error callback and a denied callback must each finish the screen without starting
		// anything and without storing any connection.
		assertNull(signIn(nextStarted(), "?error=access_denied"));
		share(activity.mReleaseLayout.findViewById(R.id.release_buttonShare), 1);
		assertNull(signIn(nextStarted(), "?denied=t"));
		assertNull(((MainApplication) activity.getApplication()).getConnectionRepository().findPrimaryConnection(Facebook.class));
	}

	private File emailedFile() {
		// The started intent is a chooser. The ACTION_SEND intent inside it carries the attachment
		// as EXTRA_STREAM.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		return new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void releaseEmailedWithItsDownloadedPicture() throws Exception {
		launch();
		share(openRelease("101").findViewById(R.id.release_buttonShare), 2);
		// The attachment must match the feed picture of release 101 byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/feed/img/r1.png").toPath()), Files.readAllBytes(emailedFile().toPath()));
	}

	@Test
	public void appEmailedWithTheBundledIcon() throws Exception {
		launch();
		tab(R.id.buttonSettings);
		share(view(R.id.tellafriend_layout), 2);
		// The app share attaches the icon bundled with the app, so the test checks only that the
		// file is not empty.
		assertTrue(emailedFile().length() > 0);
	}
}
