package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bellelin.basdk.BAIMManager;

/**
 * The launcher: opens the main screen when the SDK is already logged in, the login screen
 * otherwise, and closes itself.
 */
public class BASplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = BAIMManager.getInstance().isLoggedIn() ? BAMainActivity.class : BALoginActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
