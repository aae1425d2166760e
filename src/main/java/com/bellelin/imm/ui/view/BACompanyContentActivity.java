/*
 * Shows one company's id, name, member count and tax code, taken from the "company" extra, and
 * lets the user send a screenshot of the screen back to the calling screen. Tapping the right-hand
 * title button does three things in order. It builds a PNG path named after the company under
 * external storage, captures the window without its status bar, and writes the image to that path.
 * Only when the path is valid and the write succeeds does the activity return the path under
 * FILEPATH with RESULT_OK and finish. Otherwise it stays open and returns nothing.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.bellelin.basdk.data.BACompany;
import com.bellelin.imm.R;
import com.bellelin.imm.util.ViewClickFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BACompanyContentActivity extends BABaseChatActivity {

    /**
     * Result key for the saved screenshot path.
     */
    public static final String FILEPATH = "filepath";
    private TextView idText, nameText, busiMemberText, taxCodeText;
    private BACompany company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_company_content);
        initTitleBar(findViewById(R.id.view_company_member_title));

        idText = findViewById(R.id.tv_id);
        nameText = findViewById(R.id.tv_name);
        busiMemberText = findViewById(R.id.tv_busimember);
        taxCodeText = findViewById(R.id.taxCode);

        // The caller must put a BACompany under "company". Every setter below dereferences it, so
        // a missing extra fails here in onCreate.
        company = getIntent().getParcelableExtra("company");


        // String.valueOf turns the value into text, so setText never reads it as a string resource
        // id.
        idText.setText(String.valueOf(company.getCompanyId()));
        nameText.setText(company.getCompanyName());
        busiMemberText.setText(String.valueOf(company.getBusiMember()));
        taxCodeText.setText(company.getTaxCode());

        titleRightFun1.setText(getString(R.string.im_chat_send_text_btn));
        titleRightFun1.setVisibility(View.VISIBLE);

        titleRightFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps, which would otherwise capture and write the file
                // again after the first tap has already finished the activity.
                if (ViewClickFilter.isFastClick(v)) {
                    return;
                }

                String path = getScreenshotPath();
                Bitmap bitmap = captureScreen();

                // The path is checked first, so a null path never reaches saveBitmap.
                if (path != null &&saveBitmap(bitmap, path)) {
                    Intent intent = new Intent();
                    intent.putExtra(FILEPATH,path);
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }
        });

    }


    private String getScreenshotPath() {
        // A null company gives no path, which makes the click handler do nothing.
        if (getFilesDir() == null || company == null) {
            return null;
        }
        File baseDir = Environment.getExternalStorageDirectory();
        // The company name becomes the file name as it stands, so any path characters in it take
        // part in the check below.
        String fileName = company.getCompanyName() + ".png";
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = new File(baseDir, fileName).getCanonicalPath();
            // The canonical file path must lie strictly inside the canonical base directory.
            // Example: with base "/sdcard", the name "../x" resolves to "/x", which does not start
            // with "/sdcard/", so the method returns null.
            if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Returns the plain joined path, not the canonical one checked above.
        return baseDir + "/" + fileName;

    }

    private Bitmap captureScreen() {
        Bitmap bmp;
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The capture is the whole decor view as last drawn, including the status bar area.
        bmp = view.getDrawingCache();

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is the status bar height. Example: frame.top 63 on
        // a 1920-pixel display crops rows 63 to 1919, giving a bitmap 1857 pixels high.
        int statusBarHeight = frame.top;

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        // Cut the status bar off the top of the capture
        bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height
                - statusBarHeight);


        // The cache is released only after the crop, because the crop reads from the cached
        // bitmap.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);

        return bmp;

    }


    private static boolean saveBitmap(Bitmap bm, String path) {
        try (FileOutputStream fOut = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            fOut.close();
            // True means the stream opened and closed without an IOException; the boolean from
            // compress is not read.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onFileReturned(String path) {
        super.onFileReturned(path);
    }
}
