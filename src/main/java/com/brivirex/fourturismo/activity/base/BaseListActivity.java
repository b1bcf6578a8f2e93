/*
 * Base class for list screens: a ListActivity with the same helper-managed action bar and options
 * menu, EasyTracker reporting and Protocol click handlers as the other base activities. A QR scan
 * result is handed unchanged to the static goToInfo, which opens InfoActivity with the scanned
 * text as URL_INFO_PAGE. setActionbarText forwards a title to the helper, which shows it on one
 * line.
 */
package com.brivirex.fourturismo.activity.base;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.InfoActivity;
import com.brivirex.fourturismo.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.markupartist.android.widget.ActionBar;

public class BaseListActivity extends ListActivity  implements IBaseActivity {
	
	protected ActionBar actionBar;
	/**
	 * Constructed with this while the activity itself is being built; the helper first uses it in
	 * onStart.
	 */
	protected ActivityHelper helper = ActivityHelper.getInstance(this);	
	
	@Override
    protected void onStart() {
        super.onStart();
        // The helper does its one-time setup only if the bar view can be found by then; otherwise
        // it tries again on the next start.
        helper.initActionBar(this);        
        EasyTracker.getInstance().activityStart(this);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The helper always returns true, so the common menu is shown on every list screen.
		return helper.initMenu(menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return helper.optionsSelected(item);		
	}
	
	@Override
	public ActionBar getActionBarView(){
		if(actionBar == null){
			// If the bar is not found, null is returned and nothing is cached, so the next call
			// searches again.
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
		
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
		    // Cancelled or unrelated results fall through without any message.
		    if (resultCode == RESULT_OK) {
		      String uri = intent.getStringExtra("SCAN_RESULT");
		      goToInfo(this, uri);
		    }
		}
	}
	
	
	public static void goToInfo(Context context, String uri) {
		// Blank text is dropped silently.
		if (!Utils.stringIsEmptyOrWhiteSpace(uri)) {
			Intent intent = new Intent(context, InfoActivity.class);
			intent.putExtra("URL_INFO_PAGE", uri);
			context.startActivity(intent);
	     }
	}


    public void setActionbarText( String textResource) {
		// The text passes through Utils.textInOneLine before it becomes the bar's title.
		this.helper.setActionbarText(textResource);		
	}

}
