/*
 * Base class for plain screens that delegates the action bar, the options menu and their
 * navigation to an ActivityHelper. It reports start and stop to EasyTracker and exposes the layout
 * click handlers that forward to Protocol. A QR scan returned through onActivityResult goes to
 * goToInfo(String), which looks the scanned text up for the device language. If that lookup fails,
 * links under the fixed establishment prefix are loaded asynchronously and anything else shows the
 * qr_invalid toast. setDataFromQRRead opens the first point of a list, or shows the same toast
 * when the list is null or empty.
 */
package com.brivirex.fourturismo.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.DataBaseInfoActivity;
import com.brivirex.fourturismo.activity.InfoActivity;
import com.brivirex.fourturismo.async.AsyncLoadQRPointData;
import com.brivirex.fourturismo.models.DataBasePoint;
import com.brivirex.fourturismo.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.markupartist.android.widget.ActionBar;

import java.util.List;
import java.util.Locale;

public class BaseActivity extends Activity implements IBaseActivity{
	
	protected ActionBar actionBar;
	/**
	 * Built during construction with this; the helper reads the action bar only later, from
	 * onStart, once the layout has been set.
	 */
	protected ActivityHelper helper = ActivityHelper.getInstance(this);	
	
	@Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart, so the content view already exists for the R.id.actionbar
        // lookup.
        helper.initActionBar(this);        
        EasyTracker.getInstance().activityStart(this);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    // A 32-bit window format plus dithering pairs with the dithered action-bar background set
	    // by the helper.
	    this.getWindow().setFormat(PixelFormat.RGBA_8888);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return helper.initMenu(menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored; the helper's answer decides whether the item was
		// consumed.
		super.onOptionsItemSelected(item);
		return helper.optionsSelected(item);		
	}
	
	@Override
	public ActionBar getActionBarView(){
		// Caches the bar once it is found; a null result is not cached, so the lookup repeats on
		// the next call.
		if(actionBar == null){
			actionBar =(ActionBar) findViewById(R.id.actionbar);
		}
		return actionBar;
	}
	
	@Override
	public void initActionBar(ActionBar bar){
		//Override if needed!!
	}
	
	/* Metodos para clicks en botones */
	public void toCredits(View view) {Protocol.goToCredits(this); }
	public void toPoints(View view) {Protocol.goToPoints(this); }
	public void toGuidedTours(View view) {Protocol.goToGuidedTours(this); }
	public void toVideo(View view) {Protocol.goToVideo(this);}
	public void toImageGallery(View view) {Protocol.goToImageGallery(this); }
	public void toDiary(View view) {Protocol.goToDiary(this); }
	public void toInfoDirectory(View view) {Protocol.goToInfoDirectory(this); }
	public void toWeather(View view) {Protocol.goToWeather(this); }
	public void toAugmentedReality(View view) {Protocol.goToAugmentedReality(this); }
	public void toQr(View view) {Protocol.goToQr(this);}
	public void toUpdate(View view) {	Protocol.goToUpdate(this);	}
	public void toDondeComer(View view) {Protocol.goToDondeComer(this); }
	public void toSalir(View view) {Protocol.goToBaresTapas(this);	}
	public void toDondeDormir(View view) {Protocol.goToDondeDormir(this); }
	public void toGastronomia(View view) {Protocol.goToGastronomia(this); }
	public void toNaturalActiva(View view) {Protocol.goToNaturalActiva(this); }
	public void toProductosTipicos(View view) {Protocol.goToProductosTipicos(this);	}
	public void toGuiaComercial(View view) {Protocol.goToGuiaComercial(this); }
	public void toMorella(View view) { Protocol.goToMorella(this);		}
	public void toOfertas(View view) { Protocol.goToOfertas(this);	}
	public void toTours(View view){ Protocol.goToTour(this); }
	/* 		FIN BOTONES 		*/
	
	
	/* QR */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only results from the zxing scan request are handled, and a cancelled scan does nothing.
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
		    if (resultCode == RESULT_OK) {
		      String uri = intent.getStringExtra("SCAN_RESULT");
		      goToInfo(uri);			     
		    }
		}
	}

	public static void goToInfo(Context context, String uri) {
		if (!Utils.stringIsEmptyOrWhiteSpace(uri)) {
			Intent intent = new Intent(context, InfoActivity.class);
			intent.putExtra("URL_INFO_PAGE", uri);
			context.startActivity(intent);
	     }
	}
	
	
	public void goToInfo(String uri) {
		if(!Utils.stringIsEmptyOrWhiteSpace(uri)){
			String language = Locale.getDefault().getLanguage();
			// The device language and the asset manager feed this lookup; a null result sends the
			// text down the fallback branch below.
			Uri uriResource = Protocol.getInfoHostUri(uri, language,  this.getAssets());
			
			if (uriResource == null){
				if(uri.startsWith("http://www.tourism-site.example/establecimiento/")){
					AsyncLoadQRPointData asyncLoadQR = new AsyncLoadQRPointData(this);
					asyncLoadQR.execute(uri);
				} else{
					Toast.makeText(this, this.getString(R.string.qr_invalid),  Toast.LENGTH_SHORT).show();
				}
			}else{
				String file_name = Protocol.getFileNameFromPath(uri);
			    // Resolves to the static two-argument overload, which opens InfoActivity with only
			    // the file name as URL_INFO_PAGE.
			    goToInfo(this, file_name);			    
			}
		}
	}

	public void setDataFromQRRead(List<DataBasePoint> dataBasePoints) {
		// Only the first point is shown, even when the list holds several.
		if(dataBasePoints!= null &&  dataBasePoints.size() > 0){
			Intent intent = new Intent(this, DataBaseInfoActivity.class);
			intent.putExtra("DATABASE_POINT", dataBasePoints.get(0));
			startActivity(intent);
		}else{
			Toast.makeText(this, this.getString(R.string.qr_invalid),  Toast.LENGTH_SHORT).show();
		}
	}

    public void setActionbarText( String textResource) {
		this.helper.setActionbarText(textResource);		
	}

}
