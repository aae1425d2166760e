package com.dorraria.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorraria.base.ui.activity.BaseActivity;
import com.tb.res.R;

/**
 * Shown once, the first time the user list opens: how to use it. A tap closes it. It keeps the
 * orientation of the screen that opened it (extra Activity_Orientation).
 */
public class UserlistGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("Activity_Orientation",
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        TextView guide = new TextView(this);
        guide.setText(R.string.conf_userlist_guide);
        guide.setGravity(Gravity.CENTER);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(guide);
    }
}
