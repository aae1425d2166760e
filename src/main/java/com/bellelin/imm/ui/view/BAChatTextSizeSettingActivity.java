/*
 * Lets the user pick one of three chat text sizes. onCreate checks the row for the size stored in
 * LoginDataManager. onClick hides all three checks, shows the tapped row's check, stores the
 * matching code and calls saveTextSize. Both methods use the same codes: 0 normal, 1 small, 2 big.
 */
package com.bellelin.imm.ui.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.imm.R;
import com.bellelin.imm.config.LoginDataManager;

public class BAChatTextSizeSettingActivity extends BABaseActivity {

    @BindView(R.id.iv_text_size_small)
    ImageView ivTextSizeSmall;
    @BindView(R.id.ll_text_size_small)
    LinearLayout llTextSizeSmall;
    @BindView(R.id.iv_text_size_normal)
    ImageView ivTextSizeNormal;
    @BindView(R.id.ll_text_size_normal)
    LinearLayout llTextSizeNormal;
    @BindView(R.id.iv_text_size_big)
    ImageView ivTextSizeBig;
    @BindView(R.id.ll_text_size_big)
    LinearLayout llTextSizeBig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_chat_text_size_setting);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_chat_text_size_setting_title));
        titleName.setText(R.string.im_text_text_size);
        // 字号：0 标准，1 小，2 大
        int textSize = LoginDataManager.getInstance().getTextSize();
        // Any stored value other than 1 or 2 falls to default, which checks the normal row.
        switch (textSize) {
            case 2:
                ivTextSizeBig.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivTextSizeSmall.setVisibility(View.VISIBLE);
                break;
            default:
                ivTextSizeNormal.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick({R.id.ll_text_size_big, R.id.ll_text_size_normal, R.id.ll_text_size_small})
    public void onClick(View v) {
        // Hiding all three first means that after a tap on any of the rows, only that row's check
        // is visible.
        ivTextSizeBig.setVisibility(View.GONE);
        ivTextSizeSmall.setVisibility(View.GONE);
        ivTextSizeNormal.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.ll_text_size_big:
                ivTextSizeBig.setVisibility(View.VISIBLE);
                // Each branch stores its code with setTextSize and then calls saveTextSize.
                // Example: tapping the big row stores 2, and onCreate later reads that back and
                // checks the big row.
                LoginDataManager.getInstance().setTextSize(2);
                LoginDataManager.getInstance().saveTextSize();
                break;
            case R.id.ll_text_size_small:
                ivTextSizeSmall.setVisibility(View.VISIBLE);
                LoginDataManager.getInstance().setTextSize(1);
                LoginDataManager.getInstance().saveTextSize();
                break;
            case R.id.ll_text_size_normal:
                ivTextSizeNormal.setVisibility(View.VISIBLE);
                LoginDataManager.getInstance().setTextSize(0);
                LoginDataManager.getInstance().saveTextSize();
                break;
            default:
                break;
        }
    }
}
