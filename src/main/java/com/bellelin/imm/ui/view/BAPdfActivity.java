/*
 * Shows the local PDF named by the "path" extra in a PDFView, titled with its file name.
 */
package com.bellelin.imm.ui.view;

import android.os.Bundle;

import com.github.barteksc.pdfviewer.PDFView;
import com.bellelin.imm.R;

import java.io.File;

public class BAPdfActivity extends BABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_pdf);
        initTitleBar(findViewById(R.id.pdfTitle));
        PDFView pdfView = findViewById(R.id.pdfView);
        String filePath = getIntent().getStringExtra("path");
        // With no slash lastIndexOf gives -1, so the whole path becomes the title; "/docs/a.pdf"
        // gives "a.pdf".
        int index = filePath.lastIndexOf("/");
        titleName.setText(filePath.substring(index + 1));
        pdfView.fromFile(new File(filePath)).a(1).load();
    }
}
