/*
 * Popup content with one text line and a share button. Each time it is shown, onShow reads the
 * meeting id and host from MtgEngineMgr and the own name from the inherited mUserInfo, and formats
 * them into one string resource. onModifyHost reruns this while the panel is visible so the host
 * name stays current. The share button sends a click code to the listener with a null argument.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.listener.IMtgUIViewClickListener;
import tb.mtguiengine.mtgui.model.MtgUser;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * Meeting information: meeting id, host and the local user, with a button to share the meeting.
 */
public class MtgUIMeetingInformationView extends MtgUIBasePopupContent {
    private IMtgUIViewClickListener mViewClickListener;
    private TextView mInfo;

    public void setOnViewClickListener(IMtgUIViewClickListener listener) {
        mViewClickListener = listener;
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mInfo = new TextView(context);
        mInfo.setId(R.id.mtgui_meeting_info_text);
        root.addView(mInfo);
        Button share = new Button(context);
        share.setText(R.string.mtgui_meeting_info_share);
        share.setOnClickListener(v -> {
            if (mViewClickListener != null) {
                mViewClickListener.onToolBarAndMoreViewClick(IMtgUIViewClickListener.POPUP_MORE_SHARE_MEETING_INFO, null);
            }
        });
        root.addView(share);
        return root;
    }

    @Override
    public void onShow() {
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        // userInfo may return null for a host uid it does not know, and an empty name is shown
        // then.
        MtgUser host = mgr.userInfo(mgr.getHostUid());
        // The resource takes three arguments in order: the meeting id as text, the host's name and
        // the own name.
        mInfo.setText(mContext.getString(R.string.mtgui_meeting_info,
                String.valueOf(mgr.getMtgToken().getMeetingId()),
                host == null ? "" : host.displayName,
                mUserInfo == null ? "" : mUserInfo.displayName));
    }

    public void onModifyHost(int oldHost, int newHost) {
        // A hidden panel is refreshed by onShow when it is shown again.
        if (!isHidden()) {
            onShow();
        }
    }
}
