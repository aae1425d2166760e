package com.dorraria.ant;

import android.content.Context;
import android.graphics.Color;

import com.dorraria.base.ui.ConfContentFramelayout;

import renmelio.core.ant.view.ConfDsBaseFrameLayout;
import renmelio.sdk.ConfSdk;

/**
 * The conference's content pane: while in a conference it shows the shared page with its
 * annotations (ConfDsBaseFrameLayout), fed by the SDK's annotation module.
 */
public class AntController {

    /** Told of a message to show for the content pane. */
    public interface MsgTipsListener {
        void IAntMsgTips_show_msg_tips(int res);
    }

    private final Context context;
    private final ConfContentFramelayout contentView;
    private ConfDsBaseFrameLayout annotateView;
    private MsgTipsListener msgTipsListener;

    public AntController(Context context) {
        this.context = context;
        this.contentView = new ConfContentFramelayout(context);
    }

    public void setMsgTipsListener(MsgTipsListener listener) {
        this.msgTipsListener = listener;
    }

    public ConfContentFramelayout getContentView() {
        return contentView;
    }

    public void onConfJoined() {
        if (null != annotateView) {
            return;
        }
        ConfSdk sdk = ConfSdk.getInstance();
        annotateView = new ConfDsBaseFrameLayout(context);
        annotateView.setup(sdk.getConfControl().h(), Color.RED, 1, context.getCacheDir().getPath());
        annotateView.setAnnotatePermission(true);
        annotateView.setHandwriting(true);
        contentView.addView(annotateView);
        sdk.getAnnotateController().setAnnotateView(annotateView);
        annotateView.onAntSyncInfoChanged(sdk.getConfControl().h().AntGetMySyncInfo());
    }

    public void onConfLeft() {
        if (null == annotateView) {
            return;
        }
        ConfSdk.getInstance().getAnnotateController().setAnnotateView(null);
        contentView.removeView(annotateView);
        annotateView.release();
        annotateView = null;
    }

    /** The content pane keeps no popup of its own open over other panes. */
    public void hidePopup() {
    }
}
