package tb.mtguiengine.mtgui.view.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.model.MtgUserVideo;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;

/**
 * Content shown in a MtgUIPopupView: built once by createView, added to the popup's content frame
 * when shown and removed when hidden.
 */
public abstract class MtgUIBasePopupContent {
    protected Context mContext;
    protected View mRootView;
    protected MtgUIUser mUserInfo;
    protected MtgEngine mMtgEngine = MtgEngine.shareInstance();
    protected MtgControlKit mMtgControlKit = (MtgControlKit) mMtgEngine.getInterface(5);
    private boolean mHidden = true;

    protected abstract View createView(Context context, ViewGroup parent);

    public View addContentView(Context context, ViewGroup parentView) {
        if (mContext == null) {
            mContext = context;
        }
        if (mRootView == null) {
            mRootView = createView(context, parentView);
        }
        if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        parentView.addView(mRootView);
        mHidden = false;
        return mRootView;
    }

    public void removeContentView() {
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        if (!mHidden) {
            mHidden = true;
            onDismiss();
        }
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setUserInfo(MtgUIUser userInfo) {
        mUserInfo = userInfo;
    }

    /** After the content is added. */
    public void onShow() {
    }

    /** After the popup's show animation (none here: right after onShow). */
    public void onShowWithAnimationEnd() {
    }

    protected void onDismiss() {
    }

    public void setOrientation(int orientation) {
    }

    /** The local user's video sources changed (the settings panel follows them). */
    public void onUserVideoStatusChange(String uid, int status) {
    }

    public void onUserVideoPermissionChange(String uid, int permission) {
    }

    public void onUserVideoReqPermissionChange(String uid, int reqPermission) {
    }

    public void onUserVideoDeivceAdd(MtgUserVideo video) {
    }

    public void onUserVideoDeviceRemove(MtgUserVideo video) {
    }

    public void destroyView() {
        removeContentView();
        mRootView = null;
    }
}
