/*
 * Shows the time since joining a meeting as h:mm:ss in a white label at the top centre of a
 * FrameLayout, refreshed every second on the main thread. createView must run before
 * onJoinMeeting. onJoinMeeting stamps the join time and starts run, which reposts itself;
 * onLeaveMeeting and destroyView cancel it. The live flag only changes the text format, from the
 * next tick on.
 */
package tb.mtguiengine.mtgui.view.countdown;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;

/**
 * The meeting clock at the top of the meeting screen: time since joining (h:mm:ss), marked while
 * the meeting is live-streamed.
 */
public class MtgUICountdown implements Runnable {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mView;
    private MtgUIUser mUserInfo;
    private long mJoinTime;
    private boolean mLive;

    public void createView(Context context, FrameLayout parent) {
        mView = new TextView(context);
        mView.setTextColor(Color.WHITE);
        mView.setVisibility(View.GONE);
        parent.addView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setUserInfo(MtgUIUser userInfo) {
        mUserInfo = userInfo;
    }

    public void onJoinMeeting() {
        mJoinTime = System.currentTimeMillis();
        mView.setVisibility(View.VISIBLE);
        // Dropping pending callbacks before calling run keeps a repeated join from leaving two
        // chains ticking.
        mHandler.removeCallbacks(this);
        run();
    }

    public void onLeaveMeeting() {
        mHandler.removeCallbacks(this);
        mView.setVisibility(View.GONE);
    }

    public void onLiveStart() {
        mLive = true;
    }

    public void onLiveStop() {
        mLive = false;
    }

    @Override
    public void run() {
        long s = (System.currentTimeMillis() - mJoinTime) / 1000;
        // For 3725 seconds: 3725/3600 = 1 hour, 3725/60 % 60 = 2 minutes, 3725 % 60 = 5 seconds,
        // shown as 1:02:05.
        String time = String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        mView.setText(mLive ? mView.getContext().getString(R.string.mtgui_countdown_live, time) : time);
        // Each tick posts the next. The text is recomputed from the clock every time, so late
        // ticks do not add up to a wrong time.
        mHandler.postDelayed(this, 1000);
    }

    public void destroyView() {
        mHandler.removeCallbacks(this);
        if (mView != null && mView.getParent() instanceof FrameLayout) {
            ((FrameLayout) mView.getParent()).removeView(mView);
        }
        mView = null;
    }
}
