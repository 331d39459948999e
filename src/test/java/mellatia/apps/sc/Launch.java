/*
 * Starts the app under Robolectric with native graphics, so the window can be rendered into a real
 * bitmap. Once the releases spinner hides, it idles for one more second of wall-clock time so
 * pictures loaded in the background can reach their views. It then draws the decor view into an
 * ARGB bitmap at the window's size.
 */
package mellatia.apps.sc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (`mvn test` does not run it): does the host's part and no more. It creates
 * MainActivity as Android would, runs the main looper until the releases have loaded from the feed
 * at AppConfig.FEED_URL, saves a PNG of the window and prints its path. The README's start command
 * serves the feed and runs this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View progress = activity.findViewById(R.id.releasesProgress);
		AppHarness.idleUntil(() -> progress.getVisibility() == View.GONE);
		// Keeps idling the looper through the wait, so pictures finished on other threads are set
		// on their views before drawing.
		long picturesArrive = System.currentTimeMillis() + 1000;
		AppHarness.idleUntil(() -> System.currentTimeMillis() > picturesArrive);

		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// Resolved against the working directory, so the printed path is absolute.
		File file = new File("target/launch.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Launched: " + file);
	}
}
