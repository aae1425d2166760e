/*
 * Shows the chat connection state on a button: a connecting text, a failed text, or nothing once
 * connected. The three show methods set mFailed, and the click handler reads it, so a tap
 * reconnects only in the failed state. It switches back to connecting before calling the listener.
 */
package tb.mtguiengine.mtgui.view.chat.view;

import android.content.Context;
import android.widget.Button;

import tb.mtguiengine.mtgui.R;

/**
 * The chat's connection line: connecting, or failed with a tap to reconnect.
 */
public class MtgUIMeetingConnectView extends Button {
    public interface IMConnectFailedListener {
        void reconnect();
    }

    private IMConnectFailedListener mListener;
    private boolean mFailed;

    public MtgUIMeetingConnectView(Context context) {
        super(context);
        setId(R.id.mtgui_chat_connect);
        showConnecting();
        setOnClickListener(v -> {
            // Taps while connecting are ignored, so repeated taps cannot start a second reconnect
            // before the current one fails again.
            if (mFailed && mListener != null) {
                showConnecting();
                mListener.reconnect();
            }
        });
    }

    public void setIMConnectFailedListener(IMConnectFailedListener listener) {
        mListener = listener;
    }

    public void showConnecting() {
        mFailed = false;
        setText(R.string.mtgui_chat_connecting);
        setVisibility(VISIBLE);
    }

    public void showFailed() {
        mFailed = true;
        setText(R.string.mtgui_chat_connect_failed);
        setVisibility(VISIBLE);
    }

    public void showConnected() {
        mFailed = false;
        setVisibility(GONE);
    }
}
