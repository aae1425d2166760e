/*
 * Holds string keys for an intent action and extras, plus three layout fields; its sensor and
 * click callbacks are empty, so it reacts to no input.
 */
package com.bellelin.imm.ui.view;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BALiveingActivity extends Activity implements SensorEventListener, View.OnClickListener
{

    public static final String LIVING_TOPIC = "livingTopic";

    /**
     * These names are constants only; nothing in this class reads or sends them.
     */
    public static final String ACTION_ON_AV_CALL_END = "com.bellelin.imm.onAVCallEnd";

    public static final String INTENT_EXTRA_IS_OUT_CALL = "isOutCall";

    public static final String INTENT_EXTRA_IS_AUDIO_ONLY = "isAudioOnly";

    // Bound by BALiveingActivity_ViewBinding.
    FrameLayout flVideoContent;
    LinearLayout llAvFunction;
    LinearLayout ll_av_top_function;

    /** {@inheritDoc} */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
    }

    /** {@inheritDoc} */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v)
    {
    }

}
