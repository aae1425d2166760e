package com.bellelin.imm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The login and password forms' edit field with a clear button.
 */
public class BAClearTextView extends BAClearEditText {
    public BAClearTextView(Context context) {
        super(context);
    }

    public BAClearTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
