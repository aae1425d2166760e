/*
 * Shows three rows for the user's own files: a chat with the user's own PC, the app's downloaded
 * files and message attachments. onCreate sets up the title and binds the rows, each with this
 * activity as its click listener, and onClick opens the matching screen.
 */
package com.bellelin.imm.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.SelfItemHolder;

/**
 * 自己的文件层
 */
public class BASelfFileActivity extends BABaseActivity implements View.OnClickListener {
    /**
     * The activity itself, used as the Context for the intents built in onClick.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_self_file);

        context = this;
        initTitleBar(findViewById(R.id.view_self_title));
        titleName.setText(R.string.im_self_item_files);
        initViews();
    }

    private void initViews() {
        bindToPcItem();
        bindFileItem();
        bindAttachItem();
    }

    private void bindToPcItem() {
        SelfItemHolder itemHolder = new SelfItemHolder(findViewById(R.id.self_to_pc));
        itemHolder.icon.setImageResource(R.drawable.im_popup_recent_my_pc);
        itemHolder.name.setText(R.string.im_text_to_pc);
        itemHolder.itemView.setOnClickListener(this);
    }

    private void bindAttachItem() {
        SelfItemHolder itemHolder = new SelfItemHolder(findViewById(R.id.self_to_attach));
        // Only the PC row has an icon; this row and the file row hide theirs.
        itemHolder.icon.setVisibility(View.GONE);
        itemHolder.name.setText(R.string.im_text_msg_file);
        itemHolder.itemView.setOnClickListener(this);
    }

    private void bindFileItem() {
        SelfItemHolder itemHolder = new SelfItemHolder(findViewById(R.id.self_to_file));
        itemHolder.icon.setVisibility(View.GONE);
        itemHolder.name.setText(R.string.im_text_app_file);
        itemHolder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.self_to_file: {
                Intent intent = new Intent(context, BADownloadFilesActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.self_to_attach: {
                Intent intent = new Intent(context, BAAttachSelfActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.self_to_pc: {
                // Opens a person chat whose contact is the current user, identified by their own
                // id and SSID. FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                // chat instance in the task instead of stacking a new one on top.
                Intent intent = new Intent(context, BAChatToPersonActivity.class);
                intent.putExtra("contactID", ImConfig.getInstance().getUserId());
                intent.putExtra("contactSSID", ImConfig.getInstance().getSsid());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
        }
    }
}
