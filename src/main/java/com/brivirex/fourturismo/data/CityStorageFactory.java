/*
 * Always returns a new CityStorageFile bound to the given context.
 */
package com.brivirex.fourturismo.data;

import android.content.Context;

public class CityStorageFactory {

	public static CityStorage getCityStorage(Context context) {
		return new CityStorageFile(context);
	}

}
