/*
 * Delays a fragment screen's setup: onCreateView inflates getLayoutId() and binds annotated
 * fields, but initViews runs only once the activity is created and the fragment has been marked
 * visible. The created, userVisible and loaded flags let either event arrive first. onDestroyView
 * clears them and unbinds, so a recreated view initialises again.
 */
package com.bellelin.imm.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bellelin.imm.R;

public abstract class BaseFragment extends Fragment {

    protected TextView titleName;
    protected TextView titleSubName;
    protected TextView titleBack;
    protected TextView titleLeftFun;
    protected TextView titleRightFun1;
    protected TextView titleRightFun2;
    protected LinearLayout titleSearchBar;

    /**
     * Set in onCreateView; subclasses look up further views from it.
     */
    public View rootView;

    protected boolean created;
    protected boolean userVisible;
    /**
     * True after initViews has run for the current view; loadData(true) runs it again anyway.
     */
    protected boolean loaded;
    private Unbinder unbinder;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        activity = getActivity();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        created = true;
        loadIfNeeded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        created = false;
        loaded = false;
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    protected abstract int getLayoutId();
    protected abstract void initViews();

    /**
     * The given view must contain tv_title_back, which is hidden without a null check; a null view
     * leaves every title field unchanged.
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

    /**
     * Can arrive before or after onActivityCreated; whichever comes second finds both flags set
     * and runs initViews.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            loadIfNeeded();
        }
    }

    public void loadIfNeeded() {
        loadData(false);
    }

    // Runs initViews once the view is created and visible, or again when a refresh is requested
    public void loadData(boolean refresh) {
        // userVisible starts false and is set only by setUserVisibleHint, so initViews never runs
        // without a true hint. Example: a true hint arriving first finds created false and skips;
        // onActivityCreated then sets created and runs initViews once.
        if (userVisible && created && (!loaded || refresh)) {
            initViews();
            loaded = true;
        }
    }
}
