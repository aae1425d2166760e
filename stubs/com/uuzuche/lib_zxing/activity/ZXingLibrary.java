// Stand-in for lib_zxing (not served): its set-up call. The library reads the screen size here
// to frame its camera preview; the stand-in scanner has no camera preview, so there is nothing
// to set up.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
