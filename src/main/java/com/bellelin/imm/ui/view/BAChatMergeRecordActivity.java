/*
 * Shows the messages of a merged-forward chat record. onCreate reads a BAMergeForwardingBean from
 * the intent; setupTitle then puts its title in the title bar and wires the back arrow, and
 * setupRecycler hands its data to a MergeForwardAdapter. The bean must be read before both setup
 * calls, since each one dereferences it.
 */
package com.bellelin.imm.ui.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellelin.basdk.data.BAMergeForwardingBean;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.adapter.MergeForwardAdapter;
import com.bellelin.imm.util.AppUtils;

public class BAChatMergeRecordActivity extends BABaseActivity {

    /**
     * Intent extra key under which callers pass the parcelable record; onCreate reads it with
     * getParcelableExtra.
     */
    public static String INTENT_MERGE_FORWARD = "mergeForward";

    @BindView(R.id.rv_chatRecord)
    RecyclerView rvChatRecord;
    @BindView(R.id.tv_title_name)
    TextView titleName;

    private BAMergeForwardingBean mergeForwarding;

    private MergeForwardAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_merge_record);
        ButterKnife.bind(this);
        initTitleBar(findViewById(R.id.view_chat_title));
        mergeForwarding = getIntent().getParcelableExtra(INTENT_MERGE_FORWARD);
        setupTitle();
        setupRecycler();
    }

    private void setupTitle() {
        titleName.setText(mergeForwarding.getTitle());
        titleBack.setVisibility(View.VISIBLE);
        // The left arrow is scaled through AppUtils before being set as the back button's left
        // drawable. Tapping the button behaves like the system back key.
        titleBack.setCompoundDrawables(AppUtils.getScaledDrawable(this, R.drawable.im_arrow_left), null, null, null);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupRecycler() {
        recordAdapter = new MergeForwardAdapter(R.layout.im_record_item_msg, this);
        rvChatRecord.setLayoutManager(new LinearLayoutManager(this));
        rvChatRecord.setAdapter(recordAdapter);
        recordAdapter.setData(mergeForwarding.getData());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.bind(this).unbind();
    }
}
