/*
 * Checks and requests Android runtime permissions for camera, microphone, storage and call-phone,
 * and shows explanation dialogs through MtgUIDialogMgr before or instead of the system request.
 * checkSelfPermissions2 stores the requested set, the granted subset and a listener in this
 * singleton. It then shows either a request dialog, whose button calls requestPermissions2, or a
 * "remember not notice" dialog. The activity must forward its result to onPermissionResult2, which
 * merges newly granted permissions into the stored list and calls the listener once every
 * requested permission is held. On ROMs flagged by MtgFWRomUtils, camera and record-audio checks
 * open the hardware instead of relying on checkSelfPermission alone.
 */
package tb.mtguiengine.mtgui.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.floatWindow.floatutils.MtgFWRomUtils;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;

/**
 * Used as one process-wide instance, so the lists and listener filled by checkSelfPermissions2 are
 * shared by all callers, and a later check replaces an earlier check's state.
 */
public class MtgPermissionUtil {
    // 请求动态权限的requestCode
    public static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * Codes the audio, camera and storage dialogs can pass to requestPermissions2;
     * onPermissionResult2 returns early for any code except PERMISSION_REQUEST_CODE, so results
     * for these codes must be handled by the caller.
     */
    public static final int PERMISSION_REQUEST_AUDIO = 102;
    public static final int PERMISSION_REQUEST_VIDEO = 103;
    public static final int PERMISSION_REQUEST_VIDEO_ALL = 104;

    private static final int REQUEST_PERMISSION_SETTING = 201;


    // 权限检查重复时间等待
    private static final long CHECK_REPEAT_TIME = 200;

    private AlertDialog permissionDialog;

    /**
     * 当前需要申请权限的全部权限列表
     */
    private String[] mAllNeedGrantedPermissions;
    /**
     * 已经获取授权的权限列表
     */
    private List<String> mAlreadyGrantedPermissions;
    /**
     * 回调在权限列表全部授权之后
     */
    private MtgPermissionUtil.MtgPermissionListener mListener;

    /**
     * Created lazily by getInstance; the constructor is private.
     */
    private static MtgPermissionUtil mInstance;

    /**
     * Set true when the remember-not-notice dialog is shown and false only when its acknowledge
     * button is clicked; callers can read it to tell whether that dialog is open.
     */
    public boolean isPermissionNotNoticeDlgShowing = false;


    private MtgPermissionUtil() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MtgPermissionUtil getInstance() {
        if (mInstance == null) {
            synchronized (MtgPermissionUtil.class) {
                if (mInstance == null) {
                    mInstance = new MtgPermissionUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 权限检测
     *
     * @return true: 已授权; false: 未授权;
     */
    public boolean checkIsPermissionGratned(Context context, String permissionName) {
        // Before Android 6.0 permissions are granted at install time, so the package manager's
        // record is checked instead of a runtime grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // On flagged ROMs, camera and record-audio are checked by opening the hardware; any
            // other permission still falls through to checkSelfPermission below.
            if(MtgFWRomUtils.checkIsLowVerOppoRom() || MtgFWRomUtils.checkIsLowVerVivoRom()){
                if(Manifest.permission.CAMERA.equals(permissionName)){
                    return checkOppoVivoCameraPermissions();
                }else if(Manifest.permission.RECORD_AUDIO.equals(permissionName)){
                    return checkOppoVivoAudioPermission(context);
                }
            }

            int result = ContextCompat.checkSelfPermission(context, permissionName);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            PackageManager pm = context.getPackageManager();
            try {
                // If the lookup throws, the stack trace is printed and the method ends with false.
                if (pm.checkPermission(permissionName, context.getApplicationContext().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * On the ROM version checkIsVerOppoRom5_6 flags, the standard check is used; otherwise a 44100
     * Hz stereo 16-bit recording is started, and a recording that really starts counts as granted.
     */
    public boolean checkOppoVivoAudioPermission(Context context) {
        if(MtgFWRomUtils.checkIsVerOppoRom5_6()){
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            return result == PackageManager.PERMISSION_GRANTED;
        }

        int bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);//audioformat_pcm表示音频采样精度，audioformat_channel_in_stereo表示音频通道

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        // 3 is AudioRecord.RECORDSTATE_RECORDING; any other state means the microphone did not
        // start, which is reported as not granted.
        if (audioRecord.getRecordingState() != 3) {
            return false;
        } else {
            // The recorder is stopped and released before returning, so the microphone is free for
            // later use.
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }

    /**
     * On the version checkIsVerOppoRom5_6 flags, a successful Camera.open is enough. On the other
     * flagged ROMs, the private mHasPermission field of the opened camera decides. Every other ROM
     * returns true without probing.
     */
    public boolean checkOppoVivoCameraPermissions(){
        Camera camera = null;
        try {
            if(MtgFWRomUtils.checkIsVerOppoRom5_6()){
                camera = Camera.open();
                if (camera != null) {
                    camera.release();
                }
                return true;
            }else if(MtgFWRomUtils.checkIsLowVerOppoRom() || MtgFWRomUtils.checkIsVivoRom()){
                camera = Camera.open();

                // Reflection on a private framework field: if the field does not exist,
                // getDeclaredField throws and the catch below returns false.
                Field mPermission = camera.getClass().getDeclaredField("mHasPermission");

                mPermission.setAccessible(true);

                boolean hasPermission = (boolean) mPermission.get(camera);

                if (camera != null) {
                    camera.release();
                }
                return hasPermission;
            }

            return true;
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
        }
        return false;
    }

    /**
     * 权限请求
     */
    public void requestPermissions2(int requestCode, Activity activity, List<String> permissionUnGrantedLists) {
        // Closes an earlier dialog still on screen before a new system request appears.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        String[] permissions = permissionUnGrantedLists.toArray(new String[permissionUnGrantedLists.size()]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Flagged ROMs first run the hardware probe for each permission, then make the same
            // system request.
            if (MtgFWRomUtils.checkIsLowVerOppoRom() || MtgFWRomUtils.checkIsVivoRom()) {
                requestPermissionsVivo(requestCode, activity, permissions);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        } else {
            // Below Android 6.0 there is no runtime request, so the user is told by toast to grant
            // the permission in settings.
            MtgUICustomToastUtils.showLongCustomTips(activity, activity.getResources().getString(R.string.mtgui_toast_go_to_settings_grant_permission_below_android6));
        }
    }

    /**
     * Camera and record-audio entries are probed with the hardware check before the system
     * request; every entry, probed or not, is added to the list, so the request contains the same
     * permissions as the input.
     */
    private void requestPermissionsVivo(int requestCode, Activity activity, String[] permissions) {
        List<String> PermissionLists = new ArrayList<>();

        for (String permissionName : permissions) {
            if(Manifest.permission.CAMERA.equals(permissionName)){
                checkOppoVivoCameraPermissions();
            }else if(Manifest.permission.RECORD_AUDIO.equals(permissionName)){
                checkOppoVivoAudioPermission(activity);
            }
            PermissionLists.add(permissionName);
        }

        // The list is empty only when the input array was empty; in that case no request is made.
        if(!PermissionLists.isEmpty()) {
            ActivityCompat.requestPermissions(activity, PermissionLists.toArray(new String[PermissionLists.size()]), requestCode);
        }
    }

    // 权限申请说明对话框
    public void showPermissionRequestDlg1(final Activity context, List<String> permissionUnGrantedLists) {

        if (context == null) {
            return;
        }

        String strStart = context.getResources().getString(R.string.mtgui_permission_request_content_start);
        String strEnd = context.getResources().getString(R.string.mtgui_permission_request_content_end);

        String strPermissions = _getRequestPermissionsStr1(context, permissionUnGrantedLists);

        String content = strStart + strPermissions + strEnd;

        Spannable spanText = Spannable.Factory.getInstance().newSpannable(content);
        // The span covers only the names: with a start of length 5, names of length 3 and an end
        // of length 4, content has length 12 and the span runs from 5 to 12 - 4 = 8.
        spanText.setSpan(new ForegroundColorSpan(Color.BLUE), strStart.length(), content.length() - strEnd.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The button uses PERMISSION_REQUEST_CODE, so the result is handled by
        // onPermissionResult2.
        MtgUIDialogMgr.getInstance().showDialog(7, context,
                spanText,
                context.getResources().getString(R.string.mtgui_permission_request)
                , null, null,
                context.getResources().getString(R.string.mtgui_go_to_grant),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions2(MtgPermissionUtil.PERMISSION_REQUEST_CODE, context, permissionUnGrantedLists);
                    }
                });
    }

    // 权限申请说明对话框
    public boolean showAudioPermissionRequestDlg(final Activity context, final int requestCode,final PermissionNotNoticeCallback callback) {

        if (context == null) {
            return false;
        }

        // A one-entry list, so the dialog text names only the microphone.
        final List<String> permissionUnGrantedLists=new ArrayList<>();
        permissionUnGrantedLists.add(Manifest.permission.RECORD_AUDIO);
        String strPermissions = _getRequestPermissionsStr(context, permissionUnGrantedLists);
        String content = String.format(context.getResources().getString(R.string.mtgui_permission_request_go_to_permit), strPermissions);

        // On M+, when this check is true, a dialog with a request button is shown and true is
        // returned. Otherwise the remember-not-notice dialog is shown with the callback and false
        // is returned.
        if(ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){


            MtgUIDialogMgr.getInstance().showDialog(7, context,
                    null,
                    content
                    , null, null,
                    context.getResources().getString(R.string.mtgui_go_to_permit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions2(requestCode, context, permissionUnGrantedLists);
                        }
                    });

            return true;

        }else{

            // 权限说明对话框
            _showPermissionRequestRememberNotNoticeDlg(context, permissionUnGrantedLists,callback);
        }

        // Reached after the remember-not-notice dialog is shown, so false tells the caller no
        // system request will follow from this dialog.
        return false;
    }

    // 权限申请说明对话框
    public boolean showCameraPermissionRequestDlg(final Activity context, final int requestCode, final PermissionNotNoticeCallback callback) {

        if (context == null) {
            return false;
        }

        final List<String> permissionUnGrantedLists=new ArrayList<>();
        permissionUnGrantedLists.add(Manifest.permission.CAMERA);
        String strPermissions = _getRequestPermissionsStr(context, permissionUnGrantedLists);
        String content = String.format(context.getResources().getString(R.string.mtgui_permission_request_go_to_permit), strPermissions);

        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again, and both cases take the else branch, as does any
        // version below Android 6.0.
        if(ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            MtgUIDialogMgr.getInstance().showDialog(7, context,
                    null,
                    content
                    , null, null,
                    context.getResources().getString(R.string.mtgui_go_to_permit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions2(requestCode, context, permissionUnGrantedLists);
                        }
                    });

            return true;
        }else{

            // 权限说明对话框
            _showPermissionRequestRememberNotNoticeDlg(context, permissionUnGrantedLists, callback);
        }

        return false;
    }

    /**
     * Uses PERMISSION_REQUEST_CODE, so the grant result goes through onPermissionResult2.
     */
    public void showStorgePermissionRequestDlg(final Activity context) {
        showStorgePermissionRequestDlg(context, PERMISSION_REQUEST_CODE);
    }


    // 存储权限申请说明对话框
    public void showStorgePermissionRequestDlg(final Activity context, final int requestCode) {

        if(context==null){
            return;
        }

        final List<String> permissionUnGrantedLists=new ArrayList<>();
        permissionUnGrantedLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String strPermissions = _getRequestPermissionsStr(context, permissionUnGrantedLists);
        String content = String.format(context.getResources().getString(R.string.mtgui_permission_request_go_to_permit), strPermissions);

        if(ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            MtgUIDialogMgr.getInstance().showDialog(7, context,
                    null,
                    content
                    , null, null,
                    context.getResources().getString(R.string.mtgui_go_to_permit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions2(requestCode, context, permissionUnGrantedLists);
                        }
                    });

            return;
        }else{
            // 权限未允许 且 已选择不再提醒
            _showPermissionRequestRememberNotNoticeDlg(context, permissionUnGrantedLists, null);
        }
    }

    /**
     * Two-button request dialog: cancel shows a toast pointing the user to settings, and confirm
     * makes the system request with PERMISSION_REQUEST_CODE so the result reaches
     * onPermissionResult2.
     */
    private void _showPermissionRequestDlg2(final Activity context, final List<String> permissionUnGrantedLists){

        if(context==null){
            return;
        }

        String strPermissions = _getRequestPermissionsStr(context, permissionUnGrantedLists);

        String content = String.format(context.getResources().getString(R.string.mtgui_permission_request_go_to_permit), strPermissions);

        // Built before the dialog, because the cancel listener can only capture final locals.
        final String toastContent = String.format(context.getResources().getString(R.string.mtgui_toast_go_to_settings_grant_permission), strPermissions);
        MtgUIDialogMgr.getInstance().showDialog(7, context,
                null,
                content
                , context.getResources().getString(R.string.mtgui_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MtgUICustomToastUtils.showCustomTips(context,toastContent);
                    }
                },
                context.getResources().getString(R.string.mtgui_go_to_permit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions2(MtgPermissionUtil.PERMISSION_REQUEST_CODE, context, permissionUnGrantedLists);
                    }
                });
    }


    // 权限申请说明对话框
    private void _showPermissionRequestRememberNotNoticeDlg(final Activity context, final List<String> permissionUnGrantedLists, final PermissionNotNoticeCallback callback){

        if(context==null){
            return;
        }

        // Set before the dialog is shown and cleared only in the button handler, so dismissing the
        // dialog another way leaves it true.
        isPermissionNotNoticeDlgShowing = true;

        String strPermissions = _getRequestPermissionsStr(context, permissionUnGrantedLists);

        String content = String.format(context.getResources().getString(R.string.mtgui_permission_request_remember_not_permit), strPermissions);

        MtgUIDialogMgr.getInstance().showDialog(7, context,
                null,
                content
                , context.getResources().getString(R.string.mtgui_i_know),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPermissionNotNoticeDlgShowing = false;
                        if(callback != null){
                            callback.onPermissionNotNoticeClicked();
                        }
                    }
                },null,null);
    }

    /**
     * Returns true at once when every permission is already held, without calling the listener.
     * Otherwise it shows a dialog and returns false, and the listener is called later from
     * onPermissionResult2.
     */
    public boolean checkSelfPermissions2(Activity context, String[] permissions, MtgPermissionUtil.MtgPermissionListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("current context should be an instance of Activity !");
        }
        if (context.isFinishing()) {
            throw new IllegalStateException("current context should not at finishing state !");
        }

        // Each call replaces the stored lists and listener, so a pending result of an earlier call
        // is measured against this call's permissions.
        mAlreadyGrantedPermissions = new ArrayList<>();
        List<String> permissionUnGrantedLists = new ArrayList<>();
        mListener = listener;
        mAllNeedGrantedPermissions = permissions;


        for (String permissionName : permissions) {

            if (checkIsPermissionGratned(context, permissionName)) {
                mAlreadyGrantedPermissions.add(permissionName);
            } else {
                permissionUnGrantedLists.add(permissionName);
            }
        }
        // Example: three permissions with only one held gives 1 != 3, so the two missing ones go
        // on to the dialog step.
        if (mAlreadyGrantedPermissions.size() == mAllNeedGrantedPermissions.length) {
            // 所有权限均被授予
            return true;
        }
        if (!permissionUnGrantedLists.isEmpty()) {//开始分step申请权限

            boolean isDeniedByUser = false;

            // 只根据第一个未授权的权限决定弹出哪个对话框
            for (String permissionName : permissionUnGrantedLists) {
                // Only the first missing permission is examined, because of the break; below
                // Android 6.0 the result is always true.
                isDeniedByUser = ActivityCompat.shouldShowRequestPermissionRationale(context, permissionName) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
                break;
            }


            if (isDeniedByUser) {//选中了不再提醒

                // No callback is passed here, so only isPermissionNotNoticeDlgShowing reports when
                // the dialog is acknowledged.
                _showPermissionRequestRememberNotNoticeDlg(context, permissionUnGrantedLists, null);

            } else {//申请权限
                _showPermissionRequestDlg2(context, permissionUnGrantedLists);
            }

        }

        // Also returned when no permissions were passed: the granted count is zero, which matches
        // the empty array, so that case returns true above instead.
        return false;
    }

    /**
     * Must be called from the activity's permission-result handler. The listener is called only
     * when the union of earlier and newly granted permissions covers the full set stored by
     * checkSelfPermissions2.
     */
    public void onPermissionResult2(Activity activity, int requestCode, String[] permissions, int[] grantResults){

        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }

        // Returns when checkSelfPermissions2 has not yet stored a permission set.
        if (mAllNeedGrantedPermissions == null || mAllNeedGrantedPermissions == null) {
            return;
        }

        // An empty result array leaves the stored state unchanged and calls no listener.
        if (grantResults.length > 0) {

            List<String> deniedPermissions = new ArrayList<>();
            List<String> grantedPermissions = new ArrayList<>();
            // permissions and grantResults are parallel arrays, so index i pairs a name with its
            // outcome.
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permission);
                } else {
                    deniedPermissions.add(permission);
                }
            }

            // The contains check keeps duplicates out, so the size compared below counts distinct
            // permissions.
            for (String permission : grantedPermissions) {
                if (!mAlreadyGrantedPermissions.contains(permission)) {
                    mAlreadyGrantedPermissions.add(permission);
                }
            }
            // Example: needed [CAMERA, RECORD_AUDIO] with CAMERA already held; a result granting
            // RECORD_AUDIO makes the size 2 == 2 and the listener fires. A repeated CAMERA grant
            // would not change the size.
            if (mAlreadyGrantedPermissions.size() == mAllNeedGrantedPermissions.length) {
                // 所有权限均被授予
                if (mListener != null) {
                    if (!mAlreadyGrantedPermissions.isEmpty()) mListener.onPermissionGranted(mAlreadyGrantedPermissions);
                }
            }
        }
    }

    /**
     * 获取未授权的权限名称字符串
     * 即去掉通过授权的权限，未授权的权限以1, 2,3...分隔
     */
    private String _getRequestPermissionsStr(Activity context, List<String> permissionUnGrantedLists) {
        StringBuilder builder = new StringBuilder();
        String pause = context.getResources().getString(R.string.mtgui_permission_request_content_pause_mark);

        for (int i = 0; i < permissionUnGrantedLists.size(); i++) {
            String appName = _getPermissionName(context, permissionUnGrantedLists.get(i), "");
            if(appName.isEmpty()){
                break;
            }

            // The mark goes only between names, never before the first one.
            if (i > 0) {
                builder.append(pause);
            }
            builder.append(appName);
        }
        return builder.toString();
    }

    /**
     * Returns newAppName unchanged for any permission not listed, and callers pass "", which makes
     * the joining loop stop.
     */
    private String _getPermissionName(Context context, String permissionName, String newAppName) {

        if (permissionName.equals(Manifest.permission.CAMERA)) {
            newAppName = context.getResources().getString(R.string.mtgui_camera);
        } else if (permissionName.equals(Manifest.permission.RECORD_AUDIO)) {
            newAppName = context.getResources().getString(R.string.mtgui_mic);
        } else if (permissionName.equals(Manifest.permission.CALL_PHONE)) {
            newAppName = context.getResources().getString(R.string.mtgui_telephone);
        } else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            newAppName = context.getResources().getString(R.string.mtgui_permission_request_content_storage);
        }

        return newAppName;
    }

    /**
     * 获取未授权的权限名称字符串
     * 即去掉通过授权的权限，未授权的权限以1, 2,3...分隔
     */
    private String _getRequestPermissionsStr1(Activity context, List<String> permissionUnGrantedLists) {
        StringBuilder builder = new StringBuilder();
        String pause = context.getResources().getString(R.string.mtgui_permission_request_content_pause_mark);

        for (int i = 0; i < permissionUnGrantedLists.size(); i++) {
            String appName = _getPermissionName1(context, permissionUnGrantedLists.get(i), "");
            if(appName.isEmpty()){
                break;
            }

            if (i > 0) {
                builder.append(pause);
            }
            builder.append(appName);
        }
        return builder.toString();
    }

    /**
     * Storage maps to the same string as in _getPermissionName; the other three use
     * request-content strings.
     */
    private String _getPermissionName1(Context context, String permissionName, String newAppName) {

        if (permissionName.equals(Manifest.permission.CAMERA)) {
            newAppName = context.getResources().getString(R.string.mtgui_permission_request_content_camera);
        } else if (permissionName.equals(Manifest.permission.RECORD_AUDIO)) {
            newAppName = context.getResources().getString(R.string.mtgui_permission_request_content_audio);
        } else if (permissionName.equals(Manifest.permission.CALL_PHONE)) {
            newAppName = context.getResources().getString(R.string.mtgui_permission_request_content_call);
        } else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            newAppName = context.getResources().getString(R.string.mtgui_permission_request_content_storage);
        }

        return newAppName;
    }

    /**
     * Called when the remember-not-notice dialog's acknowledge button is clicked, after
     * isPermissionNotNoticeDlgShowing is reset.
     */
    public interface PermissionNotNoticeCallback {
        void onPermissionNotNoticeClicked();
    }

    /**
     * 权限请求结果回调接口
     */
    public interface MtgPermissionListener {
        // 权限请求结果回调，所有权限均被授予时回调
        void onPermissionGranted(List<String> permissionLists);
    }

}
