/*
 * Collects a group name and icon, then has the user pick members and asks the IM manager to create
 * the group, and finally opens the group's chat. The Next button validates the name and opens
 * BAContactOrgListActivity for a multi-user pick. The returned comma-separated ids, with the
 * current user placed first, go to createGroup, which first uploads a chosen icon when a web
 * server is configured. Completion is asynchronous: a broadcast carrying the new group's id saves
 * a recent entry and remembers the id, and a later group-info broadcast for that same id hides the
 * loading dialog and opens the chat. The icon state (useDefaultIcon, groupIconPath,
 * skipIconUpload) is shared by the picker result, the preview and the upload.
 */
package com.bellelin.imm.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.ResourceUtils;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 创建临时会话
 */

public class BACreateGroupActivity extends BABaseActivity {

    public static final int REQUEST_FOR_ADD_MEMBERS = 0x01; //添加成员
    public static final int REQUEST_FOR_SELECT_PIC = 0x02; //选择照片

    @BindView(R.id.iv_group_pic)
    ImageView ivGroupPic;
    @BindView(R.id.et_group_name_input)
    EditText etGroupNameInput;
    @BindView(R.id.btn_next_step)
    Button btnNextStep;

    /**
     * When useDefaultIcon is true, groupIconPath holds a drawable resource name resolved through
     * ResourceUtils; when it is false, groupIconPath is a file path.
     */
    private boolean useDefaultIcon; //true-本地图片; false -选择图片
    private Bitmap groupIconBitmap;
    private String groupIconPath;
    /**
     * Stays true until the picture picker returns a result. While it is true, createGroup sends no
     * image.
     */
    private boolean skipIconUpload; //跳过图片上传

    /**
     * Set from the create-success broadcast and used to recognize the matching group-info
     * broadcast.
     */
    private String createdGroupId; //创建好的讨论组Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_create_group);
        ButterKnife.bind(BACreateGroupActivity.this);
        initTitleBar(findViewById(R.id.view_create_group_title));
        titleName.setText(R.string.im_edit_group_info);
        // The screen starts with the default resource icon and no upload, so a user who never
        // picks a picture creates the group without an image.
        useDefaultIcon = true;
        skipIconUpload = true;
        groupIconPath = "im_recent_group_icon";
        loadGroupIcon();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.OnCreateGroupOK");
        filter.addAction("com.bellelin.imm.OnFetchGroupInfo");
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it. Older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(groupResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(groupResultReceiver, filter);
        }

        // Puts the cursor after any text already in the name field.
        etGroupNameInput.setSelection(etGroupNameInput.getText().length());
        etGroupNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and Enter are consumed so their default handling is skipped. The name is
                // submitted only through the Next button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_FOR_ADD_MEMBERS) { //添加成员
            // The loading dialog shown here stays up through the asynchronous creation. Only the
            // matching group-info broadcast or an upload failure hides it.
            getLoadingDialog().showLoading();
            String result = data.getStringExtra("selectResult");
            List<String> memberIds = new ArrayList<>();
            // Ids arrive as one comma-separated string. For example, "a,b" with current user "me"
            // becomes [me, a, b], while "me,a" stays as it is.
            memberIds.addAll(Arrays.asList(result.split(",")));
            String userId = ImConfig.getInstance().getUserId();
            if (!memberIds.contains(userId)) {
                memberIds.add(0, userId);
            }
            createGroup(memberIds);
        } else if (requestCode == REQUEST_FOR_SELECT_PIC) { //选择图片
            // Any picker result, resource or file, switches on the upload path. isRes tells which
            // kind of path came back.
            skipIconUpload = false;
            groupIconPath = data.getStringExtra("selectResult");
            useDefaultIcon = data.getBooleanExtra("isRes", false);
            loadGroupIcon();
        }
    }

    /**
     * 显示讨论组头像
     */
    private void loadGroupIcon() {
        if (useDefaultIcon) {
            groupIconBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtils.getResId(this, groupIconPath));
        } else {
            groupIconBitmap = BitmapFactory.decodeFile(groupIconPath);
        }
        // The decoded bitmap, from the resource or from the file, is shown cropped to a circle.
        ivGroupPic.setImageBitmap(AvatarLoader.toCircleBitmap(groupIconBitmap));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(groupResultReceiver);
    }

    /**
     * 结果监听者
     */
    private BroadcastReceiver groupResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bellelin.imm.OnCreateGroupOK".equals(action)) {
                // The new group is saved as a recent entry of type 2 stamped with the current
                // time, and OnCreateGroupOKRecent is then broadcast.
                createdGroupId = intent.getStringExtra("groupingID");
                BARecent recent = new BARecent();
                recent.setID(createdGroupId);
                recent.setDate(System.currentTimeMillis());
                recent.setType(2);
                BADataHelper.saveRecent(context, recent);
                Intent intentAction = new Intent("com.bellelin.imm.OnCreateGroupOKRecent");
                sendBroadcast(intentAction);
            } else if ("com.bellelin.imm.OnFetchGroupInfo".equals(action)) {
                String groupId = intent.getStringExtra("groupingID");
                // Info for other groups, an empty groupId, and an ID that arrives before
                // createdGroupId is set are ignored.
                if (TextUtils.isEmpty(groupId) || !groupId.equals(createdGroupId)) {
                    return;
                }

                // Only the group this screen created reaches this point. Its chat is opened with
                // CLEAR_TOP and this screen finishes.
                getLoadingDialog().hideLoading();
                Intent chatIntent = new Intent(BACreateGroupActivity.this, BAChatToGroupActivity.class);
                chatIntent.putExtra("contactID", groupId);
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(chatIntent);
                BACreateGroupActivity.this.finish();
            }
        }
    };

    @OnClick({R.id.iv_group_pic, R.id.btn_next_step})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_group_pic: //选择头像
                Intent intent = new Intent(BACreateGroupActivity.this, BASelectPicActivity.class);
                // The current icon kind and path go to the picker and come back, possibly changed,
                // under the same two extra keys.
                intent.putExtra("isRes", useDefaultIcon);
                intent.putExtra("selectResult", groupIconPath);
                startActivityForResult(intent, REQUEST_FOR_SELECT_PIC);
                break;
            case R.id.btn_next_step: //下一步 选择人员创建讨论组
                String groupName = etGroupNameInput.getText().toString().trim();
                // The trimmed name must be 1 to 20 characters long. The invalid-character check
                // below runs on the untrimmed text.
                if (TextUtils.isEmpty(groupName) || groupName.length() > 20) {
                    ToastUtils.showToastRes(R.string.im_group_name_length_limited);
                    return;
                }

                if (AppUtils.hasInvalidXmlChar(etGroupNameInput.getText().toString())) {
                    ToastUtils.showToastRes(R.string.im_emoticons_not_supported_name);
                    return;
                }

                Intent addIntent = new Intent(BACreateGroupActivity.this, BAContactOrgListActivity.class);
                // 2 is the value that BAContactOrgListActivity defines as SELECT_MODE_MULTI_USER.
                addIntent.putExtra("selectMode", 2);
                startActivityForResult(addIntent, REQUEST_FOR_ADD_MEMBERS);
                break;
            default:
                break;
        }
    }

    private void createGroup(final List<String> memberIds) {
        if (skipIconUpload) {
            BAIMManager.getInstance().createGroup(memberIds, etGroupNameInput.getText().toString(), "", "");
            return;
        }
        try {
            // A chosen resource icon has no file, so its decoded bitmap is written to a temp file
            // to get a path that can be uploaded. If that throws, the exception is printed and
            // groupIconPath keeps its previous value.
            if (useDefaultIcon) {
                groupIconPath = AvatarLoader.saveBitmapToTempFile(groupIconBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //不需要上传头像
        if (TextUtils.isEmpty(ImConfig.getInstance().getWebServer())) {
            // Without a configured web server there is nowhere to upload to, so the group is
            // created with an empty image id.
            BAIMManager.getInstance().createGroup(memberIds, etGroupNameInput.getText().toString(), "", "");
        } else {
            //上传头像
            AvatarLoader.uploadImage(groupIconPath, new AvatarLoader.UploadCallback() {
                @Override
                public void onSucceeded(String imageId) {
                    // The uploaded image's id becomes the group's image. The group name is read
                    // from the input again when the callback runs.
                    BAIMManager.getInstance().createGroup(memberIds, etGroupNameInput.getText().toString(), "", imageId);
                }

                @Override
                public void onFailed() {
                    // On upload failure no group is created. The dialog is hidden so the user can
                    // press Next again.
                    getLoadingDialog().hideLoading();
                    ToastUtils.showToastRes(R.string.im_photo_upload_failed);
                }
            });
        }
    }
}
