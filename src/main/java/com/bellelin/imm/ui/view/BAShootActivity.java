package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.bellelin.imm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the camera (a device, not rebuilt here): a plain screen whose one button "shoots"
 * a short placeholder clip file and returns its path under SHOOT_PATH, as the chat's function
 * panel reads it. Back returns nothing.
 */
public class BAShootActivity extends BABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button shoot = new Button(this);
        shoot.setText(R.string.im_shoot);
        shoot.setOnClickListener(v -> {
            File clip = new File(getCacheDir(), "shoot_" + System.currentTimeMillis() + ".mp4");
            try (FileOutputStream out = new FileOutputStream(clip)) {
                out.write(("placeholder clip " + clip.getName()).getBytes());
            } catch (IOException e) {
                finish();
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("SHOOT_PATH", clip.getPath()));
            finish();
        });
        setContentView(shoot);
    }
}
