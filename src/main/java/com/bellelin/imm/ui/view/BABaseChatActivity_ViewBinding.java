/*
 * Binds the chat screen's views into fields of BABaseChatActivity, using the ButterKnife Unbinder
 * pattern. The constructor looks up each id in the given root view and assigns the result to the
 * matching field, cast to the declared type. unbind later nulls all of those fields, so the
 * activity no longer holds its views. The binder keeps the target only between these two calls,
 * and unbind works only once.
 */
package com.bellelin.imm.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BAEditText;
import com.bellelin.imm.ui.widget.BARecordButton;
import com.bellelin.imm.ui.widget.BannerIndicator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class BABaseChatActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private BABaseChatActivity target;

    /**
     * source is the root view searched for every id below, and each of those ids is required.
     */
    public BABaseChatActivity_ViewBinding(BABaseChatActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is absent or the
        // view has another type. A layout change that drops or retypes any of these ids therefore
        // makes construction of this binder fail.
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefresh, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
        target.llChatErrorTip = Utils.findRequiredViewAsType(source, R.id.ll_chat_error_tip, "field 'llChatErrorTip'", LinearLayout.class);
        target.chatRecyclerView = Utils.findRequiredViewAsType(source, R.id.chat_recyclerView, "field 'chatRecyclerView'", RecyclerView.class);
        target.rlChatFea = Utils.findRequiredViewAsType(source, R.id.rl_chat_features, "field 'rlChatFea'", RelativeLayout.class);
        target.ivInputFunBtn = Utils.findRequiredViewAsType(source, R.id.iv_input_fun_btn, "field 'ivInputFunBtn'", ImageView.class);
        target.rbPressToRecord = Utils.findRequiredViewAsType(source, R.id.rb_press_to_record, "field 'rbPressToRecord'", BARecordButton.class);
        target.etChatInput = Utils.findRequiredViewAsType(source, R.id.et_chat_input, "field 'etChatInput'", BAEditText.class);
        target.llMsgOriginal = Utils.findRequiredViewAsType(source, R.id.ll_msg_original, "field 'llMsgOriginal'", LinearLayout.class);
        target.tvMsgOriginal = Utils.findRequiredViewAsType(source, R.id.tv_msg_origin, "field 'tvMsgOriginal'", TextView.class);
        target.ivSmileyBtn = Utils.findRequiredViewAsType(source, R.id.iv_smiley_btn, "field 'ivSmileyBtn'", ImageView.class);
        target.viChatFunBtn = Utils.findRequiredViewAsType(source, R.id.vi_chat_fun_btn, "field 'viChatFunBtn'", ImageView.class);
        target.tvDeleteMsg = Utils.findRequiredViewAsType(source, R.id.btn_chat_delete, "field 'tvDeleteMsg'", TextView.class);
        target.tv_chatMergeForwarding = Utils.findRequiredViewAsType(source, R.id.btn_chat_mergeForwarding, "field 'tv_chatMergeForwarding'", TextView.class);
        target.rlMore = Utils.findRequiredViewAsType(source, R.id.rl_more, "field 'rlMore'", RelativeLayout.class);
        // Each field's declared type must accept the class passed here: LinearLayout for
        // rlChatBottom, and KPSwitchPanelLinearLayout for the panel on the next line.
        target.rlChatBottom = Utils.findRequiredViewAsType(source, R.id.rl_chat_bottom, "field 'rlChatBottom'", LinearLayout.class);
        target.llSmileyAndFunction = Utils.findRequiredViewAsType(source, R.id.ll_smiley_and_function, "field 'llSmileyAndFunction'", KPSwitchPanelLinearLayout.class);
        target.btnChatSend = Utils.findRequiredViewAsType(source, R.id.btn_chat_send, "field 'btnChatSend'", Button.class);
        target.rlChatInput = Utils.findRequiredViewAsType(source, R.id.rl_chat_input, "field 'rlChatInput'", RelativeLayout.class);
        target.llMassMsgReply = Utils.findRequiredViewAsType(source, R.id.ll_mass_msg_reply, "field 'llMassMsgReply'", LinearLayout.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.chat_list_layout, "field 'layout'", RelativeLayout.class);
        // Besides chatRecyclerView, two more RecyclerViews are bound, from the recyclerView and
        // callBanner ids; each field maps to exactly one id.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.newMessageComeView = Utils.findRequiredViewAsType(source, R.id.newMessageComeView, "field 'newMessageComeView'", ImageView.class);
        target.rvCallBanner = Utils.findRequiredViewAsType(source, R.id.callBanner, "field 'rvCallBanner'", RecyclerView.class);
        target.bannerIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'bannerIndicator'", BannerIndicator.class);
        target.ll_banner = Utils.findRequiredViewAsType(source, R.id.ll_banner, "field 'll_banner'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field cleared before any view is released. A
        // second unbind then hits the null check and throws, instead of running again.
        BABaseChatActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here, so a field added to one list must be
        // added to the other.
        target.smartRefreshLayout = null;
        target.llChatErrorTip = null;
        target.chatRecyclerView = null;
        target.rlChatFea = null;
        target.ivInputFunBtn = null;
        target.rbPressToRecord = null;
        target.etChatInput = null;
        target.llMsgOriginal = null;
        target.tvMsgOriginal = null;
        target.ivSmileyBtn = null;
        target.viChatFunBtn = null;
        target.tvDeleteMsg = null;
        target.tv_chatMergeForwarding = null;
        target.rlMore = null;
        target.rlChatBottom = null;
        target.llSmileyAndFunction = null;
        target.btnChatSend = null;
        target.rlChatInput = null;
        target.llMassMsgReply = null;
        target.layout = null;
        target.recyclerView = null;
        target.newMessageComeView = null;
        target.rvCallBanner = null;
        target.bannerIndicator = null;
        target.ll_banner = null;
    }
}
