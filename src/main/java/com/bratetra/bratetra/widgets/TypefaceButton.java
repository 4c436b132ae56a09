/*
 * Button that takes its font from TypefaceUtils, reading layout attributes with the platform
 * button style as default.
 */
package com.bratetra.bratetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TypefaceButton extends Button {

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            TypefaceUtils.setFont(context, attrs, this, android.R.attr.buttonStyle);
        }
    }
}
