/*
 * EditText that takes its font from TypefaceUtils, reading layout attributes with the platform
 * edit text style as default.
 */
package com.bratetra.bratetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TypefaceEditText extends EditText {

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            TypefaceUtils.setFont(context, attrs, this, android.R.attr.editTextStyle);
        }
    }
}
