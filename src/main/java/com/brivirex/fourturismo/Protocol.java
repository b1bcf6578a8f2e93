/*
 * Turns the app's resource URIs into readable locations and launches the app's screens. The lookup
 * methods reduce a URI to its address with getAddress, try a local copy first (assets through
 * Utils, or the media folder on storage) and then fall back to opening the URI over the network or
 * building an http URI, returning null when nothing works. The info-page lookup builds a
 * language-specific HTML asset name and returns its URI only if that asset opens. The goTo methods
 * build an Intent, mostly flagged FLAG_ACTIVITY_CLEAR_TOP and carrying string extras, and start it
 * from the given context.
 */
package com.brivirex.fourturismo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.brivirex.fourturismo.activity.AppointmentListActivity;
import com.brivirex.fourturismo.activity.CreditActivity;
import com.brivirex.fourturismo.activity.DataBasePointListActivity;
import com.brivirex.fourturismo.activity.DataBaseSectionListActivity;
import com.brivirex.fourturismo.activity.ImageGridViewActivity;
import com.brivirex.fourturismo.activity.InfoDirectoryActivity;
import com.brivirex.fourturismo.activity.PointListActivity;
import com.brivirex.fourturismo.activity.RouteListActivity;
import com.brivirex.fourturismo.activity.WeatherActivity;
import com.brivirex.fourturismo.activity.base.ActivityHelper;
import com.brivirex.fourturismo.data.NauticalOffer;
import com.brivirex.fourturismo.enums.ViewMode;
import com.brivirex.fourturismo.sync.UpdateManager;
import com.brivirex.fourturismo.utils.NauticalOfferParser;
import com.brivirex.fourturismo.utils.Utils;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Protocol {
	
	public static final String FORCE = "FORCE";
	
	public static final String PROTOCOL_SPLITTER = "//";
	
	public static final String ANDROID_RESOURCE_PROTOCOL = "android.resource://";
	public static final String AUDIO_PROTOCOL = "audio://";
	public static final String VIDEO_PROTOCOL = "video://";
	public static final String HTTP_PROTOCOL = "http://";
	/**
	 * Sent as the tipolistado extra by goToDondeComer.
	 */
	private static final String DONDECOMER = "dondecomer";
	public static final String ROUTE_PROTOCOL = "route://";

    public static final String ASSETS_DIRECTORY = "common/";

	public static final String AUDIO_EXTENSION = ".mp3";
    public static final String HTML_EXTENSION = ".html";
	public static final String MAP_EXTENSION = ".map";
	public static final String KML_EXTENSION = ".kml";
	
	public static final String LANG_SUFFIX = "_";
	
	/**
	 * The same html asset folder in two forms: a file URL for display and a path relative to
	 * AssetManager. getInfoHostUri checks the asset through the path and returns the URL.
	 */
	public static final String HTML_DIRECTORY = "file:///android_asset/"+ASSETS_DIRECTORY+"html/";
	public static final String HTML_DIRECTORY_PATH = ASSETS_DIRECTORY+"html/";
    /**
     * File URI form of the audio folder that MEDIA_SDCARD_DIRECTORY names as a plain path.
     */
    public static final String AUDIO_DIRECTORY = "file:///"+UpdateManager.APP_DIRECTORY+"audio/";
    public static final String MEDIA_SDCARD_DIRECTORY = UpdateManager.APP_DIRECTORY+"audio/";

	public static final String GALLERY_INDEX_NAUTICAL = "imagesNautica.xml";
    public static final String GALLERY_INDEX_DEFAULT = "images.xml";
    public static final String GALLERY_IMAGES_PATH = UpdateManager.APP_DIRECTORY+"images/";
    public static final String GALLERY_IMAGE_DIRECTORY = "images/";
	
	/**
	 * Route name that goToPoints passes under the ROUTE_NAME key.
	 */
	public static final String RUTA_PUNTOS_INTERES = ROUTE_PROTOCOL + "puntosInteres";
	
	public static final String URL_INFO_PAGE = "URL_INFO_PAGE";
	public static final String ROUTE_NAME = "ROUTE_NAME";
	public static final String ROUTE_URL = "ROUTE_URL";
	public static final String NO_LOAD_POINTS = "NO_LOAD_POINTS";
	
	public static String getAddress(String uri) {
		Uri audioUri = Uri.parse(uri);
		String audioUrl = audioUri.getSchemeSpecificPart();
		if (audioUrl.startsWith(PROTOCOL_SPLITTER)) {
			audioUrl = audioUrl.replaceFirst(PROTOCOL_SPLITTER, "");		
		}
		return audioUrl;
	}
	
	public static InputStream getKmlAsInputStream(String uri, Context context) {
		final String address = getAddress(uri);
		InputStream kml = Utils.getRawResource(context.getAssets(), address + KML_EXTENSION);
		if(kml == null) {
			try {
				URL url = new URL(uri);
				URLConnection con = url.openConnection();
				con.connect();
				kml = con.getInputStream();
			} catch(IOException e) {
			}
		}
		// The stream is returned open and the caller must close it; it is null when neither source
		// yields one. The network attempt runs on the calling thread.
		return kml;
	}
	
	/**
	 * A null uri returns null. Unlike the KML lookup, no extension is appended to the asset name.
	 */
	public static Bitmap getIconBitmap(String uri, Context context) {
		Bitmap bitmap = null;
		if(uri != null) {
			InputStream icon = Utils.getRawResource(context.getAssets(), getAddress(uri));
			if(icon == null) {
				try {
					URL url = new URL(uri);
					URLConnection con = url.openConnection();
					con.connect();
					InputStream is = con.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// decodeStream returns null instead of throwing when the bytes are not an
					// image, so either branch can produce a null bitmap.
					bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
					is.close();
				} catch(IOException e) {
					bitmap = null;
				}
			} else {
				bitmap = BitmapFactory.decodeStream(icon);
				try {
					icon.close();
				} catch(IOException e) {
				}
			}
		}
		return bitmap;		
	}
	
	public static Bitmap getUrlImageBitmap(String uri, Context context) {
		Bitmap bitmap = null;
		if(uri != null) {
			// Same local-then-network flow as getIconBitmap, except that the local lookup goes
			// through Utils.getUrlImageResource.
			InputStream icon = Utils.getUrlImageResource(context.getAssets(), getAddress(uri));
			if(icon == null) {
				try {
					URL url = new URL(uri);
					URLConnection con = url.openConnection();
					con.connect();
					InputStream is = con.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
					is.close();
				} catch(IOException e) {
					bitmap = null;
				}
			} else {
				bitmap = BitmapFactory.decodeStream(icon);
				try {
					icon.close();
				} catch(IOException e) {
				}
			}
		}
		return bitmap;		
	}
	
	public static Uri getMediaHostUri(String uri, Context context) {
		String audioUrl = getAddress(uri);
        // The stream is opened only to test whether a local copy exists and is closed right after.
        InputStream mediaPlayerFile = Utils.getMediaResource(audioUrl);
        Uri mediaUri = null;
        if(mediaPlayerFile == null) {
        	mediaUri = Uri.parse(HTTP_PROTOCOL + audioUrl);
        } else {
        	// A local copy is addressed as a plain path under MEDIA_SDCARD_DIRECTORY, with no file
        	// scheme.
        	mediaUri = Uri.parse(MEDIA_SDCARD_DIRECTORY+audioUrl);
        	try {
        		mediaPlayerFile.close();
        	} catch(IOException e) {
        	}
        }
		return mediaUri;
	}
	
	public static Uri getInfoHostUri(String urlInfoFromKml, final String language, 
									 AssetManager assets) {
		Uri uri = null;
		String fileName = "";
		String fileUri = "";
		try {
			if (!urlInfoFromKml.startsWith(HTTP_PROTOCOL)) {
				fileName = urlInfoFromKml + LANG_SUFFIX
						+ language + HTML_EXTENSION;
				fileUri = HTML_DIRECTORY_PATH + fileName;
				fileName = HTML_DIRECTORY + fileName;
			} else {
				String path = getFileNameFromPath(urlInfoFromKml);
				fileName = path + LANG_SUFFIX + language + HTML_EXTENSION;
				fileUri = HTML_DIRECTORY_PATH + fileName;
				fileName = HTML_DIRECTORY + fileName;
			}
			// only checks that the asset exists
			assets.open(fileUri).close();
		} catch (IOException e) {
			// A missing asset gives a null result rather than an error.
			return uri;
		}
		uri = Uri.parse(fileName);
		return uri;
	}
	
	public static Uri getAudioUri(String pointName, String language) {
		// The named point must exist in the shared RouteManager. Its audio URL is reduced to a
		// bare name, so .../campanas.mp3 with language en gives AUDIO_DIRECTORY plus
		// campanas_en.mp3.
		String audioPoint = RouteManager.getInstance().getTourPoint(pointName).getUrlAudio();
		String fileName = getFileNameFromPath(audioPoint);
		return Uri.parse(AUDIO_DIRECTORY+fileName+LANG_SUFFIX+language+AUDIO_EXTENSION);
	}
	
	/**
	 * Strips everything up to the last slash, then only the last extension: a/b/c.tar.gz gives
	 * c.tar. A name with no slash is kept whole (lastIndexOf -1 plus 1 is 0), and .hidden gives an
	 * empty string.
	 */
	public static String getFileNameFromPath(String pointName) {
		String fileName = pointName;
		fileName = fileName.substring(fileName.lastIndexOf('/')+1);
		// eliminamos la extension del archivo
		final int extPost = fileName.lastIndexOf('.');
		if (extPost >= 0) {
			fileName = fileName.substring(0, extPost);
		}
		return fileName;
	}

    public static void goToCredits(Activity caller) {
        Intent creditIntent = new Intent(caller, CreditActivity.class);
        creditIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        caller.startActivity(creditIntent);
    }

    public static void goToGuidedTours(Context context) {
        Intent toursIntent = new Intent(context, RouteListActivity.class);
        toursIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(toursIntent);
    }

	public static void goToPoints(Context context) {
		// The shared view mode is switched before launching, and the points-of-interest route is
		// passed as ROUTE_NAME.
		RouteManager.getInstance().setViewMode(ViewMode.POINT_LIST_VIEW);
		Intent pointsIntent = new Intent(context, PointListActivity.class);
		pointsIntent.putExtra(ROUTE_NAME, RUTA_PUNTOS_INTERES);
        pointsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(pointsIntent);
	}

    public static void goToVideo(Context context) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(HTTP_PROTOCOL + context.getString(R.string.youtubeChannel)));
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(videoIntent);
    }

    public static void goToImageGallery(Context context, String indexFileName) {
        Intent imagesIntent = new Intent(context, ImageGridViewActivity.class);
        // The extra is set only for a non-empty name; otherwise the gallery starts without
        // IMAGE_GALLERY_FILE.
        if (indexFileName != null && !indexFileName.equals("")) {
            imagesIntent.putExtra("IMAGE_GALLERY_FILE", indexFileName);
        }
        imagesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(imagesIntent);
    }

    public static void goToImageGallery(Context context) {
        goToImageGallery(context, Protocol.GALLERY_INDEX_DEFAULT);
    }

    public static void goToDiary(Context context) {
        Intent diaryIntent = new Intent(context, AppointmentListActivity.class);
        diaryIntent.putExtra("RSS_URL", context.getString(R.string.rss));
        diaryIntent.putExtra("APPOINTMENT_LIST_TITLE", context.getString(R.string.menu_appointments));
        diaryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(diaryIntent);
    }

    public static void goToInfoDirectory(Context context) {
        Intent infoDirectoryIntent = new Intent(context, InfoDirectoryActivity.class);
        infoDirectoryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(infoDirectoryIntent);
    }

    public static void goToWeather(Context context) {
        Intent weatherIntent = new Intent(context, WeatherActivity.class);
        weatherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        weatherIntent.putExtra("cityDescription", context.getString(R.string.weather_city_desc));
        weatherIntent.putExtra("cityPage", context.getString(R.string.weather_city));
        context.startActivity(weatherIntent);
    }

    public static void goToQr(Activity context) {
        // Starts a barcode scan through the ZXing integration, with these strings used for its
        // install prompt. The scan result arrives in the calling activity's onActivityResult.
        IntentIntegrator.initiateScan(context, R.string.warning, R.string.zxing_download_suggestion, R.string.yes_button, R.string.no_button);
    }

    public static void goToAugmentedReality(Context context) {
        String layarName = Utils.getLayarNameFromResources(context.getAssets());
        // A layar name that is empty or only whitespace shows a toast instead of launching
        // anything.
        if (Utils.stringIsEmptyOrWhiteSpace(layarName.toString())) {
            Toast.makeText(context, R.string.no_layar_exists, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Intent augmentedRealityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("layar://%s", layarName)));
                augmentedRealityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(augmentedRealityIntent);
            } catch (ActivityNotFoundException e) {
                showLayarInstallDialog(context);
            }
        }
    }

    /**
     * Reads common/planDirector.xml and takes its first offer. Any failure, including a missing
     * asset, a parse error or an empty offer list, is logged and replaced by a new NauticalOffer,
     * so the result is never null.
     */
    private static NauticalOffer parseDirectorPlan(Context context) {
        NauticalOffer director;
        try {
            NauticalOfferParser parser = new NauticalOfferParser();
            parser.parseFromInputStream(context.getAssets().open(Protocol.ASSETS_DIRECTORY+"planDirector.xml"));
            director = parser.getOffers().get(0);
        } catch(Exception e) {
            Log.e("", "Error parseando plan director", e);
            director = new NauticalOffer();
        }
        return director;
    }

    private static void showLayarInstallDialog(final Context context) {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener layarDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts, opening the store page; the negative button just
                // closes the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent layarInstallerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://market.android.com/details?id=com.layar"));
                        context.startActivity(layarInstallerIntent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.layar_install_title)).setMessage(context.getString(R.string.layar_install_message)).
                setPositiveButton(R.string.yes_button, layarDialogClickListener).
                setNegativeButton(R.string.no_button, layarDialogClickListener).show();
    }

    public static void goToUpdate(Activity context) {
        ActivityHelper.goToUpdate(context);
    }

    public static void goToDondeComer(Context context) {
        Intent dondeComerIntent = new Intent(context, DataBasePointListActivity.class);
        dondeComerIntent.putExtra("tipolistado", DONDECOMER);
        dondeComerIntent.putExtra("DB_POINT_LIST_TITLE", context.getString(R.string.menu_dondecomer));
        dondeComerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(dondeComerIntent);
    }

    /**
     * Every section-list launcher here passes the same three extras: a folder name, an XML file
     * named after that folder, and a title taken from string resources.
     */
    public static void goToDondeDormir(Context context) {
        Intent dondeDormirIntent = new Intent(context, DataBaseSectionListActivity.class);
        dondeDormirIntent.putExtra("XML_DIRECTORY", "donde_dormir");
        dondeDormirIntent.putExtra("XML_FILE", "donde_dormir.xml");
        dondeDormirIntent.putExtra("DB_SECTION_LIST_TITLE", context.getString(R.string.menu_dondedormir));
        dondeDormirIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(dondeDormirIntent);
    }

    public static void goToBaresTapas(Context context) {
        Intent baresTapasIntent = new Intent(context, DataBaseSectionListActivity.class);
        baresTapasIntent.putExtra("XML_DIRECTORY", "bares_tapas");
        baresTapasIntent.putExtra("XML_FILE", "bares_tapas.xml");
        baresTapasIntent.putExtra("DB_SECTION_LIST_TITLE", context.getString(R.string.menu_salir));
        baresTapasIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(baresTapasIntent);
    }

    public static void goToGastronomia(Context context) {
        Intent gastronomiaIntent = new Intent(context, DataBaseSectionListActivity.class);
        gastronomiaIntent.putExtra("XML_DIRECTORY", "gastronomia");
        gastronomiaIntent.putExtra("XML_FILE", "gastronomia.xml");
        gastronomiaIntent.putExtra("DB_SECTION_LIST_TITLE", context.getString(R.string.menu_gastronomia));
        gastronomiaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(gastronomiaIntent);
    }

    public static void goToNaturalActiva(Context context) {
        Intent naturalActivaIntent = new Intent(context, DataBaseSectionListActivity.class);
        naturalActivaIntent.putExtra("XML_DIRECTORY", "natural_activa");
        naturalActivaIntent.putExtra("XML_FILE", "natural_activa.xml");
        naturalActivaIntent.putExtra("DB_SECTION_LIST_TITLE", context.getString(R.string.menu_naturalactiva));
        naturalActivaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(naturalActivaIntent);
    }

    public static void goToProductosTipicos(Context context) {
        Intent productosTipicosIntent = new Intent(context, DataBaseSectionListActivity.class);
        productosTipicosIntent.putExtra("XML_DIRECTORY", "productos_tipicos");
        productosTipicosIntent.putExtra("XML_FILE", "productos_tipicos.xml");
        productosTipicosIntent.putExtra("DB_SECTION_LIST_TITLE", context.getString(R.string.menu_productostipicos));
        productosTipicosIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(productosTipicosIntent);
    }

    public static void goToGuiaComercial(Context context) {
        Intent guiaComercialIntent = new Intent(context, DataBaseSectionListActivity.class);
        guiaComercialIntent.putExtra("XML_DIRECTORY", "guia_comercial");
        guiaComercialIntent.putExtra("XML_FILE", "guia_comercial.xml");
        guiaComercialIntent.putExtra("DB_SECTION_LIST_TITLE", context.getString(R.string.menu_guiacomercial));
        guiaComercialIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(guiaComercialIntent);
    }

    public static void goToMorella(Context context) {
        // Opens the URL from string resources in whichever app handles it. Unlike the other
        // launchers, it sets no CLEAR_TOP flag.
        Intent morellaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.morella_url)));
        context.startActivity(morellaIntent);
    }

    public static void goToTour(Context context) {
        Intent tourIntent = new Intent(context, DataBaseSectionListActivity.class);
        tourIntent.putExtra("XML_DIRECTORY", "rutas");
        tourIntent.putExtra("XML_FILE", "rutas.xml");
        tourIntent.putExtra("DB_SECTION_LIST_TITLE", context.getString(R.string.menu_tours));
        tourIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(tourIntent);
    }

	/**
	 * Does not navigate anywhere; it only tells the user through a short toast that the section is
	 * unavailable.
	 */
	public static void goToOfertas(Context context) {
		Toast toast = Toast.makeText(context, context.getString(R.string.no_available), Toast.LENGTH_SHORT);
        toast.show();
	}
}
