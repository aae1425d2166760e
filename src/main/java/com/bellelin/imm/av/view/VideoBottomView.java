/*
 * Bottom control bar for a video call, with camera, mute, switch-camera and hang-up buttons. The
 * camera and mic taps flip their flags, redraw the icon through the matching setter, and pass the
 * new state to the optional `VideoBottomListener`. The switch-camera and hang-up taps carry no
 * state and only forward the event. The setters let the owner impose a state without triggering
 * callbacks.
 */
package com.bellelin.imm.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellelin.imm.R;

public class VideoBottomView extends LinearLayout {
    VideoBottomListener listener;
    /**
     * Both flags start on. Writing them directly leaves the icons unchanged, while the setters
     * keep flag and icon in step.
     */
    public boolean micOn = true;
    public boolean cameraOn = true;
    private ImageView micIcon, cameraIcon;
    private LinearLayout bottomLayout, funLayout, hangupLayout;

    public VideoBottomView(Context context) {
        this(context, null);
    }

    /**
     * 视频通话-底部布局
     *
     * @param context
     * @param attrs
     */
    public VideoBottomView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_av_call_video_bottom, this);

        micIcon = (ImageView) findViewById(R.id.iv_video_mute_icon);
        cameraIcon = (ImageView) findViewById(R.id.iv_video_close_camera_icon);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_video_bottom);
        funLayout = (LinearLayout) findViewById(R.id.ll_video_fun_items);
        hangupLayout = (LinearLayout) findViewById(R.id.ll_hangup);

        cameraIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the callback, so `onCameraChanged` gets the new value. For
                // example, a first tap from the default sends false.
                cameraOn = !cameraOn;
                setCmrStatus(cameraOn);
                if (listener != null) {
                    listener.onCameraChanged(cameraOn);
                }
            }
        });

        micIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                micOn = !micOn;
                setMicStatus(micOn);
                if (listener != null) {
                    listener.onMicChanged(micOn);
                }
            }
        });

        // This class keeps no front/back state; the listener tracks which camera is active.
        findViewById(R.id.iv_video_switch_camera_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSwitchCamera();
                }
            }
        });

        findViewById(R.id.iv_hangup_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHangup();
                }
            }
        });
    }

    public void setCmrStatus(boolean isOn) {
        cameraOn = isOn;
        if (cameraOn) {
            cameraIcon.setImageResource(R.drawable.im_av_camera_open);
        } else {
            cameraIcon.setImageResource(R.drawable.im_av_camera_close);
        }
    }

    /**
     * Mirrors `setCmrStatus` for the microphone: it stores the flag and icon without a callback.
     */
    public void setMicStatus(boolean isOn) {
        micOn = isOn;
        if (micOn) {
            micIcon.setImageResource(R.drawable.im_av_mic_open);
        } else {
            micIcon.setImageResource(R.drawable.im_av_mic_close);
        }
    }

    public void setVideoBottomListener(VideoBottomListener l) {
        listener = l;
    }

    public interface VideoBottomListener {
        void onCameraChanged(boolean status);

        void onMicChanged(boolean status);

        void onHangup();

        void onSwitchCamera();
    }
}
