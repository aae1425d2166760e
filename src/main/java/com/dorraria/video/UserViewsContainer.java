package com.dorraria.video;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** The users' video views side by side, in equal parts. */
public class UserViewsContainer extends LinearLayout {
    public UserViewsContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child) {
        super.addView(child, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}
