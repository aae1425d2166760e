/*
 * Settings screen for new-message notices with two switch images. Each tap flips one flag held by
 * BAIMManager and redraws both images from the flags. The sound switch reads and writes
 * isNotifyEnabled/setNotifyEnabled, while the vibrate switch reads and writes
 * isSoundEnabled/setSoundEnabled.
 */
package com.bellelin.imm.ui.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.imm.R;

public class BAReminderSettingsActivity extends BABaseActivity {

    @BindView(R.id.iv_sound_switcher)
    ImageView ivSoundSwitcher;
    @BindView(R.id.iv_vibrate_switcher)
    ImageView ivVibrateSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_reminder_settings);
        // Must come after setContentView, so that the bound views exist before initTitleBar and
        // the listeners below use them.
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_reminder_settings_title));
        titleName.setText(R.string.im_settings_new_msg_notice);
        // The starting images come from the manager's current flags, in the same order as the tap
        // handlers use: notify first, then sound.
        updateSwitchers(BAIMManager.getInstance().isNotifyEnabled(), BAIMManager.getInstance().isSoundEnabled());
        // 声音
        ivSoundSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are read again on each tap, so the images follow the manager's stored
                // state; only the notify flag is flipped here.
                boolean isSound = BAIMManager.getInstance().isNotifyEnabled();
                boolean isVibrate = BAIMManager.getInstance().isSoundEnabled();
                BAIMManager.getInstance().setNotifyEnabled(!isSound);
                updateSwitchers(!isSound, isVibrate);
            }
        });
        // 振动
        ivVibrateSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSound = BAIMManager.getInstance().isNotifyEnabled();
                boolean isVibrate = BAIMManager.getInstance().isSoundEnabled();
                // Only the sound-enabled flag is flipped; the notify flag is redrawn as it is.
                BAIMManager.getInstance().setSoundEnabled(!isVibrate);
                updateSwitchers(isSound, !isVibrate);
            }
        });
    }

    /**
     * Each argument picks the open or the close drawable for its own image.
     */
    private void updateSwitchers(boolean sound, boolean vibrate) {
        Log.e("updateSwitcher", "sound = " + sound + " vibrate = " + vibrate);
        int iSound = sound ? R.drawable.im_switcher_open : R.drawable.im_switcher_close;
        int iVibrate = vibrate ? R.drawable.im_switcher_open : R.drawable.im_switcher_close;
        ivSoundSwitcher.setImageResource(iSound);
        ivVibrateSwitcher.setImageResource(iVibrate);
    }
}
