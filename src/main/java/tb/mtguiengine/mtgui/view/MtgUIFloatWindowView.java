package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tb.mtguiengine.mtgui.R;

/**
 * The small window that stands for the meeting while the app is in the background: the local
 * user's name and, while the local screen is shared, a button to stop sharing.
 */
public class MtgUIFloatWindowView extends LinearLayout {
    public interface MtgFloatWindowListener {
        void onStopScreenShare();
    }

    private final TextView mName;
    private final Button mStopShare;

    public MtgUIFloatWindowView(Context context, final MtgFloatWindowListener listener) {
        super(context);
        setId(R.id.mtgui_float_window);
        setOrientation(VERTICAL);
        setClickable(true);
        setBackgroundColor(Color.DKGRAY);
        mName = new TextView(context);
        mName.setTextColor(Color.WHITE);
        addView(mName);
        mStopShare = new Button(context);
        mStopShare.setText(R.string.mtgui_video_stop_share);
        mStopShare.setVisibility(GONE);
        mStopShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStopScreenShare();
                }
            }
        });
        addView(mStopShare);
    }

    public void setUserName(String name) {
        mName.setText(name);
    }

    public void setScreenShareStatus(boolean sharing) {
        mStopShare.setVisibility(sharing ? VISIBLE : GONE);
    }
}
