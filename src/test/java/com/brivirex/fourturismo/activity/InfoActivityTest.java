/*
 * Robolectric tests of a point's information page, opened through the same intent the menu builds.
 * With an audio file present, the page loads its asset HTML and shows the audio length. The audio
 * bar then plays, pauses, seeks and stops, checked by the time labels and the drawn play button.
 * Another test reads the private player field after each lifecycle step and requires every
 * captured player to end released. For a point without audio, the tests check link handling, the
 * update offer when online and the toast when offline. The helpers create the audio file and
 * register its length with the shadow media player.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.sync.UpdateManager;

/** A point's info page with its audio bar, the missing-audio answers and share. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsThePageAndPlaysPausesSeeksAndStopsItsAudio() throws Exception {
		// The audio must exist before the page opens, since the page is expected to show its 01:30
		// length as soon as it is set up.
		addAudio();
		InfoActivity info = open("plaza_mayor");

		WebView page = (WebView) info.findViewById(R.id.webview);
		// The page comes from the assets, named after the point plus the English suffix.
		assertEquals("file:///android_asset/common/html/plaza_mayor_en.html", shadowOf(page).getLastLoadedUrl());
		// 01:30 is the 90000 ms registered for the file by addAudio.
		assertEquals("01:30", text(info, R.id.total_time));
		// The toggle is found in the action bar by its drawable; a click shows the seek bar layout
		// and starts playback.
		RouteGoogleMapActivityTest.action(info.findViewById(R.id.actionbar), R.drawable.audiobar_transition).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.seekbar_layout).getVisibility());
		// After 2500 ms of playback the label reads 00:02, so the display drops partial seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("00:02", text(info, R.id.current_time));
		assertTrue(shows(info.findViewById(R.id.play), R.drawable.icon_pause));

		info.findViewById(R.id.play).performClick(); // pause
		// While paused, two more seconds pass without the label changing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:02", text(info, R.id.current_time));

		SeekBar seekbar = (SeekBar) info.findViewById(R.id.seekbar);
		// A seek is simulated as a drag: start tracking, set the position in ms (30000 of 90000),
		// then stop tracking, which makes the player seek.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekbar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seekbar);
		seekbar.setProgress(30000);
		drag.onStopTrackingTouch(seekbar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("00:30", text(info, R.id.current_time));

		info.findViewById(R.id.play).performClick(); // play again
		// Stop returns both the label and the seek bar to zero.
		info.findViewById(R.id.stop).performClick();
		assertEquals("00:00", text(info, R.id.current_time));
		assertEquals(0, seekbar.getProgress());
		// Only the final check asserts; the draws in the loop let the icon transition run to its
		// end.
		for (int frame = 0; frame < 3; frame++) { // the icon's transition runs as frames are drawn
			shows(info.findViewById(R.id.play), R.drawable.icon_play);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		assertTrue(shows(info.findViewById(R.id.play), R.drawable.icon_play));

		RouteGoogleMapActivityTest.action(info.findViewById(R.id.actionbar), R.drawable.icon_share).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share wraps a send intent in a chooser.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void everyPlayerIsReleasedWhenReplacedPausedOrStopped() throws Exception {
		addAudio();
		// The same controller is stepped through create, start/resume and pause/resume, and the
		// player field is read by reflection after each step.
		ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class, infoIntent("plaza_mayor")).create();
		MediaPlayer created = ReflectionHelpers.getField(controller.get(), "audioPlayer");
		MediaPlayer resumed = ReflectionHelpers.getField(controller.start().resume().get(), "audioPlayer");
		MediaPlayer paused = ReflectionHelpers.getField(controller.pause().resume().get(), "audioPlayer");
		controller.get().findViewById(R.id.stop).performClick();
		// Each captured reference must reach the shadow player's END state, which is its state
		// after release.
		for (MediaPlayer player : new MediaPlayer[] { created, resumed, paused }) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void phoneAndUnplayableAudioLinksAreHandledWithoutLeavingThePage() {
		InfoActivity info = open("iglesia");
		WebView page = (WebView) info.findViewById(R.id.webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Returning true means the page does not navigate; the phone link instead starts a dial
		// intent.
		assertTrue(client.shouldOverrideUrlLoading(page, "tel:964170101"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(info).getNextStartedActivity().getAction());
		// A link to an audio file that does not exist is still consumed without leaving the page.
		assertTrue(client.shouldOverrideUrlLoading(page, "audio://missing.mp3"));
	}

	@Test
	public void withoutAudioOffersTheUpdateOnlineAndSaysSoOffline() {
		InfoActivity info = open("iglesia");
		RouteGoogleMapActivityTest.action(info.findViewById(R.id.actionbar), R.drawable.audiobar_transition).performClick();

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(info.getString(R.string.audio_empty), shadowOf(offer).getMessage().toString());
		// Accepting the offer sends the menu an update request for audio and finishes this page.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(info).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("UPDATE_AUDIOS", update.getStringExtra("UPDATE"));
		assertTrue(info.isFinishing());

		ConnectivityManager network = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline, so the same click only
		// shows a toast.
		shadowOf(network).setActiveNetworkInfo(null);
		info = open("iglesia");
		RouteGoogleMapActivityTest.action(info.findViewById(R.id.actionbar), R.drawable.audiobar_transition).performClick();
		assertEquals(info.getString(R.string.no_internet_for_audio), ShadowToast.getTextOfLatestToast());
	}

	/** Whether the button as drawn shows the icon (solid placeholders of distinct colours) at its centre. */
	static boolean shows(View button, int icon) {
		// Placeholder icons are solid, distinct colours, so comparing one centre pixel is enough
		// to tell which one is shown.
		Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(drawn));
		Bitmap expected = BitmapFactory.decodeResource(button.getResources(), icon);
		return drawn.getPixel(button.getWidth() / 2, button.getHeight() / 2)
				== expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
	}

	/** Puts the English audio of plaza_mayor where the update leaves it. */
	private static void addAudio() throws Exception {
		// The file is left empty; the shadow player gets the 90000 ms length from the media info
		// registered for the URI under the app's audio directory.
		File audio = new File(UpdateManager.APP_DIRECTORY + "audio/plaza_mayor_en.mp3");
		audio.getParentFile().mkdirs();
		audio.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(Protocol.AUDIO_DIRECTORY + audio.getName())), new ShadowMediaPlayer.MediaInfo(90000, 0));
	}

	/** Opens the point's page as the map's balloon and dialog do. */
	private static InfoActivity open(String point) {
		// Idling runs work posted during setup before the caller inspects the page.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, infoIntent(point)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return info;
	}

	private static Intent infoIntent(String point) {
		// A bare activity stands for the caller; goToInfo's started intent is captured from it and
		// returned, not launched.
		Activity map = Robolectric.buildActivity(Activity.class).create().get();
		MenuActivity.goToInfo(map, point);
		return shadowOf(map).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
