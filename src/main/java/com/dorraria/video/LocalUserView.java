/*
 * Adds a switch-camera button to the user tile and keeps it at the top-right. The constructor adds
 * the button, addView raises it above later children, and onLayout places it. Once
 * setIsCameraOpenSucess(true) requests a new layout, the button follows the preview of the first
 * LocalVideoView child instead of the tile's own corner.
 */
package com.dorraria.video;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.tb.res.R;

import renmelio.core.video.view.LocalVideoView;

public class LocalUserView extends UserView {

    private Button switchCameraButton = null;
    private boolean cameraOpen = false;

    public LocalUserView(Context context) {
        super(context);

        if (switchCameraButton == null) {
            switchCameraButton = new Button(getContext());
            switchCameraButton.setBackgroundResource(R.drawable.tb_local_video_switch_camera);
            // Top-right gravity is the fallback position when camera mode finds no LocalVideoView
            // child.
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP);
            switchCameraButton.setLayoutParams(params);
            switchCameraButton.setId(R.id.btn_change_camera_id);
            addView(switchCameraButton);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (cameraOpen) {
            // Pin the button to the top-right corner of the camera preview
            int cnt = getChildCount();
            for (int i = 0; i < cnt; i++) {
                Class<?> videoClass = LocalVideoView.class;
                View view = getChildAt(i);

                if (videoClass.isInstance(view)) {
                    LocalVideoView localVideoView = (LocalVideoView) view;

                    View preView = localVideoView.getPreview();

                    // Aligns the button's right and top edges with the preview's getRight and
                    // getTop values.
                    int right = preView.getRight();
                    int top = preView.getTop();

                    switchCameraButton.layout(
                            right - switchCameraButton.getMeasuredWidth(),
                            top,
                            right,
                            top + switchCameraButton.getMeasuredHeight());

                    return;
                }
            }
        } else {
            // Child coordinates are relative to this view: with r - l = 720 and a 96-pixel button,
            // it spans 624 to 720.
            int width = r - l;
            switchCameraButton.layout(
                    width - switchCameraButton.getMeasuredWidth(),
                    0,
                    width,
                    switchCameraButton.getMeasuredHeight());
        }
    }


    @Override
    public void addView(View child) {
        super.addView(child);

        // Keeps the button drawn above any video view added later through this overload.
        bringChildToFront(switchCameraButton);
    }

    public void setBtnChangeCameraOnClickListenr(View.OnClickListener onClickListener) {
        switchCameraButton.setOnClickListener(onClickListener);
    }

    public void setIsCameraOpenSucess(boolean opened) {
        cameraOpen = opened;

        // onLayout reads cameraOpen, so the button only moves on the next layout pass.
        requestLayout();
    }
}
