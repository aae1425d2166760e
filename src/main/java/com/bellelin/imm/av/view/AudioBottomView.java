/*
 * Bottom control bar for an audio call, with mute, speaker and hang-up buttons and a call-duration
 * label. Each toggle tap flips a local flag, redraws the icon through the matching setter, and
 * then notifies the optional `AudioBottomListener` with the new value. The setters also let the
 * owner push a state in without any callback.
 */
package com.bellelin.imm.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.imm.R;

public class AudioBottomView extends LinearLayout {
    /**
     * May be null; taps then still toggle the flags and icons but report nothing.
     */
    AudioBottomListener listener;
    boolean micOn = true;
    boolean speakerOn = false;
    ImageView micIcon;
    ImageView speakerIcon;
    TextView timeText;

    public AudioBottomView(Context context) {
        this(context, null);
    }

    /**
     * 音频通话-底部布局
     *
     * @param context
     * @param attrs
     */
    public AudioBottomView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_av_call_audio_bottom, this);

        micIcon = (ImageView) findViewById(R.id.iv_audio_mute_icon);
        speakerIcon = (ImageView) findViewById(R.id.iv_audio_speaker_icon);
        timeText = (TextView) findViewById(R.id.tv_av_time);
        // These calls must come after the icon lookups, since the setters dereference the icons.
        // They sync the icons with the defaults: mic on, speaker off.
        setMicStatus(micOn);
        setSpkStatus(speakerOn);

        micIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener runs, so `onMicChanged` receives the new
                // state. For example, a first tap sends false.
                micOn = !micOn;
                setMicStatus(micOn);
                if (listener != null) {
                    listener.onMicChanged(micOn);
                }
            }
        });

        speakerIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerOn = !speakerOn;
                setSpkStatus(speakerOn);
                if (listener != null) {
                    listener.onSpeakerChanged(speakerOn);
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

    public void setMicStatus(boolean isOn) {
        micOn = isOn;
        if (micOn) {
            micIcon.setImageResource(R.drawable.im_av_mic_open);
        } else {
            micIcon.setImageResource(R.drawable.im_av_mic_close);
        }
    }

    public void setSpkStatus(boolean isOn) {
        speakerOn = isOn;
        if (speakerOn) {
            speakerIcon.setImageResource(R.drawable.im_av_speak_open);
        } else {
            speakerIcon.setImageResource(R.drawable.im_av_speak_close);
        }
    }

    /**
     * Only sets the text; the caller formats the duration and calls this on each tick.
     */
    public void setTimeText(String time) {
        timeText.setText(time);
    }

    public void setAudioBottomListener(AudioBottomListener l) {
        listener = l;
    }

    public interface AudioBottomListener {
        void onMicChanged(boolean status);

        void onSpeakerChanged(boolean status);

        void onHangup();
    }
}
