// Stand-in for AndroidPdfViewer (not served; it renders through native libraries that cannot load
// here). Plain stand-in: the view shows the file's name and the page it was asked to open on,
// not the pages. a(int) is the caller's minified name for that page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class PDFView extends FrameLayout {
    private final TextView label;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int page;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator a(int page) {
            this.page = page;
            return this;
        }

        public void load() {
            label.setText(file.getName() + (file.isFile() ? "" : " (not found)") + "\n" + page);
        }
    }
}
