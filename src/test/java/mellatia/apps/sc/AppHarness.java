/*
 * Base for the Robolectric tests. One JDK HttpServer per test class serves files from stubs/feed,
 * and AppConfig.FEED_URL is pointed at it before any test runs. The feeds are read on worker
 * threads, so launch and idleUntil idle the main looper while waiting on wall-clock time. view,
 * click, tab and openRelease reach into the launched activity. Overrides are dropped after each
 * test, so every test starts from the stub files.
 */
package mellatia.apps.sc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app as Android would, against the sample feed in stubs/feed served on a free local port.
 * A test may replace a feed file's body, or with null make it missing.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	static HttpServer server;
	/**
	 * Synchronized because the server's handler thread reads it while the test thread writes it. A
	 * key mapped to null means the server answers 404.
	 */
	static final Map<String, String> feedOverrides = Collections.synchronizedMap(new HashMap<String, String>());
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@BeforeClass
	public static void startFeed() throws Exception {
		// Port 0 lets the system choose a free port, so no fixed port has to be available.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		final String base = "http://localhost:" + server.getAddress().getPort() + "/";
		server.createContext("/", exchange -> {
			// Strips the leading slash, so a request path maps to a file under stubs/feed,
			// relative to the working directory.
			String path = exchange.getRequestURI().getPath().substring(1);
			File file = new File("stubs/feed", path);
			byte[] body = null;
			// An override wins over the file even when its value is null; that is how a test makes
			// a feed missing.
			if (feedOverrides.containsKey(path)) {
				String override = feedOverrides.get(path);
				if (override != null) body = override.getBytes(StandardCharsets.UTF_8);
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				// The stub JSON refers to AppConfig's fixed feed address. Rewriting it to this
				// server's base means picture addresses are also served from the stubs.
				if (path.endsWith(".json"))
					body = new String(body, StandardCharsets.UTF_8).replace("http://localhost:8642/", base).getBytes(StandardCharsets.UTF_8);
			}
			// A length of -1 sends no body, which is what the 404 case needs.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Set after the server has started and held statically, so every activity created in this
		// class's tests reads from this server.
		AppConfig.FEED_URL = base;
	}

	@AfterClass
	public static void stopFeed() {
		server.stop(0);
	}

	@After
	public void clearOverrides() {
		feedOverrides.clear();
	}

	/** Creates MainActivity as Android would and waits for both feeds. */
	MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Both spinners are checked, so launch returns only after the releases and history loads
		// have both finished.
		idleUntil(() -> view(R.id.releasesProgress).getVisibility() == View.GONE && view(R.id.historyProgress).getVisibility() == View.GONE);
		return activity;
	}

	static void idleUntil(BooleanSupplier done) {
		// Ten-second wall-clock limit. The looper is idled on each round so results posted from
		// worker threads run on the main thread.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			SystemClock.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tab(int buttonId) {
		// Sends a single ACTION_UP at (0,0) to the button's touch handling rather than a click,
		// and does not idle the looper afterwards.
		view(buttonId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static List<Object> items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
		return items;
	}

	/** Taps the release's row in the releases list and returns its details screen. */
	ReleaseLayout openRelease(String id) {
		ListView list = view(R.id.releasesListview);
		// Month labels are list items too, so the position counts them.
		int pos = items(list).indexOf(id);
		// Passing a null view still calls the list's item click listener with this position.
		list.performItemClick(null, pos, pos);
		return activity.mReleaseLayout;
	}

	Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String log(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
		return text.toString();
	}
}
