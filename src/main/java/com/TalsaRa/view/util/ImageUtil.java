/*
 * Downloads a remote image and decodes it scaled down toward 75 pixels per side. decodeStream
 * fetches the URL twice: first only to read the image bounds, which calculateInSampleSize turns
 * into a sample factor, then again to decode with that factor. fetch picks the download method by
 * platform level.
 */
package com.TalsaRa.view.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.TalsaRa.bl.log.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUtil {

	final static int IMAGE_MAX_SIZE = 75;

	public static Bitmap decodeStream(String apiCallUrl)
    {
		InputStream is = null;
		Bitmap bmp = null;

		try {
			// HTTPS and blank URLs yield null without a request; a null URL throws here, and the
			// catch also returns null.
			if ((apiCallUrl.toLowerCase().contains("https"))
					|| (apiCallUrl.trim().length() == 0))
				return null;

			is = (InputStream) fetch(apiCallUrl);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);

			int iSampleSize = calculateInSampleSize(options, IMAGE_MAX_SIZE,
					IMAGE_MAX_SIZE);

			// Reading the bounds consumes the stream, so it is closed and fetched again for the
			// real decode.
			if (is != null)
				is.close();
			is = (InputStream) fetch(apiCallUrl);
			if (is == null)
				return null;

			options = new BitmapFactory.Options();
			options.inSampleSize = iSampleSize;
			bmp = BitmapFactory.decodeStream(is, null, options);

		} catch (Exception e) {
			LogManager.error("Error downloading image", e);
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
				is = null;
			} catch (IOException e) {
				LogManager.error("Error closing image stream", e);
			}
		}

		return bmp;
    }

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Scales by the smaller side: a 300x150 image with 75x75 requested gives round(150/75)=2,
		// while 80x80 gives round(80/75)=1, so no downscaling.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	// try to fetch the image content in two different ways
	public static Object fetch(String address) throws MalformedURLException,
			IOException {
		Object obj = null;
		if (Integer.parseInt(Build.VERSION.SDK) > 8) {
			LogManager.debug("Fetching Image by New Method");
			URL url = new URL(address);
			// Above level 8 the URL's own content object is returned; decodeStream casts it to
			// InputStream, and a failed cast is caught there.
			obj = url.getContent();
		} else {
			LogManager.debug("Fetching Image by Old Method");
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet mHttpGet = new HttpGet(address);
			HttpResponse httpResponse = httpClient.execute(mHttpGet);
			obj = httpResponse.getEntity().getContent();
		}
		return obj;
	}
}
