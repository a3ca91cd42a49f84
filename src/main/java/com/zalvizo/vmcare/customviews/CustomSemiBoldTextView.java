/*
 * A TextView whose three constructors each load a typeface from the assets "fonts/" folder, named
 * by the semi_bold_text_typeface string resource, and apply it with style 1, which is
 * Typeface.BOLD.
 */
package com.zalvizo.vmcare.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvizo.vmcare.R;

public class CustomSemiBoldTextView extends TextView {
    public CustomSemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomSemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSemiBoldTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+getContext().getString(R.string.semi_bold_text_typeface));
        setTypeface(tf ,1);
    }

}
