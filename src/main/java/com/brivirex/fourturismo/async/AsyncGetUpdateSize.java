package com.brivirex.fourturismo.async;

import android.os.AsyncTask;

import com.brivirex.fourturismo.sync.UpdateManager;

import java.util.HashMap;

/**
 * AsyncTask para obtener el tamaño de las actualizaciones del servidor.
 * Esta clase hace una llamada asíncrona a checkForUpdates en el UpdateManager
 */
public class AsyncGetUpdateSize extends AsyncTask<Void, Void, Void> {

	//Manejador de las actualizaciones
	private UpdateManager updateManager;

	//Diccionario con el tamaño de las actualizaciones
	private HashMap<String, Integer> bytesDictionary;

	//Excepción
	private Exception exception;

	//Indica si se deben forzar a actualizar todas las imágenes
	private boolean forceImages;
	
	//Indica si se deben forzar a actualizar todos los audios
	private boolean forceAudios;

	//Listener
	private final GetUpdatesizeListener listener;

	public AsyncGetUpdateSize(UpdateManager updateManager, boolean forceImages, boolean forceAudios, GetUpdatesizeListener listener) {
		this.updateManager = updateManager;
		this.forceImages = forceImages;
		this.forceAudios = forceAudios;
		this.listener = listener;
		exception = null;
	}

	@Override
	protected Void doInBackground(Void... none) {

		try {
			// Any exception, not only IOException, is kept so onPostExecute can hand it to onError
			// on the UI thread.
			bytesDictionary = updateManager.checkForUpdates(forceImages, forceAudios);
		} catch (Exception e) {
			exception = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void arg0) {
		super.onPostExecute(arg0);
		// Exactly one callback fires. The listener is called without a null check, so it must be
		// non-null.
		if(exception == null) {
			listener.onDownloadSize(bytesDictionary);
    	} else {
    		listener.onError(exception);
    	}
	}

	public interface GetUpdatesizeListener {
		public void onDownloadSize(HashMap<String, Integer> bytesDictionary);
		public void onError(Exception e);
	}
}
