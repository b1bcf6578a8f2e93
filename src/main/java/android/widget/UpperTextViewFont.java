/*
 * Renders a text view whose current text is converted to upper case each time setCustomFont
 * applies a font asset, reporting success whatever the inherited call returned.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class UpperTextViewFont extends TextViewFont {

    public UpperTextViewFont(Context context) {
        super(context);
    }

    public UpperTextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpperTextViewFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean setCustomFont(Context ctx, String asset) {
        super.setCustomFont(ctx, asset);
        setText(getText().toString().toUpperCase());
        return true;
    }

}
