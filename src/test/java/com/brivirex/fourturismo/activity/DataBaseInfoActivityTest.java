package com.brivirex.fourturismo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.models.DataBasePoint;

/** J20 (local): the detail of a section: its texts, image, audio, the blocks its data asks for, share. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseInfoActivityTest {

	@Test
	public void showsALocalSectionWithItsAudioAndSharesIt() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(Protocol.AUDIO_DIRECTORY + "castillo_en.mp3")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		DataBaseSectionListActivity tours = DataBaseSectionListActivityTest.open(Protocol::goToTour);
		shadowOf(tours.getListView()).performItemClick(1);
		DataBaseInfoActivity detail = Robolectric
				.buildActivity(DataBaseInfoActivity.class, shadowOf(tours).getNextStartedActivity()).setup().get();

		assertEquals("Castle walk", text(detail, R.id.title));
		assertEquals("From the main square up to the castle: 1.2 km, 30 min, easy, uphill.", text(detail, R.id.description));
		PointListActivityTest.waitForImage((ImageView) detail.findViewById(R.id.image));
		assertEquals(View.GONE, detail.findViewById(R.id.tour_description).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bar_buttons).getVisibility());
		for (int button : new int[] { R.id.telf, R.id.mail, R.id.link, R.id.location, R.id.kml_image }) {
			assertEquals(View.GONE, detail.findViewById(button).getVisibility());
		}
		View bar = detail.findViewById(R.id.actionbar);
		RouteGoogleMapActivityTest.action(bar, R.drawable.audiobar_transition).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("00:01", text(detail, R.id.current_time));

		RouteGoogleMapActivityTest.action(bar, R.drawable.icon_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
	}

	@Test
	public void aPointWithRouteDataShowsTheRouteBlockInsteadOfTheContactButtons() {
		DataBasePoint route = new DataBasePoint();
		route.setNombre("Castle walk");
		route.setDistancia("1.2 km");
		route.setTiempo("30 min");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataBaseInfoActivity.class)
				.putExtra(DataBasePointListActivity.DATABASE_POINT, route);
		DataBaseInfoActivity detail = Robolectric.buildActivity(DataBaseInfoActivity.class, intent).setup().get();

		assertEquals(View.VISIBLE, detail.findViewById(R.id.tour_description).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bar_buttons).getVisibility());
		assertEquals("1.2 km", text(detail, R.id.distancia));
		assertEquals("30 min", text(detail, R.id.tiempo));
	}

	private static String text(DataBaseInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
