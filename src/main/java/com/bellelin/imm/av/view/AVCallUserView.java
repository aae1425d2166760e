/*
 * A caller-facing header for a call screen: it inflates a layout and looks up the avatar, user
 * name and status tip views. Callers fill these through the public fields, and `hideStatusTip`
 * removes the calling tip once it is no longer needed.
 */
package com.bellelin.imm.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.imm.R;

public class AVCallUserView extends LinearLayout {
    public ImageView photo;
    public TextView userName;
    public TextView statusTip;

    public AVCallUserView(final Context context) {
        this(context, null);
    }

    /**
     * start calling上方的user view
     *
     * @param context
     * @param attrs
     */
    public AVCallUserView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_av_call_user_view, this);
        photo = (ImageView) findViewById(R.id.iv_user_photo);
        userName = (TextView) findViewById(R.id.tv_user_name);
        statusTip = (TextView) findViewById(R.id.tv_status_tip);
    }

    /**
     * hide calling... status
     */
    public void hideStatusTip() {
        statusTip.setVisibility(INVISIBLE);
    }
}
