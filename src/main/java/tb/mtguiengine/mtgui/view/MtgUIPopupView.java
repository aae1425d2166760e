/*
 * Keeps a full-size clickable layer over the parent, holding one inner content frame and hidden
 * until showView. showView swaps out any other content, lays out the frame for the mode, attaches
 * the new content and calls its show hooks. hideView hides the layer and detaches the content.
 * createView must run before showView and the colour setters, which use the frames without a null
 * check.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * A layer over the meeting that shows one popup content at a time. Modes: 1 a panel on the right,
 * 2 a sheet at the bottom, 3 (and no mode) the whole screen. A tap outside the content hides it.
 */
public class MtgUIPopupView {
    private FrameLayout mLayer;
    private FrameLayout mContent;
    private MtgUIBasePopupContent mShowing;
    private int mOrientation = 1;

    public void createView(Context context, FrameLayout parent) {
        mLayer = new FrameLayout(context);
        mLayer.setVisibility(View.GONE);
        // The clickable layer also keeps taps from reaching the meeting views underneath.
        mLayer.setClickable(true);
        mLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
            }
        });
        mContent = new FrameLayout(context);
        // Without this, taps inside the content would pass to the layer and hide the popup.
        mContent.setClickable(true);
        mLayer.addView(mContent);
        parent.addView(mLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPopupBackgroundColor(int color) {
        mLayer.setBackgroundColor(color);
    }

    public void setContentBackgroundColor(int color) {
        mContent.setBackgroundColor(color);
    }

    public void showView(MtgUIBasePopupContent content) {
        showView(content, 3);
    }

    public void showView(MtgUIBasePopupContent content, int mode) {
        // Showing the same content again skips removal and just re-adds and re-shows it.
        if (mShowing != null && mShowing != content) {
            mShowing.removeContentView();
        }
        FrameLayout.LayoutParams lp;
        if (mode == 1) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);
        } else if (mode == 2) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mContent.setLayoutParams(lp);
        mShowing = content;
        // The content is attached before setOrientation and the show hooks, so they work on a view
        // that is already in place.
        content.addContentView(mContent.getContext(), mContent);
        content.setOrientation(mOrientation);
        mLayer.setVisibility(View.VISIBLE);
        // bringToFront lifts the layer above siblings added to the parent after createView.
        mLayer.bringToFront();
        content.onShow();
        content.onShowWithAnimationEnd();
    }

    public void hideView() {
        if (mLayer == null || mLayer.getVisibility() != View.VISIBLE) {
            return;
        }
        mLayer.setVisibility(View.GONE);
        if (mShowing != null) {
            // mShowing is cleared before removeContentView, so code run by the content during
            // removal sees no current content.
            MtgUIBasePopupContent showing = mShowing;
            mShowing = null;
            showing.removeContentView();
        }
    }

    public boolean isShow() {
        return mLayer != null && mLayer.getVisibility() == View.VISIBLE;
    }

    public void setOrientation(int orientation) {
        // The value is stored so content shown later starts in this orientation.
        mOrientation = orientation;
        if (mShowing != null) {
            mShowing.setOrientation(orientation);
        }
    }

    public void destroyView() {
        hideView();
        if (mLayer != null && mLayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        // After this, createView must run again before the popup can be shown.
        mLayer = null;
        mContent = null;
    }
}
