/*
 * Declares one intent extra key and an empty click handler, so clicks routed here do nothing.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.view.View;

public class BALiveActivity extends Activity implements View.OnClickListener
{
    public static final String INTENT_EXTRA_IS_OUT_CALL = "isOutCall";

    /** {@inheritDoc} */
    @Override
    public void onClick(View v)
    {
    }
}
