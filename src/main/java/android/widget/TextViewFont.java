package android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.brivirex.widgetfont.Font;
import com.brivirex.widgetfont.R;

/**
 * A text view whose typeface comes from a font asset: the customFont attribute when the layout
 * gives one, else the first file under assets/fonts (Font.getDefaultFont).
 */
public class TextViewFont extends TextView {

	public TextViewFont(Context context) {
		super(context);
	}

	public TextViewFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, fontAsset(context, attrs));
	}

	public TextViewFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, fontAsset(context, attrs));
	}

	/**
	 * Returns false, keeping the current typeface, when the asset is null or cannot be read.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		return setTypeface(this, ctx, asset);
	}

	/**
	 * The font asset of a font widget: its customFont attribute, else Font.getDefaultFont.
	 */
	static String fontAsset(Context ctx, AttributeSet attrs) {
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewFont);
		String customFont = typedArray.getString(R.styleable.TextViewFont_customFont);
		typedArray.recycle();
		return customFont != null ? customFont : Font.getDefaultFont(ctx);
	}

	static boolean setTypeface(TextView view, Context ctx, String asset) {
		try {
			view.setTypeface(Typeface.createFromAsset(ctx.getAssets(), asset));
		} catch (Exception e) {
			Log.e("", "Error cargando fuente: " + asset, e);
			return false;
		}
		return true;
	}

}
