// Stand-in for LazyList's ImageLoader, which is not served as a jar: one shared loader that shows a
// placeholder, downloads and decodes the picture off the UI thread, keeps decoded pictures by
// address and sets them on the view on the UI thread. Scaled decoding (list icons) is the default;
// setScaleDecode(false) decodes full size (the details pager).
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

	private static final int SCALED_SIZE = 140;
	private static ImageLoader instance;

	/**
	 * Pictures are kept in memory only and are never evicted, unlike LazyList's loader, which also
	 * caches files on disk and caps its memory cache.
	 */
	private final Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// The last picture asked for each view, so a recycled row shows only its own picture.
	private final Map<ImageView, String> mRequests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private volatile boolean mScaleDecode = true;

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) instance = new ImageLoader();
		return instance;
	}

	public void setScaleDecode(boolean scaleDecode) {
		mScaleDecode = scaleDecode;
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0);
	}

	public void DisplayImage(final String url, final ImageView imageView, int placeholderId) {
		final boolean scale = mScaleDecode;
		final String key = (scale ? "scaled " : "full ") + url;
		mRequests.put(imageView, key);
		Bitmap bitmap = mCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (placeholderId != 0) imageView.setImageResource(placeholderId);
		else imageView.setImageDrawable(null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap decoded = download(url, scale);
				if (decoded == null) return;
				mCache.put(key, decoded);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(mRequests.get(imageView))) imageView.setImageBitmap(decoded);
					}
				});
			}
		});
	}

	private Bitmap download(String url, boolean scale) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (scale) {
				// Halve the size while both sides stay at least SCALED_SIZE.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				while (options.outWidth / (sample * 2) >= SCALED_SIZE && options.outHeight / (sample * 2) >= SCALED_SIZE) {
					sample *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.w("ImageLoader", "Could not load " + url, e);
			return null;
		}
	}
}
