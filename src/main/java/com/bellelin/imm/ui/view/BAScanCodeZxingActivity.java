/*
 * Camera scanning screen that holds a capture fragment and acts on each result it receives. When
 * it is started with TYPE equal to TYPE_LOGIN_SETTING, the raw text goes back to the caller under
 * RESULT. Otherwise handleScanResult parses the text as <qrcode> XML. A user code (app 1 with ssid
 * and userid, as BAQRCodeActivity builds) opens BAUserDetailActivity. An app 2 code opens
 * BAScanCodeLoginActivity with the stored domain and the encoded password. Text that the parser
 * rejects is opened as a web page.
 */
package com.bellelin.imm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.bellelin.basdk.util.crypto.FieldCodec;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BAScanCodeZxingActivity extends BABaseActivity {

    public static final String RESULT = "result";
    public static final String TYPE = "type";
    /**
     * Compared with the TYPE extra. Any other value, including the default 0 when the extra is
     * missing, goes down the parsing path.
     */
    public static final int TYPE_LOGIN_SETTING = 3;

    private FrameLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_scan_code_zxing);
        fragmentContainer = (FrameLayout) findViewById(R.id.view_scan_fragment);
        initTitleBar(findViewById(R.id.view_scan_code_title));
        titleName.setText(getString(R.string.im_scan_code));

        com.uuzuche.lib_zxing.activity.a_2 captureFragment = new com.uuzuche.lib_zxing.activity.a_2();
        com.uuzuche.lib_zxing.activity.b_2.a(captureFragment, R.layout.my_camera);
        captureFragment.a(scanCallback);
        // Puts the fragment in the view_scan_fragment container; replace removes any fragment
        // already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.view_scan_fragment, captureFragment).commit();
        permissionChecked = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("kkkkkkkk", "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Passed to the fragment above. The two-argument override vibrates and then handles the result
     * string, and the no-argument override shows the failure toast without vibrating.
     */
    com.uuzuche.lib_zxing.activity.b_2.a_2 scanCallback = new com.uuzuche.lib_zxing.activity.b_2.a_2() {

        @Override
        public void a(Bitmap bitmap, String result) {
            vibrate();
            // For the login-setting caller, the text is returned unparsed through setResult and
            // the screen closes.
            if (getIntent().getIntExtra(TYPE, 0) == TYPE_LOGIN_SETTING) {
                setResult(RESULT_OK, new Intent().putExtra(RESULT, result));
                finish();
            } else {
                handleScanResult(result);
            }
        }

        @Override
        public void a() {
            ToastUtils.showToastRes(R.string.fail);
        }

    };

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds for each result received.
        vibrator.vibrate(200);
    }

    private void handleScanResult(String result) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(result.getBytes());
            XmlPullParserFactory factory = null;
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF8");
            int event = parser.getEventType();
            String name = "";
            String ssid = "";
            String userid = "";
            String guid = "";
            int app = 0;
            // Walks every parser event. For a recognized start tag, nextText reads that tag's text
            // and moves to its end tag. A repeated tag overwrites the earlier value, and unknown
            // tags are ignored.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("app")) {
                            try {
                                // A non-numeric app value falls back to 0, which matches neither
                                // the login branch nor the user branch.
                                app = Integer.valueOf(parser.nextText());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                app = 0;
                            }
                        } else if (name.equals("ssid")) {
                            ssid = parser.nextText();
                        } else if (name.equals("userid")) {
                            userid = parser.nextText();
                        } else if (name.equals("guid")) {
                            guid = parser.nextText();
                        }

                        break;
                }
                event = parser.next();
            }
            // For example, "<qrcode><app>2</app><guid>g</guid></qrcode>" has no userid or ssid and
            // has app 2, so the login screen opens with guid "g".
            // "<qrcode><app>1</app><ssid>s</ssid><userid>u</userid></qrcode>" opens the detail
            // screen for contact "u".
            if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(ssid)) {
                if (app == 2) {
                    String domain = ImConfig.getInstance().getDomain();
                    // The stored password is encoded with FieldCodec before it is put into the
                    // intent extra.
                    String password = FieldCodec.encode(ImConfig.getInstance().getPassword());
                    Intent intent = new Intent(BAScanCodeZxingActivity.this, BAScanCodeLoginActivity.class);
                    intent.putExtra("guid", guid);
                    intent.putExtra("scname", domain);
                    intent.putExtra("password", password);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showToastRes(R.string.fail);
                    finish();
                }
            } else {
                // When both ids are present but app is not 1, nothing happens and the scanner
                // stays open.
                if (app == 1) {
                    Intent intent = new Intent(BAScanCodeZxingActivity.this, BAUserDetailActivity.class);
                    intent.putExtra("contactID", userid);
                    startActivity(intent);
                    finish();
                }
            }
        } catch (XmlPullParserException e) {
            // Text that is not XML, such as a plain URL, makes the parser throw here. The raw text
            // is then toasted, opened in BAWebActivity and the scanner closes.
            e.printStackTrace();
            ToastUtils.showToast(result);
            openWebPage(result);
            finish();
        } catch (IOException e) {
            // An I/O error is only logged, and the scanner stays open.
            e.printStackTrace();
        }

    }

    private void openWebPage(String url) {
        // The scanned text is used both as the page URL and as the window title.
        Intent intent = new Intent(BAScanCodeZxingActivity.this, BAWebActivity.class);
        intent.putExtra("HomeUrl", url);
        intent.putExtra("Title", url);
        startActivity(intent);
    }

}
