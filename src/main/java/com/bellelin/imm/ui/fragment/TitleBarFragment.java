/*
 * Holds title-bar view references that initTitleViews fills from a subclass's title view, a
 * LoadingDialog created on first request, and a public userVisible flag mirroring the visibility
 * hint. It inflates nothing itself, so subclasses override onCreateView to supply a layout.
 */
package com.bellelin.imm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.LoadingDialog;

public class TitleBarFragment extends Fragment {

    protected TextView titleName;
    protected TextView titleSubName;
    protected TextView titleBack;
    protected TextView titleLeftFun;
    protected TextView titleRightFun1;
    protected TextView titleRightFun2;
    protected LinearLayout titleSearchBar;

    public boolean userVisible;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default returns no view here, so a subclass that does not override this shows
        // nothing.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Created on the first call and reused afterwards; returns null while the fragment has no
     * activity.
     */
    protected LoadingDialog getLoadingDialog() {
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        return loadingDialog;
    }

    /**
     * Fills the same title fields as BaseFragment; the view must contain tv_title_back, which is
     * hidden without a null check.
     */
    protected View initTitleViews(View view) {
        if (view == null) {
            return null;
        }

        titleName = (TextView) view.findViewById(R.id.tv_title_name);
        titleSubName = (TextView) view.findViewById(R.id.tv_title_sub_name);
        titleBack = (TextView) view.findViewById(R.id.tv_title_back);
        titleBack.setVisibility(View.GONE);
        titleLeftFun = (TextView) view.findViewById(R.id.tv_title_left_fun);
        titleRightFun1 = (TextView) view.findViewById(R.id.tv_title_right_fun1);
        titleRightFun2 = (TextView) view.findViewById(R.id.tv_title_right_fun2);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reads the hint back after super stores it, so userVisible always equals
        // getUserVisibleHint().
        if(getUserVisibleHint()) {
            userVisible = true;
        }
        else {
            userVisible = false;
        }
    }

    /**
     * Reports the title bar as shown; nothing in this class changes the answer.
     */
    public boolean isTitleHidden(){
        return false;
    }
}
