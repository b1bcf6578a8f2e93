package android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.brivirex.widgetfont.Font;
import com.brivirex.widgetfont.R;

/**
 * A button whose typeface comes from a font asset: the customFont attribute when the layout
 * gives one, else the first file under assets/fonts (Font.getDefaultFont).
 */
public class ButtonFont extends Button {

	public ButtonFont(Context context) {
		super(context);
	}

	public ButtonFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public ButtonFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewFont);
		String customFont = typedArray.getString(R.styleable.TextViewFont_customFont);
		typedArray.recycle();
		setCustomFont(ctx, customFont != null ? customFont : Font.getDefaultFont(ctx));
	}

	/**
	 * Returns false, keeping the current typeface, when the asset is null or cannot be read.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		try {
			setTypeface(Typeface.createFromAsset(ctx.getAssets(), asset));
		} catch (Exception e) {
			Log.e("", "Error cargando fuente: " + asset, e);
			return false;
		}
		return true;
	}

}
