/*
 * Shows the signed-in user's own profile as a column of rows and lets the user change most of
 * them. Each edit sends a one-entry key/value map through BAIMManager.sendCustomMessage for the
 * current user id and updates the row text locally. onCreate loads the user from BADataHelper,
 * registers a broadcast receiver, binds every row through refreshViews and then builds the
 * birthday selector; the receiver reloads the user and re-binds the rows when a profile broadcast
 * arrives. Changing the avatar runs as a chain of activity results: camera or gallery, then the
 * system crop screen, then decoding and upload. The department picker returns the chosen
 * organization and its list position.
 */
package com.bellelin.imm.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.ContactRowHolder;
import com.bellelin.imm.ui.widget.BATimeSelector;
import com.bellelin.imm.ui.widget.BottomMenuDialog;
import com.bellelin.imm.ui.widget.InputDialog;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.PermissionUtil;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自己的详细信息层
 */
public class BASelfDetailActivity extends BABaseActivity implements View.OnClickListener {
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; each avatar
     * step and the department picker has its own code, so the four values must stay distinct.
     */
    public static final int ACTION_TAKE_PHOTO = 0x01;
    public static final int ACTION_SELECT_IMAGE = 0x02;
    public static final int ACTION_GET_PHOTO_CLIPPING = 0x03;
    public static final int ACTION_SELECT_DEPARTMENT = 0x04;

    /**
     * Current user's record, loaded in onCreate and reloaded on each profile broadcast; when it is
     * null the bind methods leave the row texts unset.
     */
    private BAUser user;
    private ImageView photoView;
    private TextView sexView;
    private TextView birthView;
    private TextView jobView;
    private TextView mobileView;
    private TextView telView;
    private TextView emailView;
    private TextView roomNoView;
    /**
     * Where the crop screen is told to write its output; set by startPhotoZoom and read back when
     * the crop result arrives.
     */
    private Uri photoUri;
    /**
     * Absolute path of the file the camera was told to write into; set only once the camera has
     * been launched, and cleared when its result is handled.
     */
    private String cameraImagePath;
    private BATimeSelector birthSelector;
    /**
     * The activity itself, kept so anonymous callbacks and dialogs can use it as their Context.
     */
    private Context context;

    /**
     * Kept as a field because onActivityResult and onClick read and replace its info text after
     * bindDeptItem has run.
     */
    private ContactRowHolder deptItem;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sub-activity changes nothing; data is only read after this check.
        if (resultCode != RESULT_OK) return;
        if (requestCode == ACTION_SELECT_IMAGE) {
            // Gallery result: the returned content URI is resolved to a file path so that the file
            // can be handed to the crop screen.
            String srcPath = FileUtils.getPathFromUri(this, data.getData());
            if (FileUtils.isValidPath(srcPath)) {
                // A plain file URI is tried first; if starting the crop with it throws (for
                // instance where newer Android refuses to expose file URIs to other apps), the
                // shared-file URI from AppUtils is used for the same path.
                try {
                    startPhotoZoom(Uri.fromFile(new File(srcPath)));
                } catch (Exception e) {
                    startPhotoZoom(AppUtils.getUriForFile(context, new File(srcPath)));
                }
            }
        } else if (requestCode == ACTION_TAKE_PHOTO) {
            if (FileUtils.isValidPath(cameraImagePath)) {
                // The path is copied and the field cleared before cropping, so the field only ever
                // holds a capture still waiting for its result.
                String path = cameraImagePath;
                cameraImagePath = null;
                try {
                    startPhotoZoom(Uri.fromFile(new File(path)));
                } catch (Exception e) {
                    startPhotoZoom(AppUtils.getUriForFile(context, new File(path)));
                }
            }
        } else if (requestCode == ACTION_GET_PHOTO_CLIPPING) {
            // Crop result: the image is decoded from photoUri, where startPhotoZoom told the crop
            // screen to write, not from the returned data; try-with-resources closes the stream,
            // and a read failure is only logged, with no upload.
            try (InputStream in = getContentResolver().openInputStream(photoUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                uploadPhoto(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ACTION_SELECT_DEPARTMENT) {
            // Department result: the picker returns the chosen organization under "org" and its
            // list position under "index"; the position is kept so the next opening preselects it,
            // and the organization's ID is sent under "DEPTID".
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                BAOrganize dept = (BAOrganize) bundle.getParcelable("org");
                selectedDeptIndex = bundle.getInt("index");
                deptItem.info.setText(dept.getName());

                Map<String, String> fields = new HashMap<>(1);
                fields.put("DEPTID" , dept.getID());
                BAIMManager.getInstance().sendCustomMessage(ImConfig.getInstance().getUserId() , fields);
            }
        }
    }

    /**
     * Order matters here: user and context must be set, and the receiver registered, before
     * refreshViews binds the rows that read them. birthSelector is created afterwards, which is
     * enough because a row click can only arrive after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_self_infos);

        initTitleBar(findViewById(R.id.view_user_infos_title));
        titleName.setText(R.string.im_self_detail_infos);
        user = BADataHelper.getUserById(this, ImConfig.getInstance().getUserId());
        context = this;
        registerUserInfoReceiver();

        refreshViews();

        //时间选择器
        birthSelector = new BATimeSelector(this, BATimeSelector.FORMAT.DATE, new BATimeSelector.OnDateSelectListener() {
            // The selector built here allows dates from 1900-01-01 00:00 up to the moment of
            // creation. A picked date is shown as text and sent under "BIRTHDAY" as the
            // millisecond value DateUtil parses from it with the DATE pattern.
            @Override
            public void onDateSelected(String dateString) {
                birthView.setText(dateString);
                Map<String, String> fields = new HashMap<>(1);
                fields.put("BIRTHDAY", String.valueOf(DateUtil.parseUtcMillis(dateString, BATimeSelector.FORMAT.DATE.pattern)));
                BAIMManager.getInstance().sendCustomMessage(ImConfig.getInstance().getUserId() , fields);
            }
        }, BATimeSelector.parseDate("1900-01-01 00:00", BATimeSelector.FORMAT.DATE_TIME.pattern), new Date());
        // The birthday is kept in milliseconds, as it is sent above; bindBirthItem shows it the same way.
        if (user != null) {
            // Opens the selector on the stored birthday; skipped when no user record was found.
            birthSelector.setSelectedDate(DateUtil.formatMillis(user.getBirthday(), "yyyy-MM-dd"));
        }
    }

    /**
     * 调用系统裁剪界面
     */
    public void startPhotoZoom(Uri uri) {
        // A null URI ends the avatar flow without opening the crop screen.
        if (uri == null) {
            return;
        }
        // Every crop writes to the same small.jpg at the root of external storage, so each crop
        // overwrites the last; onActivityResult reads it back through photoUri.
        photoUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {                              //临时读写权限
            // On API 24 and later the crop app is granted read and write access to the source URI,
            // which a shared-file URI needs before another app can open it.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");// crop=true 是设置在开启的 intent 中设置显示的 view 可以剪裁
        intent.putExtra("aspectX", 1);// aspectX aspectY 是宽高的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);// outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputY", 160);
        // The crop screen is also asked to return the bitmap in its result, but the
        // ACTION_GET_PHOTO_CLIPPING branch reads the file at photoUri instead.
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, ACTION_GET_PHOTO_CLIPPING);
    }

    /**
     * Two-item bottom menu built from im_sex_array; the tapped position is passed to applySex.
     */
    private void showSexDialog() {
        final String[] sexItems = getResources().getStringArray(R.array.im_sex_array);
        new BottomMenuDialog(context)
                .addItem(sexItems[0], R.color.colorPopupItemEnable)
                .addItem(sexItems[1], R.color.colorPopupItemEnable)
                .setOnItemClickListener(item -> applySex(sexItems, item))
                .show();
    }

    /**
     * Maps the menu position to the code sent under "SEX": position 0 sends "1" and position 1
     * sends "2". bindSexItem reads it back the other way, showing item 1 for "2" and item 0 for
     * any other non-empty value. Any other position does nothing.
     */
    private void applySex(String[] sexItems, int item) {
        switch (item) {
            case 0: {
                sexView.setText(sexItems[0]);
                Map<String, String> fields = new HashMap<>(1);
                fields.put("SEX", "1");
                BAIMManager.getInstance().sendCustomMessage(ImConfig.getInstance().getUserId() , fields);
                break;
            }
            case 1: {
                sexView.setText(sexItems[1]);
                Map<String, String> fields = new HashMap<>(1);
                fields.put("SEX", "2");
                BAIMManager.getInstance().sendCustomMessage(ImConfig.getInstance().getUserId() , fields);
                break;
            }
        }
    }

    /**
     * The two permissions are asked one after the other: storage first (request code 1002), and
     * only once it is granted, camera (1000). The take-photo / pick-image menu is shown only after
     * both callbacks report a grant.
     */
    private void showPhotoPicker() {
        //判断权限
        PermissionUtil.requestPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.im_read_file), 1002, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionUtil.requestPermission((Activity) context, Manifest.permission.CAMERA, getString(R.string.im_text_take_photo), 1000,
                        new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                showActionPicker();
                            }
                        });
            }

            private void showActionPicker() {
                new BottomMenuDialog(context)
                        .addItem(getString(R.string.im_text_take_photo), R.color.colorPopupItemEnable)
                        .addItem(getString(R.string.im_text_select_image), R.color.colorPopupItemEnable)
                        .setOnItemClickListener(this::onPhotoSourceSelected)
                        .show();
            }

            // Position 0 starts the camera, telling it to write into a new file from
            // AppUtils.createImageFile through its shared-file URI; position 1 opens the system
            // gallery picker.
            private void onPhotoSourceSelected(int item) {
                switch (item) {
                    case 0: {
                        try {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = AppUtils.createImageFile();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getUriForFile(context, file));
                            startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);
                            // Recorded only after the camera has been launched; if creating the
                            // file throws, nothing is launched and the previous path stays in
                            // place.
                            cameraImagePath = file.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, ACTION_SELECT_IMAGE);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Handles the two profile broadcasts the same way: the cached user entry is evicted, the
     * record is fetched again and every row is re-bound. Other broadcasts are ignored.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The context used inside onReceive is the broadcast's own parameter, which shadows
            // the activity field of the same name.
            if ("com.bellelin.imm.fetchUserInfos".equals(intent.getAction()) || "com.bellelin.imm.onUserInfosChanged".equals(intent.getAction())) {
                BADataHelper.evictUser(ImConfig.getInstance().getUserId());
                user = BADataHelper.getUserById(context, ImConfig.getInstance().getUserId());
                refreshViews();
            }
        }
    };
    /**
     * Set on registration so that registerUserInfoReceiver does nothing on a second call.
     */
    private boolean receiverRegistered = false;

    /**
     * 注册用户信息广播
     */
    private void registerUserInfoReceiver() {
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.fetchUserInfos");
        filter.addAction("com.bellelin.imm.onUserInfosChanged");
        // Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
        // whole life of the activity.
        registerReceiver(userInfoReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * 取消注册用户信息广播
     */
    private void unregisterUserInfoReceiver() {
        if (!receiverRegistered) return;
        unregisterReceiver(userInfoReceiver);
    }

    /**
     * Re-binds every row from the current user; runs in onCreate and after each broadcast. Each
     * bind builds a new holder over the same views and sets its click listener again, which
     * replaces the old listener rather than adding a second one.
     */
    private void refreshViews() {
        bindPhotoItem();
        bindNameItem();
        bindSexItem();
        bindBirthItem();
        bindQrcodeItem();
        bindDeptItem();
        bindJobItem();
        bindMobileItem();
        bindTelItem();
        bindEmailItem();
        // Room number and job number never show together: with no user, or an empty job number,
        // the room number row is bound and the job number row hidden; otherwise the reverse.
        if (user == null || TextUtils.isEmpty(user.getJobNumber())) {
            bindRoomNoItem();
            findViewById(R.id.view_user_job_num).setVisibility(View.GONE);
        } else {
            bindJobNumItem();
            findViewById(R.id.view_user_room_no).setVisibility(View.GONE);
        }
    }

    /**
     * Position of the current department in the user's organization list; sent to the picker as
     * its preselection and updated from the picker's result or by matching the row text in
     * onClick.
     */
    private int selectedDeptIndex = 0;
    /**
     * 邮箱
     */
    private void bindEmailItem() {
        ContactRowHolder rowEmail = new ContactRowHolder(findViewById(R.id.view_user_email_item));
        emailView = rowEmail.info;
        rowEmail.name.setText(R.string.im_text_email);
        if (user != null) {
            emailView.setText(user.getEmail());
        }
        // The row becomes editable, with its icon shown and clicks handled, only when bit 0x01 of
        // ImConfig's getUserInfoEditAce value is set. The same bit gates the room number, office
        // phone and mobile rows; the job row checks 0x02 instead.
        if ((ImConfig.getInstance().getUserInfoEditAce() & 0x01) != 0) {
            rowEmail.icon.setVisibility(View.VISIBLE);
            rowEmail.itemView.setOnClickListener(this);
        }
    }

    private void bindRoomNoItem() {
        ContactRowHolder rowRoomNo = new ContactRowHolder(findViewById(R.id.view_user_room_no));
        roomNoView = rowRoomNo.info;
        rowRoomNo.name.setText(R.string.im_text_room_no);
        if (user != null) {
            roomNoView.setText(user.getRoomNumber());
        }
        if ((ImConfig.getInstance().getUserInfoEditAce() & 0x01) != 0) {
            rowRoomNo.icon.setVisibility(View.VISIBLE);
            rowRoomNo.itemView.setOnClickListener(this);
        }
    }

    /**
     * Read-only row: it gets no click listener, so the job number cannot be edited here.
     */
    private void bindJobNumItem() {
        ContactRowHolder jobNum = new ContactRowHolder(findViewById(R.id.view_user_job_num));
        jobNum.name.setText(R.string.im_text_job_num);
        if (user != null) {
            jobNum.info.setText(user.getJobNumber());
        }
    }

    /**
     * 电话
     */
    private void bindTelItem() {
        ContactRowHolder rowTel = new ContactRowHolder(findViewById(R.id.view_user_tel_item));
        telView = rowTel.info;
        rowTel.name.setText(R.string.im_text_tel);
        if (user != null) {
            telView.setText(user.getOfficePhone());
        }
        if ((ImConfig.getInstance().getUserInfoEditAce() & 0x01) != 0) {
            rowTel.icon.setVisibility(View.VISIBLE);
            rowTel.itemView.setOnClickListener(this);
        }
    }

    /**
     * 移动电话
     */
    private void bindMobileItem() {
        ContactRowHolder rowMobile = new ContactRowHolder(findViewById(R.id.view_user_mobile_item));
        mobileView = rowMobile.info;
        rowMobile.name.setText(R.string.im_text_mobile);
        if (user != null) {
            mobileView.setText(user.getMobile());
        }
        if ((ImConfig.getInstance().getUserInfoEditAce() & 0x01) != 0) {
            rowMobile.icon.setVisibility(View.VISIBLE);
            rowMobile.itemView.setOnClickListener(this);
        }
    }

    /**
     * 职称
     */
    private void bindJobItem() {
        ContactRowHolder rowJob = new ContactRowHolder(findViewById(R.id.view_user_job_item));
        jobView = rowJob.info;
        rowJob.name.setText(R.string.im_text_job);
        if (user != null) {
            jobView.setText(user.getJob());
        }
        if ((ImConfig.getInstance().getUserInfoEditAce() & 0x02) != 0) {
            rowJob.icon.setVisibility(View.VISIBLE);
            rowJob.itemView.setOnClickListener(this);
        }
    }

    /**
     * 部门
     */
    private void bindDeptItem() {
        deptItem = new ContactRowHolder(findViewById(R.id.view_user_dept_item));
        deptItem.name.setText(R.string.im_text_dept);
        if (user != null) {
            // With no department ID on the user, the name of the first organization the user
            // belongs to is shown, and nothing is shown when the list is null or empty; otherwise
            // the organization is looked up by ID and its name shown if one is found.
            if (user.getDepartment() == null || user.getDepartment().equals("")) {
                List<BAOrganize> organizes = BADataHelper.getOrganizesByUserId(this , user.getID());
                if (null != organizes && organizes.size() != 0)
                    deptItem.info.setText(organizes.get(0).getName());
            } else {
                if (null != BADataHelper.getOrganizeById(this, user.getDepartment()))
                    deptItem.info.setText(BADataHelper.getOrganizeById(this, user.getDepartment()).getName());
            }
        }
        // Unlike the contact rows, the department row is clickable whatever the edit setting
        // holds.
        deptItem.icon.setVisibility(View.VISIBLE);
        deptItem.itemView.setOnClickListener(this);
    }

    /**
     * 生日
     */
    private void bindBirthItem() {
        ContactRowHolder rowBirth = new ContactRowHolder(findViewById(R.id.view_user_birth_item));
        //设置文字
        rowBirth.name.setText(R.string.im_text_birth);
        birthView = rowBirth.info;
        if (user != null) {
            // Milliseconds, as in onCreate, so the row and the selector show the same date.
            birthView.setText(DateUtil.formatMillis(user.getBirthday(), "yyyy-MM-dd"));
        }
        //图标可见
        rowBirth.icon.setVisibility(View.VISIBLE);
        // Clickable whatever the edit setting holds; a click opens birthSelector.
        rowBirth.itemView.setOnClickListener(this);
    }

    /**
     * 二维码
     */
    private void bindQrcodeItem() {
        // The QR row is always shown and always clickable; onClick opens BAQRCodeActivity with the
        // user record as an extra.
        LinearLayout ll_qrcode = findViewById(R.id.ll_qrcode);
        ll_qrcode.setVisibility(View.VISIBLE);
        TextView qrcode_name = findViewById(R.id.qrcode_name);
        ImageView qrcode_icon = findViewById(R.id.qrcode_icon);
        qrcode_name.setText(R.string.im_text_scan_code);
        qrcode_icon.setBackgroundResource(R.drawable.im_icon_qrcode);
        findViewById(R.id.ll_qrcode).setOnClickListener(this);
    }

    /**
     * 性别
     */
    private void bindSexItem() {
        ContactRowHolder rowSex = new ContactRowHolder(findViewById(R.id.view_user_sex_item));
        sexView = rowSex.info;
        rowSex.name.setText(R.string.im_text_sex);
        if (user != null) {
            String[] sexItems = getResources().getStringArray(R.array.im_sex_array);
            String userSex = user.getSex();
            if (!TextUtils.isEmpty(userSex)) {
                // An empty or null sex value leaves the row text as it was.
                sexView.setText(userSex.equals("2") ? sexItems[1] : sexItems[0]);
            }
        }
        rowSex.icon.setVisibility(View.VISIBLE);
        rowSex.itemView.setOnClickListener(this);
    }

    /**
     * 名称
     */
    private void bindNameItem() {
        ContactRowHolder rowName = new ContactRowHolder(findViewById(R.id.view_user_name_item));
        rowName.name.setText(R.string.im_text_name);
        if (user != null) {
            rowName.info.setText(user.getName());
        }
        // The icon is hidden, and onClick has no case for this row's id, so tapping the name does
        // nothing.
        rowName.icon.setVisibility(View.INVISIBLE);
        rowName.itemView.setOnClickListener(this);
    }

    /**
     * 头像
     */
    private void bindPhotoItem() {
        // This local photoView, the whole avatar row, shadows the field; the field is given the
        // avatar ImageView that uploadPhoto later refreshes.
        View photoView = findViewById(R.id.ll_self_photo);
        TextView name = photoView.findViewById(R.id.tv_item_name);
        this.photoView = photoView.findViewById(R.id.iv_user_photo_item);
        name.setText(R.string.im_text_picture);
        AvatarLoader.getInstance().displayAvatar(this, user, this.photoView);
        ImageView icon = photoView.findViewById(R.id.iv_item_icon);
        icon.setVisibility(View.VISIBLE);
        photoView.setOnClickListener(this);
    }

    /**
     * These lifecycle and navigation overrides only forward to the superclass and add no
     * behaviour.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the profile broadcasts from reaching an activity that is being destroyed.
        unregisterUserInfoReceiver();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_qrcode:
                Intent intent = new Intent(this, BAQRCodeActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                break;

            case R.id.view_user_mobile_item:
                String hintMobile = getString(R.string.im_enter_your_something) + getString(R.string.im_text_mobile);
                // Digits only and at most 11 characters; saveMobile still checks the format before
                // anything is sent.
                new InputDialog(this, true, true, true)
                        .setTitle(getString(R.string.im_text_mobile))
                        .setInputMode(InputType.TYPE_CLASS_NUMBER)
                        .setDefaultText(user.getMobile())
                        .setMaxLength(11)
                        .setHint(hintMobile)
                        .setOnConfirmListener(this::saveMobile)
                        .show();
                break;
            case R.id.view_user_tel_item:
                String hintTel = getString(R.string.im_enter_your_something) + getString(R.string.im_text_tel);
                new InputDialog(this, true, true, true)
                        .setTitle(getString(R.string.im_text_tel))
                        .setInputMode(InputType.TYPE_CLASS_PHONE)
                        .setDefaultText(user.getOfficePhone())
                        .setMaxLength(11)
                        .setHint(hintTel)
                        .setOnConfirmListener(this::saveTel)
                        .show();
                break;
            case R.id.view_user_email_item:
                String hintEmail = getString(R.string.im_enter_your_something) + getString(R.string.im_text_email);
                new InputDialog(this, true, true, true)
                        .setTitle(getString(R.string.im_text_email))
                        .setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        .setDefaultText(user.getEmail())
                        .setHint(hintEmail)
                        .setOnConfirmListener(this::saveEmail)
                        .show();
                break;
            case R.id.view_user_sex_item:
                showSexDialog();
                break;
            case R.id.view_user_dept_item:
                Intent deptIntent = new Intent(this, BADepartmentSelectActivity.class);
                // The user's organizations are listed again and the row text is matched against
                // their names to set selectedDeptIndex. If two names match, the last one wins; if
                // none matches, the previous index is kept. The list and index are then handed to
                // the picker.
                ArrayList<BAOrganize> orgs = (ArrayList<BAOrganize>) BADataHelper.getOrganizesByUserId(this , user.getID());
                String deptStr = deptItem.info.getText().toString();
                for (int i = 0; i < orgs.size(); i++) {
                    if (deptStr.equals(orgs.get(i).getName())) {
                        selectedDeptIndex = i;
                    }
                }
                deptIntent.putParcelableArrayListExtra("orgs", orgs);
                deptIntent.putExtra("index", selectedDeptIndex);
                startActivityForResult(deptIntent, ACTION_SELECT_DEPARTMENT);
                break;
            case R.id.view_user_birth_item:
                birthSelector.show();
                break;
            case R.id.view_user_job_item:
                String hintJob = getString(R.string.im_enter_your_something) + getString(R.string.im_text_job);
                new InputDialog(this, true, true, true)
                        .setTitle(getString(R.string.im_text_job))
                        .setInputMode(InputType.TYPE_CLASS_TEXT)
                        .setDefaultText(user.getJob())
                        .setHint(hintJob)
                        .setOnConfirmListener(this::saveJob)
                        .show();
                break;
            case R.id.ll_self_photo:
                // Changing the avatar needs an online connection and bit 0x08 of the edit setting;
                // if either is missing, a toast is shown and no picker opens.
                if (!BAIMManager.getInstance().isOnline()) {
                    ToastUtils.showToastRes(R.string.im_user_not_login);
                    break;
                }

                if ((ImConfig.getInstance().getUserInfoEditAce() & 0x08) == 0) {
                    ToastUtils.showToastRes(R.string.im_forbid_modify_pic);
                } else {
                    showPhotoPicker();
                }

                break;
            case R.id.view_user_room_no:
                String hintRoomNo = getString(R.string.im_enter_your_something) + getString(R.string.im_text_room_no);
                new InputDialog(this, true, true, true)
                        .setTitle(getString(R.string.im_text_room_no))
                        .setInputMode(InputType.TYPE_CLASS_TEXT)
                        .setDefaultText(user.getRoomNumber())
                        .setHint(hintRoomNo)
                        .setOnConfirmListener(this::saveRoomNo)
                        .show();
                break;
        }
    }

    /**
     * 保存职称
     *
     * @param job 新的职称
     */
    private void saveJob(String job) {
        // Sent and shown with no validation; saveTel and saveRoomNo work the same way.
        saveUserField("JOB", job);
        jobView.setText(job);
    }

    /**
     * 保存移动电话
     *
     * @param mobile 新的移动电话
     */
    private void saveMobile(String mobile) {
        // An invalid number shows a toast and returns before anything is sent or shown; saveEmail
        // checks email addresses the same way.
        if (!AppUtils.isValidPhone(mobile)) {
            ToastUtils.showToastRes(R.string.im_text_error_phone);
            return;
        }
        saveUserField("MOBILE", mobile);
        mobileView.setText(mobile);
    }

    /**
     * 保存电话
     *
     * @param tel 新的电话
     */
    private void saveTel(String tel)  {
        saveUserField("OPHONE", tel);
        telView.setText(tel);
    }

    private void saveEmail(String email) {
        if (!AppUtils.isValidEmail(email)) {
            ToastUtils.showToastRes(R.string.im_text_error_email);
            return;
        }

        saveUserField("EMAIL", email);
        emailView.setText(email);
    }

    private void saveRoomNo(String roomNo) {
        saveUserField("ROOMNUM", roomNo);
        roomNoView.setText(roomNo);
    }

    /**
     * Shared by every text edit: wraps one key/value pair in a single-entry map and sends it for
     * the current user id. The callers update their rows right after, without waiting for any
     * reply.
     */
    private void saveUserField(String key, String value) {

        Map<String, String> field = new HashMap<>(1);
        field.put(key , value);
        BAIMManager.getInstance().sendCustomMessage(ImConfig.getInstance().getUserId() , field);
    }

    /**
     * 上传头像
     *
     * @param bitmap 作为头像的bitmap对象
     */
    private void uploadPhoto(Bitmap bitmap){
        // The bitmap is written to a temporary file and uploaded. On success the returned URL is
        // stored on the user record, saved through BADataHelper.updateUser, sent under "PIC" for
        // the user's ID and the avatar redrawn. A failure callback or any exception while saving
        // or starting the upload shows the same failure toast.
        try {
            AvatarLoader.uploadImage(AvatarLoader.saveBitmapToTempFile(bitmap), new AvatarLoader.UploadCallback() {
                @Override
                public void onSucceeded(String url) {
                    // With no user record there is nothing to store the URL on, so the uploaded
                    // picture is not applied.
                    if (user == null) return;
                    user.setPic(url);
                    BADataHelper.updateUser(BASelfDetailActivity.this, user);

                    Map<String, String> fields = new HashMap<>(1);
                    fields.put("PIC", url);
                    BAIMManager.getInstance().sendCustomMessage(user.getID() , fields);

                    AvatarLoader.getInstance().displayAvatar(BASelfDetailActivity.this, user, photoView);

                }

                @Override
                public void onFailed() {
                    ToastUtils.showToastRes(R.string.im_photo_upload_failed);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastRes(R.string.im_photo_upload_failed);
        }
    }
}
