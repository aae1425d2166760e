/*
 * Serves as the landing activity when a pushed notification is opened: onCreate immediately
 * launches the launcher activity of com.bellelin.imm and finishes, so it shows no screen of its
 * own. onSysNoticeOpened only logs the notification title, content and extras.
 */
package com.bellelin.imm.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

public class ThirdPushPopupActivity extends AndroidPopupActivity {

    final String tag = "ThirdPushPopupActivity";

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ThirdPushPopupActivity.class);
        // The new-task flag lets callers start it from a non-activity context such as the
        // Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplication();
        PackageManager pckMan = context.getPackageManager();
        String packageName = "com.bellelin.imm";
        // Always launches package com.bellelin.imm, whatever this app's own package name is.
        Intent intent = pckMan.getLaunchIntentForPackage(packageName);
        startActivity(intent);
        // Finishing right after the launch keeps this activity off the back stack.
        finish();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> map) {
        Log.d(tag, "Receive ThirdPush notification, title: " + title + ", content: " + content + ", extraMap: " + map);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }

}
