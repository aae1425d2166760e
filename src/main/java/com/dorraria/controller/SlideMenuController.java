/*
 * Sizes the activity's two sliding frames to the given width, hides them, and fills them with the
 * video list and settings fragments. A SlideMenu then switches the frames' visibility. init() must
 * run after the activity's content view is set and before the SlideMenu is used, because SlideMenu
 * reads the frame views that init() assigns. The user list fragment is created along with the
 * controller and handed out as it is.
 */
package com.dorraria.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorraria.fragments.SubscribeVideoFragment;
import com.dorraria.fragments.confset.ConfSetConfUserListFragment;
import com.dorraria.fragments.confset.ConfSetMainFragment;
import com.tb.res.R;

import renmelio.sdk.ConfSdk;

/**
 * The conference screen's two sliding frames over the content: the video list on the left
 * (menu) and the conference settings on the right (secondary menu).
 */
public class SlideMenuController {

    /** Shows and hides the two frames; one shows at a time. */
    public static class SlideMenu {
        /**
         * Both views are set by init(), and every SlideMenu method reads them.
         */
        private View left;
        private View right;

        public boolean isMenuShowing() {
            // True when either frame is visible.
            return left.getVisibility() == View.VISIBLE || right.getVisibility() == View.VISIBLE;
        }

        public void showMenu() {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.GONE);
        }

        public void showSecondaryMenu() {
            right.setVisibility(View.VISIBLE);
            left.setVisibility(View.GONE);
        }

        /**
         * Closes whichever frame is open. When both are hidden it opens the left one, never the
         * right.
         */
        public void toggle() {
            if (isMenuShowing()) {
                left.setVisibility(View.GONE);
                right.setVisibility(View.GONE);
            } else {
                showMenu();
            }
        }
    }

    private final SlideMenu slideMenu = new SlideMenu();
    private final ConfSetConfUserListFragment userListPanel = new ConfSetConfUserListFragment();

    /**
     * Both frames get menuWidth as their width, for example 600 pixels each, and start hidden.
     */
    public void init(Activity activity, int menuWidth, ConfSdk confSdk) {
        slideMenu.left = activity.findViewById(R.id.conf_sliding_frame_left);
        slideMenu.right = activity.findViewById(R.id.conf_sliding_frame_right);
        for (View frame : new View[] { slideMenu.left, slideMenu.right }) {
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            params.width = menuWidth;
            frame.setLayoutParams(params);
            frame.setVisibility(View.GONE);
        }
        // commitAllowingStateLoss lets the fragments be placed even after the activity's state was
        // saved. If the activity is later restored, the transaction may be lost.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.conf_sliding_frame_left, new SubscribeVideoFragment())
                .replace(R.id.conf_sliding_frame_right, new ConfSetMainFragment())
                .commitAllowingStateLoss();
    }

    public SlideMenu getSlideMenu() {
        return slideMenu;
    }

    /**
     * Every call returns the same instance.
     */
    public ConfSetConfUserListFragment getUserListPanel() {
        return userListPanel;
    }
}
