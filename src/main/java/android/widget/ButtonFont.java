package android.widget;

import android.content.Context;
import android.util.AttributeSet;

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
		setCustomFont(context, TextViewFont.fontAsset(context, attrs));
	}

	public ButtonFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, TextViewFont.fontAsset(context, attrs));
	}

	/**
	 * Returns false, keeping the current typeface, when the asset is null or cannot be read.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		return TextViewFont.setTypeface(this, ctx, asset);
	}

}
