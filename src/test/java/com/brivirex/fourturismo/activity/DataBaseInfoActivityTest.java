/*
 * Tests the detail screen, which is reached the way the app reaches it: through a section list, or
 * through a point list filled from the stub's listings. The intent captured there is used to start
 * DataBaseInfoActivity. The tests check which contact buttons show for the data a point has, and
 * the intent each button starts. They also cover audio playback and sharing from the action bar,
 * and a route's KML opening the map activity, whose overlays load in the background.
 */
package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.brivirex.fourturismo.Await;
import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.overlay.MapRouteOverlay;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import webstub.WebStub;

/** The detail of a section (local) or of a point from the server's listings. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test here reads listings or images from the stub.
		WebStub.start();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsALocalSectionWithItsAudioAndSharesIt() throws Exception {
		// Gives the shadow MediaPlayer a 60000 ms duration and no preparation delay for the
		// section's audio URI, so that playback can be prepared in the test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(Protocol.AUDIO_DIRECTORY + "castillo_en.mp3")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		DataBaseSectionListActivity tours = DataBaseSectionListActivityTest.open(Protocol::goToTour);
		// Position 1 of the tours list is a section without a link, so the click starts the detail
		// rather than a listing.
		shadowOf(tours.getListView()).performItemClick(1);
		DataBaseInfoActivity detail = Robolectric
				.buildActivity(DataBaseInfoActivity.class, shadowOf(tours).getNextStartedActivity()).setup().get();

		assertEquals("Castle walk", text(detail, R.id.title));
		assertEquals("From the main square up to the castle: 1.2 km, 30 min, easy, uphill.", text(detail, R.id.description));
		PointListActivityTest.waitForImage((ImageView) detail.findViewById(R.id.image));
		assertEquals(View.GONE, detail.findViewById(R.id.tour_description).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bar_buttons).getVisibility());
		// A local section has none of these data, so each of these buttons is hidden.
		for (int button : new int[] { R.id.telf, R.id.mail, R.id.link, R.id.location, R.id.kml_image }) {
			assertEquals(View.GONE, detail.findViewById(button).getVisibility());
		}
		View bar = detail.findViewById(R.id.actionbar);
		// The action bar button is found by its drawable. Clicking the audio one starts playback.
		RouteGoogleMapActivityTest.action(bar, R.drawable.audiobar_transition).performClick();
		// Advancing the main looper by 1.5 s moves the player's position on enough for the time
		// label to read "00:01".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("00:01", text(detail, R.id.current_time));
		assertTrue(InfoActivityTest.shows(detail.findViewById(R.id.play), R.drawable.icon_pause));

		RouteGoogleMapActivityTest.action(bar, R.drawable.icon_share).performClick();
		// Sharing wraps its send intent in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
	}

	@Test
	public void contactButtonsShowOnlyForTheDataThePointHasAndStartTheirIntents() throws Exception {
		// Position 0 of the restaurant listing has phone, mail, web and coordinates, so every
		// contact button is shown.
		DataBaseInfoActivity portal = detail("dondecomer", 0);
		assertEquals("Restaurante El Portal", ((TextView) portal.findViewById(R.id.title)).getText().toString());
		PointListActivityTest.waitForImage((ImageView) portal.findViewById(R.id.image)); // the served photo, over http
		assertEquals("tel:964 170 201", click(portal, R.id.telf).getDataString());
		// The mail button starts a chooser; the mail intent itself travels in EXTRA_INTENT.
		Intent mail = click(portal, R.id.mail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("reservas@el-portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("http://www.tourism-site.example/el-portal", click(portal, R.id.link).getDataString());
		// The location button builds a directions URL with the point's latitude and longitude as
		// daddr.
		assertEquals("http://maps.google.com/maps?daddr=40.6005,-0.0995", click(portal, R.id.location).getDataString());

		DataBaseInfoActivity meson = detail("dondecomer", 1);
		assertEquals("tel:600 170 202", click(meson, R.id.telf).getDataString());
		// The second restaurant has only a phone, so the other three buttons are hidden.
		assertEquals("GONE GONE GONE", visibility(meson, R.id.mail, R.id.link, R.id.location));
		// The second hotel is the opposite case: it has mail but no phone.
		assertEquals("GONE VISIBLE", visibility(detail("hoteles", 1), R.id.telf, R.id.mail));
	}

	@Test
	public void routePointShowsItsRouteDataAndItsKmlOpensTheRemoteRouteOnTheMap() throws Exception {
		DataBaseInfoActivity route = detail("rutas", 0);
		// A route point shows the route block in place of the contact button bar.
		assertEquals("VISIBLE GONE", visibility(route, R.id.tour_description, R.id.bar_buttons));
		assertEquals("3,5 km 1 h 30 min Medium Down and up", ((TextView) route.findViewById(R.id.distancia)).getText() + " "
				+ ((TextView) route.findViewById(R.id.tiempo)).getText() + " " + ((TextView) route.findViewById(R.id.dificultad)).getText()
				+ " " + ((TextView) route.findViewById(R.id.topografia)).getText());

		Intent map = click(route, R.id.kml_image);
		// The KML button passes the remote KML URL as the route name.
		assertEquals("http://www.tourism-data.example/kml/barranco.kml", map.getStringExtra(RouteListActivity.ROUTE_NAME));
		// Robolectric's package has no signatures; the map key check reads them (an unreadable one means the release key).
		shadowOf(route.getPackageManager()).getInternalMutablePackageInfo(route.getPackageName()).signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		// The map activity is built only after the signatures are set, so that its key check can
		// read them.
		RouteGoogleMapActivity mapActivity = Robolectric.buildActivity(RouteGoogleMapActivity.class, map).setup().get();
		MapView mapView = (MapView) ((ViewGroup) mapActivity.findViewById(R.id.map_view)).getChildAt(0);
		// Route overlays are added once the KML has been downloaded and parsed in the background.
		Await.until(() -> mapView.getOverlays().stream().anyMatch(overlay -> overlay instanceof MapRouteOverlay));
		StringBuilder placemarks = new StringBuilder();
		int segments = 0;
		// Item overlays provide the placemark titles, and each MapRouteOverlay counts as one
		// segment. The served KML yields two placemarks and three segments.
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				for (int i = 0; i < ((ItemizedOverlay<?>) overlay).size(); i++) {
					placemarks.append(((ItemizedOverlay<?>) overlay).getItem(i).getTitle()).append(';');
				}
			}
			segments += overlay instanceof MapRouteOverlay ? 1 : 0;
		}
		assertEquals("Gorge;Old spring;", placemarks.toString());
		assertEquals(3, segments);
	}

	/** Opens the detail of the listing's point the way the point list does. */
	private static DataBaseInfoActivity detail(String type, int position) throws InterruptedException {
		// The listing type doubles as its title; the detail only needs the point the list passes.
		DataBasePointListActivity list = Robolectric.buildActivity(DataBasePointListActivity.class,
				new Intent().putExtra(DataBasePointListActivity.TIPOLISTADO, type).putExtra(DataBasePointListActivity.DB_POINT_LIST_TITLE, type))
				.setup().get();
		// The listing adapter appears only after the server's data has loaded.
		Await.until(() -> list.getListView().getAdapter() != null);
		shadowOf(list.getListView()).performItemClick(position);
		return Robolectric.buildActivity(DataBaseInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns the intent the click started, or null when it started none.
	 */
	private static Intent click(DataBaseInfoActivity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String visibility(DataBaseInfoActivity activity, int... ids) {
		StringBuilder text = new StringBuilder();
		for (int id : ids) {
			// Separators go only between entries. Anything not VISIBLE reads GONE, so an INVISIBLE
			// view also reads GONE; three hidden buttons give "GONE GONE GONE".
			text.append(text.length() > 0 ? " " : "").append(activity.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
		}
		return text.toString();
	}

	private static String text(DataBaseInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
