/*
 * Lets the user draw on an image and return the result. onCreate decodes the image named by the
 * "image_path" extra at a bounded size, places it in a BABorderView added to the container, and
 * builds a row of pen color buttons from BAMarkPath.COLORS. The pen button toggles that row, and
 * an ACTION_LINE_TOUCH broadcast with isTouch true hides it again. Send saves the drawn bitmap and
 * returns its path under HAND_IMAGE_PATH with ENSURE_BACK false, while confirming the back dialog
 * returns ENSURE_BACK true and no path. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BABorderView;
import com.bellelin.imm.ui.widget.BAMarkPath;
import com.bellelin.imm.util.ImageUtils;

public class BAHandDrawActivity extends BABaseActivity {
    public static final String ACTION_LINE_TOUCH = "com.bellelin.imm.lineTouch";
    public static final int PICTURE_REQUEST_GALLERY = 512;
    public static final String HAND_IMAGE_PATH = "hand_image_path";
    public static final String ENSURE_BACK = "ensure_back";
    private LinearLayout colorPanel;
    private Button penButton;
    private BABorderView borderView;
    /**
     * Index into BAMarkPath.COLORS of the current pen, starting at the first color; the same index
     * is passed to borderView as the pen type.
     */
    private int selectedPenIndex = 0;
    /**
     * Prevents a second registration and lets onDestroy unregister only a receiver that was
     * registered.
     */
    private boolean receiverRegistered = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_hand_draw_activity);
        // Binding here wires the four buttons listed on onClick.
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_chant_title));
        titleName.setText(R.string.handDraw);

        Context context = getApplicationContext();
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_container);
        colorPanel = (LinearLayout) findViewById(R.id.layout);
        penButton = (Button) findViewById(R.id.pen);

        buildColorPanel();

        borderView = new BABorderView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(17);
        container.addView(borderView,layoutParams);

        // Decoded within a 720 by 720 bound, so large images are sampled down before drawing.
        final Bitmap bm = ImageUtils.decodeSampledBitmap(getIntent().getStringExtra("image_path"), 720, 720);
        borderView.setImageView(bm);

        // The call is repeated from the view's message queue, after the view has been added and
        // laid out, in addition to the direct call above.
        borderView.post(new Runnable() {
            @Override
            public void run() {
                borderView.setImageView(bm);
            }
        });
        // 注册侦听广播
        registerLineTouchReceiver();
    }

    private BroadcastReceiver lineTouchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LINE_TOUCH.equals(intent.getAction())) {
                boolean isTouch = intent.getBooleanExtra("isTouch", false);
                // The panel is hidden only while it is showing, and the pen button's background is
                // reset to match.
                if (isTouch && colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.setVisibility(View.GONE);
                    penButton.setBackgroundResource(R.drawable.im_pen_btn_normal);
                }
            }
        }
    };

    private void registerLineTouchReceiver() {
        if (receiverRegistered) {
            return;
        }
        // 注册
        IntentFilter lineFilter = new IntentFilter();
        lineFilter.addAction(ACTION_LINE_TOUCH);
        this.registerReceiver(lineTouchReceiver, lineFilter);
        // 已注册
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(lineTouchReceiver);
        }
    }

    @OnClick({R.id.pen,R.id.save_result,R.id.send_result,R.id.undo_path})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.pen:
                colorSelect();
                break;
            case R.id.undo_path:
                undoPath();
                break;
            case R.id.save_result:
                saveResultImage();
                break;
            case R.id.send_result:
                sendResultImage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A gallery result replaces the image in borderView; a cancelled pick or a null intent
        // changes nothing.
        if (requestCode == PICTURE_REQUEST_GALLERY && resultCode == RESULT_OK) {
            if(intent == null) {
                return;
            }
            Bitmap bitmap = ImageUtils.loadBitmapFromIntent(intent,getApplicationContext());
            borderView.setImageView(bitmap);
        }
    }
    public void undoPath(){
        borderView.undo();
    }
    public void saveResultImage(){
        // In both save and send, the drawn result is set on the view as its cutout image before it
        // is saved.
        Bitmap bitmap = borderView.getResultBitmap();
        borderView.setCutoutImage(bitmap);
        ImageUtils.saveBitmap(bitmap,"save",getApplicationContext(),false);
    }

    public void sendResultImage(){
        Bitmap bitmap = borderView.getResultBitmap();
        borderView.setCutoutImage(bitmap);
        ImageUtils.saveBitmap(bitmap,"send",getApplicationContext(),true);
        // Relies on saveBitmap having just recorded this file as the last saved path, so it must
        // come after the save.
        String imagePath = ImageUtils.getLastSavedPath();
        Intent intent = new Intent();
        intent.putExtra(HAND_IMAGE_PATH,imagePath);
        // false marks a finished drawing, unlike the back dialog, which sets true.
        intent.putExtra(ENSURE_BACK,false);
        setResult(RESULT_OK,intent);
        finish();
    }
    public void  colorSelect(){
        // A panel that is INVISIBLE is left as it is; only VISIBLE and GONE are toggled.
        if(colorPanel.getVisibility() == View.VISIBLE){
            colorPanel.setVisibility(View.GONE);
            penButton.setBackgroundResource(R.drawable.im_pen_btn_normal);
        }else if(colorPanel.getVisibility() == View.GONE){
            colorPanel.setVisibility(View.VISIBLE);
            penButton.setBackgroundResource(R.drawable.im_pen_btn_pressed);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; cancel keeps the activity open with the drawing intact.
        new AlertDialog.Builder(this).setTitle(R.string.im_text_reminder)
                .setMessage(getString(R.string.im_confirm_exit))
                .setNegativeButton(R.string.im_text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.im_text_ensure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra(ENSURE_BACK,true);
                        setResult(RESULT_OK,intent);
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }
    private void buildColorPanel() {
        //将画笔按颜色放到LinearLayout中
        for(int i = 0; i<BAMarkPath.COLORS.length;i++) {
            ImageButton imageButton = new ImageButton(this);
            Paint p = new Paint();
            p.setAntiAlias(true);
            // Each button image is a 60 by 60 bitmap with a filled circle of radius 25 in the pen
            // color; the selected one also gets a half-transparent green ring of radius 28 around
            // it.
            Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            if (selectedPenIndex == i) {
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.argb(128, 0, 253, 77));
                p.setStrokeWidth(2);
                canvas.drawCircle(30, 30, 28, p);

            }
            p.setColor(BAMarkPath.COLORS[i]);
            p.setStyle(Paint.Style.FILL);
            canvas.drawCircle(30, 30, 25, p);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            imageButton.setLayoutParams(params);
            imageButton.setImageBitmap(bitmap);
            imageButton.setBackgroundColor(5395026);
            colorPanel.addView(imageButton);
            // Copied into an effectively final local, so each click listener keeps its own
            // button's index.
            int index = i;

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPenIndex = index;
                    // The whole row is rebuilt so the ring moves to the tapped color; for example,
                    // tapping the third button sets index 2, redraws the row with the ring on that
                    // button and passes 2 to setPenType.
                    colorPanel.removeAllViews();
                    buildColorPanel();
                    borderView.setPenType(selectedPenIndex);
                }
            });
        }
    }
}
