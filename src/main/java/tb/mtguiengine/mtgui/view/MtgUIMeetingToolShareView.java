/*
 * Popup content with whiteboard and screen-share buttons whose visibility, enabled state and label
 * are kept in fields. The setters may be called before createView: each stores its values and
 * calls update, which applies them only once the buttons exist. createView then applies the stored
 * state when it builds them. Clicks report a toolbar code and a flag to the view-click listener.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUIViewClickListener;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * The share panel: open the whiteboard, start or stop sharing the screen.
 */
public class MtgUIMeetingToolShareView extends MtgUIBasePopupContent {
    private IMtgUIViewClickListener mViewClickListener;
    private MtgUIEngineMainModule.IMtgUIChangeListener mChangeListener;
    private Button mWhiteBoard;
    private Button mScreenShare;
    private boolean mWbShowed;
    private boolean mWbEnabled;
    private boolean mSsShowed;
    private boolean mSsEnabled;
    private boolean mSharing;

    public void setOnViewClickListener(IMtgUIViewClickListener listener) {
        mViewClickListener = listener;
    }

    public void setIMtgUIChangeListener(MtgUIEngineMainModule.IMtgUIChangeListener listener) {
        mChangeListener = listener;
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        LinearLayout root = new LinearLayout(context);
        mWhiteBoard = new Button(context);
        mWhiteBoard.setId(R.id.mtgui_share_whiteboard);
        mWhiteBoard.setText(R.string.mtgui_share_whiteboard);
        // The whiteboard click always reports true, a request to open.
        mWhiteBoard.setOnClickListener(v -> click(IMtgUIViewClickListener.TOOLBAR_WHITE_BOARD, true));
        root.addView(mWhiteBoard);
        mScreenShare = new Button(context);
        mScreenShare.setId(R.id.mtgui_share_screen);
        // Reports the opposite of the current sharing state: while sharing, a click asks to stop,
        // otherwise to start.
        mScreenShare.setOnClickListener(v -> click(IMtgUIViewClickListener.TOOLBAR_SCREEN_SHARE, !mSharing));
        root.addView(mScreenShare);
        update();
        return root;
    }

    private void click(int id, boolean on) {
        if (mViewClickListener != null) {
            mViewClickListener.onToolBarAndMoreViewClick(id, on);
        }
    }

    private void update() {
        // Both buttons are created together, so checking one of them is enough.
        if (mWhiteBoard == null) {
            return;
        }
        mWhiteBoard.setVisibility(mWbShowed ? View.VISIBLE : View.GONE);
        mWhiteBoard.setEnabled(mWbEnabled);
        mScreenShare.setVisibility(mSsShowed ? View.VISIBLE : View.GONE);
        mScreenShare.setEnabled(mSsEnabled);
        // The label follows mSharing, and true shows the stop text.
        mScreenShare.setText(mSharing ? R.string.mtgui_video_stop_share : R.string.mtgui_share_screen);
    }

    public void setMbWhiteBoardShowed(boolean showed, boolean enabled) {
        mWbShowed = showed;
        mWbEnabled = enabled;
        update();
    }

    public void setMbScreenShareShowed(boolean showed, boolean enabled) {
        mSsShowed = showed;
        mSsEnabled = enabled;
        update();
    }

    public void setScreenShareStatus(boolean sharing) {
        // Called when sharing starts or ends, so the label and the next click's flag both change.
        mSharing = sharing;
        update();
    }
}
