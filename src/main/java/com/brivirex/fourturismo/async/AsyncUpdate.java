package com.brivirex.fourturismo.async;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.MenuActivity;
import com.brivirex.fourturismo.sync.UpdateManager;

import java.io.IOException;

/**
 * AsyncTask para forzar la actualización desde el servidor. Esta clase hace una llamada asíncrona
 * a la función update del UpdateManager.
 */
public class AsyncUpdate extends AsyncTask<UpdateManager, Void, Void> {
	
	//Manejador de las actualizaciones
	private UpdateManager updateManager;
	
	//Indica si se deben forzar a actualizar todas las imágenes
	private boolean forceImages = false;
	
	//Indica si se deben forzar a actualizar todos los audios
	private boolean forceAudios = false;
	
	//Barra de progreso con el estado de las actualizaciones
	private ProgressDialog progressBarDialog;
	
	/**
	 * The dialog is built on the caller's thread, so onPreExecute only needs to show it.
	 */
	public AsyncUpdate(final MenuActivity actv, boolean forceImages, boolean forceAudios){
		//Establecemos el indicador de forzar actualización
		this.forceImages = forceImages;
		this.forceAudios = forceAudios;
		
		//Inicializamos la barra de progreso
		progressBarDialog = new ProgressDialog(actv);
		// The bar's scale is the byte count from actv.getBytes().
		progressBarDialog.setMax(actv.getBytes());
		progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBarDialog.setMessage(actv.getString(R.string.downloading));
		// Back and the cancel button both call cancel(true). That interrupts the background work,
		// and onCancelled runs instead of onPostExecute.
		progressBarDialog.setCancelable(true);
		
		//Listener de cancelación de la barra
		progressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AsyncUpdate.this.cancel(true);
			}
		});
		
		//Añadimos el botón de cancelar y su listener
		progressBarDialog.setButton(actv.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AsyncUpdate.this.cancel(true);
			}
		});
	}//AsyncUpdate

	@Override
    protected void onPreExecute() {
        if(progressBarDialog != null){
        	progressBarDialog.show();
        }
    }
	
	@Override
    protected void onCancelled() {
		// updateManager is set only once doInBackground starts, so a cancel before then has no
		// update to stop.
		if(updateManager != null){
			updateManager.cancelUpdate();
		}
    }
	
	/**
	 * Ejecuta la actualización de la información de la aplicación
	 */
	@Override
	protected Void doInBackground(UpdateManager... managers) {
		// Only IOException is handled. It closes the bar early, and onPostExecute dismisses it
		// again.
		try {
			updateManager = managers[0];
			// The dialog is handed to the manager before update starts.
			updateManager.setProgressDialog(progressBarDialog);
			updateManager.update(forceImages, forceAudios);
		} catch (IOException e) {
			//En caso de error cerramos la barra de progreso
			progressBarDialog.dismiss();
		}
		return null;
	}//doInBackground
	
    @Override
    protected void onPostExecute(Void arg0) {
        super.onPostExecute(arg0);
        // This does not run after a cancel. In that case the dialog closes through its own cancel
        // action.
        progressBarDialog.dismiss();
    }//onPostExecute
    
}//AsyncUpdate
