// Stand-in for lib_zxing's capture fragment (not served), under the minified names the app uses.
// Camera scanning is a device and is not rebuilt: the fragment shows its layout with a button
// that picks an image, decodes the code in it through zxing core and hands the text, or the
// failure, to the callback set with a(...).
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class a_2 extends Fragment {
    private static final int PICK_IMAGE = 0x5c4;
    private b_2.a_2 callback;

    /** Sets the callback that gets the scan result. */
    public void a(b_2.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        int layoutId = getArguments() != null ? getArguments().getInt(b_2.LAYOUT_ID) : 0;
        if (layoutId != 0) {
            inflater.inflate(layoutId, root, true);
        }
        TextView pick = new TextView(inflater.getContext());
        pick.setText("Choose image");
        pick.setTextColor(Color.WHITE);
        pick.setBackgroundColor(0xFF1E88E5);
        pick.setPadding(48, 24, 48, 24);
        pick.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE);
        });
        root.addView(pick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // unreadable image: reported as a failed scan
        }
        String text = bitmap != null ? decode(bitmap) : null;
        if (callback != null) {
            if (text != null) {
                callback.a(bitmap, text);
            } else {
                callback.a();
            }
        }
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
