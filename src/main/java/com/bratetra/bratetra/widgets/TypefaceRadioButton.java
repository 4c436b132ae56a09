/*
 * RadioButton that takes its font from TypefaceUtils, reading layout attributes with the platform
 * radio button style as default.
 */
package com.bratetra.bratetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TypefaceRadioButton extends RadioButton {

    public TypefaceRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, where fonts are not applied.
        if (!isInEditMode()) {
            TypefaceUtils.setFont(context, attrs, this, android.R.attr.radioButtonStyle);
        }
    }
}
