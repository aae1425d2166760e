/*
 * Connects the select-picture activity to its layout. It finds the preview and the eight tile
 * views by id, stores them in the activity's fields, and sends clicks on the tiles and the confirm
 * button to the activity's onClick through ButterKnife's DebouncingOnClickListener. It keeps its
 * own references to all nine clickable views so that unbind can detach their listeners after
 * clearing the activity's fields. The constructor must run before those fields are used, and
 * unbind may run only once.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellelin.imm.R;

public class BASelectPicActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null value marks the binding as already cleared.
     */
    private BASelectPicActivity target;

    /**
     * Kept only so that unbind can remove the click listeners from these views.
     */
    private View defaultPic1View;
    private View defaultPic2View;
    private View defaultPic3View;
    private View defaultPic4View;
    private View defaultPic5View;
    private View defaultPic6View;
    private View defaultPic7View;
    private View defaultPic8View;

    private View ensureBtnView;
    public BASelectPicActivity_ViewBinding(BASelectPicActivity target, View view) {
        this.target = target;

        target.ivSelectedPic = Utils.findRequiredViewAsType(view, R.id.iv_selected_pic, "field 'ivSelectedPic'", ImageView.class);

        // findRequiredView throws an IllegalStateException naming the field and method if the id
        // is missing from the layout, and castView then checks the view's type.
        View defaultPic1 = Utils.findRequiredView(view, R.id.iv_default_pic_1, "field 'ivDefaultPic1' and method 'onClick'");
        target.ivDefaultPic1 = Utils.castView(defaultPic1, R.id.iv_default_pic_1, "field 'ivDefaultPic1'", ImageView.class);
        defaultPic1View = defaultPic1;
        // Each listener captures the constructor's target parameter rather than the field, so it
        // keeps pointing at the activity even after this.target is cleared; that is why unbind
        // removes the listeners.
        defaultPic1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View defaultPic2 = Utils.findRequiredView(view, R.id.iv_default_pic_2, "field 'ivDefaultPic2' and method 'onClick'");
        target.ivDefaultPic2 = Utils.castView(defaultPic2, R.id.iv_default_pic_2, "field 'ivDefaultPic2'", ImageView.class);
        defaultPic2View = defaultPic2;
        defaultPic2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View defaultPic3 = Utils.findRequiredView(view, R.id.iv_default_pic_3, "field 'ivDefaultPic3' and method 'onClick'");
        target.ivDefaultPic3 = Utils.castView(defaultPic3, R.id.iv_default_pic_3, "field 'ivDefaultPic3'", ImageView.class);
        defaultPic3View = defaultPic3;
        defaultPic3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View defaultPic4 = Utils.findRequiredView(view, R.id.iv_default_pic_4, "field 'ivDefaultPic4' and method 'onClick'");
        target.ivDefaultPic4 = Utils.castView(defaultPic4, R.id.iv_default_pic_4, "field 'ivDefaultPic4'", ImageView.class);
        defaultPic4View = defaultPic4;
        defaultPic4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View defaultPic5 = Utils.findRequiredView(view, R.id.iv_default_pic_5, "field 'ivDefaultPic5' and method 'onClick'");
        target.ivDefaultPic5 = Utils.castView(defaultPic5, R.id.iv_default_pic_5, "field 'ivDefaultPic5'", ImageView.class);
        defaultPic5View = defaultPic5;
        defaultPic5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View defaultPic6 = Utils.findRequiredView(view, R.id.iv_default_pic_6, "field 'ivDefaultPic6' and method 'onClick'");
        target.ivDefaultPic6 = Utils.castView(defaultPic6, R.id.iv_default_pic_6, "field 'ivDefaultPic6'", ImageView.class);
        defaultPic6View = defaultPic6;
        defaultPic6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View defaultPic7 = Utils.findRequiredView(view, R.id.iv_default_pic_7, "field 'ivDefaultPic7' and method 'onClick'");
        target.ivDefaultPic7 = Utils.castView(defaultPic7, R.id.iv_default_pic_7, "field 'ivDefaultPic7'", ImageView.class);
        defaultPic7View = defaultPic7;
        defaultPic7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View defaultPic8 = Utils.findRequiredView(view, R.id.iv_default_pic_8, "field 'ivDefaultPic8' and method 'onClick'");
        target.ivDefaultPic8 = Utils.castView(defaultPic8, R.id.iv_default_pic_8, "field 'ivDefaultPic8'", ImageView.class);
        defaultPic8View = defaultPic8;
        defaultPic8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The confirm button has no activity field; only its click is bound.
        ensureBtnView= Utils.findRequiredView(view, R.id.btn_ensure_btn, "method 'onClick'");
        ensureBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }


    @Override
    public void unbind() {
        BASelectPicActivity target = this.target;
        // A second unbind throws, because target was set to null the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivSelectedPic = null;
        target.ivDefaultPic1 = null;
        target.ivDefaultPic2 = null;
        target.ivDefaultPic3 = null;
        target.ivDefaultPic4 = null;
        target.ivDefaultPic5 = null;
        target.ivDefaultPic6 = null;
        target.ivDefaultPic7 = null;
        target.ivDefaultPic8 = null;

        // Removing the listeners ends their hold on the activity through the captured target.
        defaultPic1View.setOnClickListener(null);
        defaultPic1View = null;
        defaultPic2View.setOnClickListener(null);
        defaultPic2View = null;
        defaultPic3View.setOnClickListener(null);
        defaultPic3View = null;
        defaultPic4View.setOnClickListener(null);
        defaultPic4View = null;
        defaultPic5View.setOnClickListener(null);
        defaultPic5View = null;
        defaultPic6View.setOnClickListener(null);
        defaultPic6View = null;
        defaultPic7View.setOnClickListener(null);
        defaultPic7View = null;
        defaultPic8View.setOnClickListener(null);
        defaultPic8View = null;
        ensureBtnView.setOnClickListener(null);
        ensureBtnView = null;
    }
}
