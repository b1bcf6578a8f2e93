/*
 * Lists NauticalOffer items supplied by the caller using the point_list row layout, filling each
 * row with the offer title, a short plain-text preview of the offer text and an image from the
 * common/ofertaNautica asset folder. The preview comes from listDescription, which strips markup,
 * collapses whitespace and caps the length before appending an ellipsis. Images are loaded through
 * ImageLoad without its disk cache.
 */
package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.data.NauticalOffer;
import com.brivirex.fourturismo.imageloader.ImageLoad;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NauticalOfferListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	protected Context context;
	protected List<NauticalOffer> offers;
	
	/**
	 * Constructor principal
	 *
	 * @param context El contexto de la aplicación
	 */
	public NauticalOfferListAdapter(Context context, List<NauticalOffer> offers) {
		this.context = context;
		this.offers = offers;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NauticalOffer offer = offers.get(position);
		
		View v = convertView;
		
		if (v == null) {
			v = layoutInflater.inflate(R.layout.point_list, null);
		}

		TextView pointName = (TextView) v.findViewById(R.id.point_name);
		pointName.setText(offer.getTitle());
		
		TextView pointDescription = (TextView) v.findViewById(R.id.point_description);
		pointDescription.setText(listDescription(offer));
		
		ImageView pointImage = (ImageView) v.findViewById(R.id.point_image);
		ImageLoad.loadImageWithoutDiskCache("assets://common/ofertaNautica/" + offer.getImage(), pointImage);
		
		return v;
	}
	
	private String listDescription(NauticalOffer offer) {
		// Removes every run of characters between angle brackets, then collapses each run of
		// whitespace, newlines included, into one space; for example, <p>Paseo followed by a
		// newline and two spaces, then en barco</p>, becomes Paseo en barco.
		String text = offer.getText().replaceAll("<[^>]+>", "").replaceAll("\\s+", " ");
		// Keeps at most the first 60 characters, so shorter text stays whole; the ellipsis is
		// appended either way, giving Paseo en barco... for the example above and 63 characters
		// for any text of 60 or more.
		String description = text.substring(0, Math.min(60, text.length()));
		return description + "...";
	}
	
	private Bitmap getBitmap(String image) {
		Bitmap bitmap = null;
		try {
			InputStream bMap = context.getAssets().open("common/ofertaNautica/" + image); 
			bitmap = BitmapFactory.decodeStream(bMap);
		} catch (IOException e) {
			Log.e("", "Error cargando imagen: " + image, e);
		}
		
		return bitmap;
	}
	
	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public Object getItem(int position) {
		return offers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}
}
