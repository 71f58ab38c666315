/*
 * A Button whose every constructor applies one fixed look after the superclass has finished its
 * own setup. Because applyDefaultStyle runs after super, its settings override any matching
 * attributes from XML or from defStyle.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.solsatra.android.LATAM.BK34.R;

public class StyledButton extends Button {
	public StyledButton(Context context) {
		super(context);		
		applyDefaultStyle();
	}
	
	public StyledButton(Context context, AttributeSet as) {
		super(context, as);
		applyDefaultStyle();
	}
	
	public StyledButton(Context context, AttributeSet as, int defStyle) {
		super(context, as, defStyle);		
		applyDefaultStyle();		
	}
	
	private void applyDefaultStyle() {
        // Taps still work, but the button does not take keyboard or trackball focus.
        setFocusable(false);
		setBackgroundResource(R.drawable.button_background);
		setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// ARGB value for opaque white.
		setTextColor(0xFFFFFFFF);
		// setTextSize(float) interprets 20 in scaled pixels (sp), so the size follows the user's
		// font-size setting.
		setTextSize(20f);
	}
}
