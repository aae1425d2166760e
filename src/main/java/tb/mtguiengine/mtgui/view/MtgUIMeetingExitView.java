/*
 * Shows a focusable popup at the bottom of a parent with end, leave and cancel buttons; the end
 * button appears only when canClose is true. Each button dismisses the popup first, then reports
 * end or leave to the listener. Cancel, or a missing listener, reports nothing. The dismiss
 * listener may be set before or after showWnd and applies to the current window either way.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import tb.mtguiengine.mtgui.R;

/**
 * The host's exit choice at the bottom of the meeting: leave the meeting (it goes on) or end it for
 * everyone.
 */
public class MtgUIMeetingExitView {
    public interface ExitViewListener {
        void clickLeave();

        void clickClose();
    }

    private final Context mContext;
    private PopupWindow mWindow;
    private ExitViewListener mListener;
    private PopupWindow.OnDismissListener mDismissListener;

    public MtgUIMeetingExitView(Context context) {
        mContext = context;
    }

    public void setExitViewListener(ExitViewListener listener) {
        mListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mDismissListener = listener;
        // A window that already exists gets the new listener at once; otherwise showWnd applies it
        // when it builds the window.
        if (mWindow != null) {
            mWindow.setOnDismissListener(listener);
        }
    }

    /** Shows the choice over parent; with canClose the "end meeting" button is offered too. */
    public void showWnd(FrameLayout parent, boolean canClose) {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (canClose) {
            content.addView(button(R.id.mtgui_exit_close, R.string.mtgui_exit_close_meeting, true));
        }
        content.addView(button(R.id.mtgui_exit_leave, R.string.mtgui_exit_leave_meeting, false));
        content.addView(button(R.id.mtgui_exit_cancel, R.string.mtgui_exit_cancel, false));
        // Each showWnd call builds a new window around freshly made buttons. The focusable flag
        // lets the popup take key input while open.
        mWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        // This may pass null when no dismiss listener has been set.
        mWindow.setOnDismissListener(mDismissListener);
        mWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private Button button(final int id, int text, final boolean close) {
        Button b = new Button(mContext);
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes on every button before the listener reacts.
                dismiss();
                // Cancel only closes the popup, and a null listener makes end and leave do the
                // same.
                if (mListener == null || id == R.id.mtgui_exit_cancel) {
                    return;
                }
                // close is true only for the end button, so every other non-cancel button means
                // leave.
                if (close) {
                    mListener.clickClose();
                } else {
                    mListener.clickLeave();
                }
            }
        });
        return b;
    }

    public boolean isShow() {
        return mWindow != null && mWindow.isShowing();
    }

    public void dismiss() {
        if (isShow()) {
            mWindow.dismiss();
        }
    }

    public void destroyView() {
        dismiss();
        // With the window dropped, isShow returns false until showWnd runs again.
        mWindow = null;
    }
}
