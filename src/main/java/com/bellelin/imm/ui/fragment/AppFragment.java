/*
 * Supplies the application tab's content by inflating im_fragment_app, without attaching it, into
 * the given container; the inherited title-bar fields are never filled here.
 */
package com.bellelin.imm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellelin.imm.R;

public class AppFragment extends TitleBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fragment_app, container, false);
    }
}
