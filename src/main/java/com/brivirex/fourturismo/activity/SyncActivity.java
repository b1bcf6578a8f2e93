package com.brivirex.fourturismo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Splash screen that copies the map assets to internal storage on a worker thread, then opens the
 * initial preferences on first start or the menu otherwise.
 */
public class SyncActivity extends Activity {
	
	/**
	 * Minimum time the splash stays visible, in milliseconds.
	 */
	protected static final long TIME_SPLASH = 5000;

	public static final String MAPS_APK_PATH = "android";

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync);

		// start up
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The copy is timed so that only the rest of TIME_SPLASH is waited, e.g. a 1200 ms
				// copy leaves 3800 ms.
				long longBeforeTime = System.currentTimeMillis();

				copyMaps();

				long longAfterTime = System.currentTimeMillis();
				waitForSplashWindow(longBeforeTime, longAfterTime);

				if (isFirstStart()) {
					goToInitPreferencesActivity();
				} else {
					Intent menuActivity = new Intent(getBaseContext(), MenuActivity.class);
					menuActivity.putExtra("UPDATE", "UPDATE_WITH_NO_ALERT");
					menuActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(menuActivity);
				}
			}
			
			private void copyMaps() {
				AssetManager assetManager = getAssets();
				try {
					String[] files = assetManager.list(MAPS_APK_PATH);
					// Each file is copied on its own; a failing file is skipped and the rest
					// continue.
					for (String filename : files) {
						try {
							InputStream in = assetManager.open(MAPS_APK_PATH + File.separator + filename);
							// Files land flat in the files directory under the same name, and an
							// existing file is overwritten on every start.
							OutputStream out = new FileOutputStream(getFilesDir().getAbsolutePath() + File.separator + filename);
							copyFile(in, out);
							in.close();
							out.flush();
							out.close();
						} catch (Exception e) {
							//just map not copy
						}
					}
				} catch (IOException e) {
					//just map not load
				}
			}
			private void copyFile(InputStream in, OutputStream out) throws IOException {
				byte[] buffer = new byte[Utils.MAX_BUFFER_SIZE];
				int read;
				// Only the bytes actually read are written; -1 marks the end of the stream.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			}

			/**
			 * If the application has started too fast, to see at least the splash screen, wait.
			 * 
			 * @param longBeforeTime
			 * @param longAfterTime
			 */
			private void waitForSplashWindow(long longBeforeTime, long longAfterTime) {
				long longDiferrenceTime = longAfterTime - longBeforeTime;
				long longTimeToWait = TIME_SPLASH - longDiferrenceTime;

				// A remainder of 100 ms or less, or a negative one when the copy took longer than
				// TIME_SPLASH, means no wait.
				if (longTimeToWait > 100) {
					try {
						Thread.sleep(longTimeToWait);
					} catch (InterruptedException e) {
						// do nothing
					}
				}
			}

		}).start();
	}

	/**
	 * Continue with the preferences activity
	 */
	private void goToInitPreferencesActivity() {
		Intent initPreferencesActivity = new Intent(getBaseContext(), InitPreferencesActivity.class);
		startActivity(initPreferencesActivity);
	}

	/**
	 * Check if this is the first start of the application
	 * 
	 * @return true if the "next_button" preference is still unset or true
	 */
	protected boolean isFirstStart() {
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
		// A missing preference defaults to true, so it counts as a first start.
		return getPrefs.getBoolean("next_button", true);
	}

}
