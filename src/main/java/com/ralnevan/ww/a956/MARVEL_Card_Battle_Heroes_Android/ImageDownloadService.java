/*
 * Each intent is handled on the IntentService's worker thread. The "image_url" is fetched through
 * HttpsUtils and its bytes are copied into a new file in the public pictures directory. On any
 * exception the partly written file is deleted and the error is logged, so a failed download
 * leaves no file behind.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.HttpsUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves the card image at "image_url" into the pictures folder, named from "image_title" and the
 * time, e.g. Card_1380000000000.png.
 */
public class ImageDownloadService extends IntentService {
	private static final String TAG = "ImageDownloadService";

	public ImageDownloadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String imageUrl = intent.getStringExtra("image_url");
		String title = intent.getStringExtra("image_title");
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The millisecond suffix keeps repeated saves of one title from overwriting each other.
		File file = new File(dir, title + "_" + System.currentTimeMillis() + ".png");
		try {
			dir.mkdirs();
			InputStream input = HttpsUtils.createURLConnection(new URL(imageUrl)).getInputStream();
			FileOutputStream output = new FileOutputStream(file);
			byte[] data = new byte[1024];
			int count;
			// read returns -1 only at end of stream. Only count bytes are written, because the
			// last chunk is usually shorter than 1024.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.close();
			input.close();
			Log.i(TAG, "saved " + file);
		} catch (Exception e) {
			// Removes whatever was written before the failure; if the failure came before the file
			// was opened, there is nothing to delete.
			file.delete();
			Log.e(TAG, "download failed: " + imageUrl, e);
		}
	}
}
