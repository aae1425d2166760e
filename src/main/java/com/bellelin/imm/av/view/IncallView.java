/*
 * Answer bar for a call: it inflates accept and refuse buttons and forwards taps to an optional
 * `IncallListener`. The `isCallOut` flag picks the mode. On an outgoing call, the accept group is
 * hidden and the refuse button is labelled as hang up. On an incoming call, both buttons stay and
 * the refuse label is used.
 */
package com.bellelin.imm.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellelin.imm.R;

public class IncallView extends LinearLayout {
    IncallListener listener;

    /**
     * Clicks are ignored until `setOnIncallListener` supplies a listener.
     */
    public IncallView(final Context context, boolean isCallOut) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.im_av_incall_bottom, this);
        findViewById(R.id.iv_av_agree_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });

        findViewById(R.id.iv_av_refuse_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefuse();
                }
            }
        });

        // In both modes, the same `onRefuse` callback fires. Only the label differs, so the
        // listener must know the direction of the call itself.
        if (isCallOut) {
            findViewById(R.id.ll_av_agree).setVisibility(View.GONE);
            TextView refuse = (TextView) findViewById(R.id.tv_av_refuse);
            refuse.setText(R.string.im_av_hangup);
        } else {
            TextView refuse = (TextView) findViewById(R.id.tv_av_refuse);
            refuse.setText(R.string.im_av_called_refuse);
        }
    }

    public IncallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnIncallListener(IncallListener l) {
        listener = l;
    }

    public interface IncallListener {
        void onAgree();

        void onRefuse();
    }
}
