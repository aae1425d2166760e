/*
 * Floating call window that shows the peer's avatar and the call time.
 */
package com.bellelin.imm.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.imm.R;

/**
 * 通话悬浮窗，显示用户头像和通话时长
 */
public class AudioFloatView extends LinearLayout {
    /**
     * Public so the owner sets the image and the duration text directly; this class never updates
     * them itself.
     */
    public ImageView photo;
    public TextView  timeText;

    public AudioFloatView(Context context) {
        this(context, null);
    }

    /**
     * 音频通话-悬浮窗布局
     *
     * @param context
     * @param attrs
     */
    public AudioFloatView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_audio_float, this);
        photo = (ImageView) findViewById(R.id.iv_user_photo);
        timeText = (TextView) findViewById(R.id.tv_av_time);
    }
}
