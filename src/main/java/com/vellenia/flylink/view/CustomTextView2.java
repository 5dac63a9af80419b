/*
 * A TextView whose setTypeface(Typeface) swaps any typeface it is given for a font loaded from the
 * app's assets; the constructors only pass their arguments on to TextView.
 */
package com.vellenia.flylink.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView2 extends TextView {
    public CustomTextView2(Context context) {
        super(context);
    }

    public CustomTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The argument tf is ignored, and a fresh Typeface is loaded from the asset file on each
        // call.
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/FUTUBM.TTF"));
    }
}
