/*
 * Main menu of the app: each button opens a screen through Protocol, and an UPDATE extra in the
 * launching intent can start a content update check. onClick sorts buttons into ones that open
 * without a connection and ones that need Utils.isOnline. The image gallery opens offline only
 * when cached image locations exist. An update runs in two steps: AsyncGetUpdateSize measures the
 * download, then showUpdateDialog asks the user and, on yes, passes the same UpdateManager to
 * AsyncUpdate. onStart rebuilds the menu when PreferencesActivity sends it back with the
 * PREFERENCE extra.
 */
package com.brivirex.fourturismo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseActivity;
import com.brivirex.fourturismo.async.AsyncGetUpdateSize;
import com.brivirex.fourturismo.async.AsyncUpdate;
import com.brivirex.fourturismo.sync.UpdateManager;
import com.brivirex.fourturismo.utils.ImageGalleryParser;
import com.brivirex.fourturismo.utils.Utils;

import java.util.HashMap;

public class MenuActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values of the UPDATE extra that onCreate compares against; UPDATE_AUDIOS and UPDATE_IMAGES
	 * force that kind of content into both the size check and the download.
	 */
	public static final String UPDATE_AUDIOS = "UPDATE_AUDIOS";

	public static final String UPDATE_IMAGES = "UPDATE_IMAGES";

	public static final String UPDATE = "UPDATE";

	/**
	 * onCreate never compares against this value. Any UPDATE value other than UPDATE,
	 * UPDATE_IMAGES or UPDATE_AUDIOS, this one included, leads to the silent check, which runs
	 * only when UpdateManager.hasNewUpdates reports new content.
	 */
	public static final String UPDATE_WITH_NO_ALERT = "UPDATE_WITH_NO_ALERT";

	/**
	 * Extra key and value that PreferencesActivity.onBackPressed sends; onStart reacts to it by
	 * recreating the menu.
	 */
	public static final String PREFERENCE = "PREFERENCE";

	private Button pointListButton;

	private Button videoButton;

	private Button imageGalleryButton;

	private Button qrButton;

	private Button arButton;

	private Button diaryButton;

	private Button infoDirectoryButton;

	private Button mapButton;

	private Button dondeComerButton;

	private Button weatherButton;

	private Button updateButton;

	private Button baresTapasButton;

	private Button naturalActivaButton;

	private Button dondeDormirButton;

	private Button gastronomiaButton;

	private Button productosTipicosButton;

	private Button guiaComercialButton;

	private Button tourButton;

	private Button morellaButton;

	private Button ofertaButton;

	/**
	 * TOTAL byte count from the latest size check, set in showUpdateDialog; 0 means there is
	 * nothing to download.
	 */
	private int bytes = 0;

	public static final int DIALOG_UPDATE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// Every button uses this activity as its listener, so onClick tells them apart by object
		// identity; each id must exist in R.layout.menu or findViewById returns null and the next
		// line fails.
		this.pointListButton = (Button) findViewById(R.id.point_list_button);
		this.pointListButton.setOnClickListener(this);

		this.mapButton = (Button) findViewById(R.id.map_button);
		this.mapButton.setOnClickListener(this);

		this.qrButton = (Button) findViewById(R.id.qr_button);
		this.qrButton.setOnClickListener(this);

		this.tourButton = (Button) findViewById(R.id.tour_button);
		this.tourButton.setOnClickListener(this);

		this.dondeComerButton = (Button) findViewById(R.id.dondecomer_button);
		this.dondeComerButton.setOnClickListener(this);

		this.arButton = (Button) findViewById(R.id.ar_button);
		this.arButton.setOnClickListener(this);

		this.videoButton = (Button) findViewById(R.id.video_button);
		this.videoButton.setOnClickListener(this);

		this.imageGalleryButton = (Button) findViewById(R.id.image_gallery_button);
		this.imageGalleryButton.setOnClickListener(this);

		this.diaryButton = (Button) findViewById(R.id.diary_button);
		this.diaryButton.setOnClickListener(this);

		this.weatherButton = (Button) findViewById(R.id.weather_button);
		this.weatherButton.setOnClickListener(this);

		this.infoDirectoryButton = (Button) findViewById(R.id.directory_button);
		this.infoDirectoryButton.setOnClickListener(this);

		this.updateButton = (Button) findViewById(R.id.update_button);
		this.updateButton.setOnClickListener(this);

		this.baresTapasButton = (Button) findViewById(R.id.salir_button);
		this.baresTapasButton.setOnClickListener(this);

		this.dondeDormirButton = (Button) findViewById(R.id.dondedormir_button);
		this.dondeDormirButton.setOnClickListener(this);

		this.gastronomiaButton = (Button) findViewById(R.id.gastronomia_button);
		this.gastronomiaButton.setOnClickListener(this);

		this.naturalActivaButton = (Button) findViewById(R.id.naturalactiva_button);
		this.naturalActivaButton.setOnClickListener(this);

		this.productosTipicosButton = (Button) findViewById(R.id.productostipicos_button);
		this.productosTipicosButton.setOnClickListener(this);

		this.morellaButton = (Button) findViewById(R.id.morella_button);
		this.morellaButton.setOnClickListener(this);

		this.ofertaButton = (Button) findViewById(R.id.ofertas_button);
		this.ofertaButton.setOnClickListener(this);

		this.guiaComercialButton = (Button) findViewById(R.id.guiacomercial_button);
		this.guiaComercialButton.setOnClickListener(this);

		// An update is considered only when the UPDATE extra is present. For example,
		// UPDATE=UPDATE_IMAGES calls update(true, true, false), which forces images into the check
		// and shows a dialog even when nothing new is found.
		if (getIntent().hasExtra(UPDATE)) {
			if (getIntent().getStringExtra(UPDATE).equals(UPDATE)) {
				update();
			} else if (getIntent().getStringExtra(UPDATE)
					.equals(UPDATE_IMAGES)) {
				updateImages();
			} else if (getIntent().getStringExtra(UPDATE)
					.equals(UPDATE_AUDIOS)) {
				updateAudios();
			} else if (UpdateManager.hasNewUpdates(this)) {
				updateWithSilentMode();
			}
		}

	}

	private void updateAudios() {
		update(true, false, true);
	}

	private void updateImages() {
		update(true, true, false);
	}

	/**
	 * The alert flag is false here, so a check that finds 0 bytes shows nothing, while a non-zero
	 * size still asks the user.
	 */
	private void updateWithSilentMode() {
		update(false, false, false);
	}

	private void update() {
		update(true, false, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// PreferencesActivity comes back here with FLAG_ACTIVITY_CLEAR_TOP and this extra.
		// Finishing and then starting a new MenuActivity with a plain intent rebuilds the menu,
		// and because the new intent carries no extra the restart happens only once.
		if (getIntent().hasExtra(PREFERENCE)
				&& getIntent().getStringExtra(PREFERENCE).equals(PREFERENCE)) {
			Intent main = new Intent(this, MenuActivity.class);
			finish();
			startActivity(main);
		}
	}

	@Override
	public void onClick(View view) {

		// Estas actividades no necesitan conexión
		if (view == this.mapButton) {
			onMapButtonClick();
		} else if (view == this.pointListButton) {
			onPointListButtonClick();
		} else if (view == this.imageGalleryButton) {
			// Para entrar en imagenes necesitamos las localizaciones de la ultima actualiz.
			ImageGalleryParser imageGalleryParser = new ImageGalleryParser(
					this, "images.xml");
			// Offline, the gallery still opens if images.xml from an earlier update lists at least
			// one image URI; a toast replaces navigation only when the device is offline and that
			// list is empty.
			if (!Utils.isOnline(this) 
					&& imageGalleryParser.getUris().size() == 0) {
				Toast.makeText(this, getString(R.string.no_internet_for_image),
						Toast.LENGTH_SHORT).show();
			} else {
				onImageGalleryButtonClick();
			}

		} else if (view == this.infoDirectoryButton) {
			onInfoDirectoryButtonClick();
		} else if (view == this.gastronomiaButton) {
			this.onGastronomiaClick();
		} else if (view == this.naturalActivaButton) {
			this.onNaturalActivaClick();
		} else if (view == this.productosTipicosButton) {
			this.onProductosTipicosClick();
		}

		// Estas actividades necesitan conexión
		else if (Utils.isOnline(this)) {
			if (view == this.arButton) {
				onAugmentedRealityButtonClick();
			} else if (view == this.qrButton) {
				onQrButtonClick();
			} else if (view == this.tourButton) {
				this.onTourButtonClick();
			} else if (view == this.videoButton) {
				onVideoButtonClick();
			} else if (view == this.diaryButton) {
				onDiaryButtonClick();
			} else if (view == this.updateButton) {
				onUpdateButtonClick();
			} else if (view == this.dondeComerButton) {
				this.onDondeComerClick();
			} else if (view == this.baresTapasButton) {
				this.onBaresTapasClick();
			} else if (view == this.dondeDormirButton) {
				this.onDondeDormirClick();
			} else if (view == this.guiaComercialButton) {
				this.onGuiaComercialClick();
			} else if (view == this.weatherButton) {
				onWeatherButtonClick();
			} else if (view == this.ofertaButton) {
				this.onOfertaButtonClick();
			} else if (view == this.morellaButton) {
				this.onMorellaButtonClick();
			}
		} else {
			Utils.showConnectionRefused(this);
		}
	}

	private void onOfertaButtonClick() {
		Protocol.goToOfertas(this);
	}

	private void onTourButtonClick() {
		Protocol.goToTour(this);
	}

	private void onMorellaButtonClick() {
		Protocol.goToMorella(this);
	}

	private void onDondeComerClick() {
		Protocol.goToDondeComer(this);

	}

	private void onDondeDormirClick() {
		Protocol.goToDondeDormir(this);

	}

	private void onBaresTapasClick() {
		Protocol.goToBaresTapas(this);
	}

	private void onGastronomiaClick() {
		Protocol.goToGastronomia(this);
	}

	private void onNaturalActivaClick() {
		Protocol.goToNaturalActiva(this);
	}

	private void onProductosTipicosClick() {
		Protocol.goToProductosTipicos(this);
	}

	private void onGuiaComercialClick() {
		Protocol.goToGuiaComercial(this);
	}

	/**
	 * First step of an update: AsyncGetUpdateSize asks the UpdateManager how many bytes would be
	 * downloaded, with forceImages and forceAudios widening the check, and reports a map of sizes
	 * to onDownloadSize. The UpdateManager is created here with a Handler on the calling thread
	 * and is reused by AsyncUpdate if the user confirms, so both steps share one instance.
	 */
	private void update(final boolean showAlertOnNoUpdatesAvailable, final boolean forceImages, final boolean forceAudios) {

		final UpdateManager updateManager = new UpdateManager(new Handler(), getBaseContext());
		
		new AsyncGetUpdateSize(updateManager, forceImages, forceAudios, new AsyncGetUpdateSize.GetUpdatesizeListener() {

			@Override
			public void onError(Exception e) {
				// A failed size check is only logged; no dialog appears and no update starts.
				Log.e("", "Error recuperando tamaño actualización", e);
				
			}

			@Override
			public void onDownloadSize(HashMap<String, Integer> bytesDictionary) {
				// A menu destroyed meanwhile (rotated or left) has no window for the dialog.
				if (!isDestroyed()) {
					showUpdateDialog(showAlertOnNoUpdatesAvailable, forceImages, forceAudios,
							updateManager, bytesDictionary);
				}
			}
		}).execute();  
	}

	/**
	 * Shows a yes/no dialog when the map's TOTAL entry is above zero. Shows a nothing-to-update
	 * notice when TOTAL is zero or missing and showAlertOnNoUpdatesAvailable is set; otherwise it
	 * shows nothing. Example: {TOTAL=0} from the silent path shows no dialog, while {TOTAL=2048}
	 * shows the question with Utils.getMessageFromBytes' text for the map.
	 */
	private void showUpdateDialog(
			final boolean showAlertOnNoUpdatesAvailable,
			final boolean forceImages, final boolean forceAudios,
			final UpdateManager updateManager,
			HashMap<String, Integer> bytesDictionary) {
		DialogInterface.OnClickListener updateDialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Yes clears the stored last-update date first, then starts the download with the
				// same force flags the size check used; AsyncUpdate gets this activity as its
				// context.
				case DialogInterface.BUTTON_POSITIVE:
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					PreferencesActivity.clearLastDateUpdateProperty(prefs);  
					new AsyncUpdate(MenuActivity.this, forceImages, forceAudios)
							.execute(updateManager);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}
		};

		// Reset first so that a map without a TOTAL key counts as 0 bytes instead of keeping the
		// previous check's value.
		bytes = 0;
		if(bytesDictionary.containsKey("TOTAL")){
			bytes = bytesDictionary.get("TOTAL");
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (getBytes() > 0) {
			builder.setTitle(getString(R.string.title_update))
					.setMessage(String.format(getString(R.string.update), 
							Utils.getMessageFromBytes(bytesDictionary,getBaseContext())))
					.setPositiveButton(R.string.yes_button,
							updateDialogClickListener)
					.setNegativeButton(R.string.no_button,
							updateDialogClickListener).show();

		} else if (showAlertOnNoUpdatesAvailable) {
			// This notice has only the negative button, which the listener treats as a no-op.
			builder.setTitle(getString(R.string.title_update))
					.setMessage(getString(R.string.nothing_update))
					.setNegativeButton(R.string.ok_button,
							updateDialogClickListener).show();
		}
	}

	/**
	 * Byte total from the latest showUpdateDialog call.
	 */
	public int getBytes() {
		return bytes;
	}

	private void onMapButtonClick() {
		Protocol.goToGuidedTours(this);
	}

	private void onPointListButtonClick() {
		Protocol.goToPoints(this);

	}

	private void onQrButtonClick() {
		Protocol.goToQr(this);
	}

	private void onAugmentedRealityButtonClick() {
		Protocol.goToAugmentedReality(this);
	}

	private void onVideoButtonClick() {
		Protocol.goToVideo(this);
	}

	private void onImageGalleryButtonClick() {
		Protocol.goToImageGallery(this);
	}

	private void onDiaryButtonClick() {
		Protocol.goToDiary(this);
	}

	private void onInfoDirectoryButtonClick() {
		Protocol.goToInfoDirectory(this);
	}

	public void onWeatherButtonClick() {
		Protocol.goToWeather(this);
	}

	/**
	 * The update button goes through Protocol.goToUpdate rather than update(), and onClick reaches
	 * it only while online.
	 */
	public void onUpdateButtonClick() {
		Protocol.goToUpdate(this);
	}

}
