/*
 * Builds a white-on-translucent-black text bar once and wraps it in a PopupWindow. The conference
 * screen shows that window along the top of a parent view, at a size it passes in, and dismisses
 * it later.
 */
package com.dorraria.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tb.res.R;

/** A bar over the top of the conference screen telling that the network is poor. */
public class NetWordToast {
    private final PopupWindow popup;

    public NetWordToast(Context context) {
        TextView text = new TextView(context);
        text.setText(R.string.conf_network_poor);
        text.setBackgroundColor(0xCC000000);
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER);
        popup = new PopupWindow(text);
    }

    /**
     * The size is set on each call because the popup is created without one. The bar is anchored
     * at the top of the parent's window with no offset.
     */
    public void show(View parent, int width, int height) {
        popup.setWidth(width);
        popup.setHeight(height);
        popup.showAtLocation(parent, Gravity.TOP, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
