/*
 * Checks a set of Android permissions, requests the missing ones and reports the outcome through
 * MtgPermissionListener, using one shared instance from getInstance. checkSelfPermissions sorts
 * permissions into held and missing, asks for the missing ones and reports the held ones at once.
 * The host Activity must forward its permission results to onPermissionResult and its activity
 * results to onBackActivityResult. Denied permissions, plus granted ones whose callback threw, are
 * stored in mDeniedPermissionsAfterSet and listed in a guide dialog whose button opens a settings
 * page. The return from that page triggers a delayed recheck of the stored list through
 * checkSelfPermissions.
 */
package tb.mtguiengine.mtgui.view.whiteboard.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ------------------------------权限申请------------------------------------<br/>
 * 使用示列：<br/>
 * <pre>
 * mSccPermissionUtils.checkSelfPermissions(this, true, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
 *         new SccPermissionUtils.MtgPermissionListener() {
 *             public void onPermissionGranted(List&lt;String&gt; grantedPermissions) {
 *             }
 *
 *             public void onPermissionDenied(List&lt;String&gt; deniedPermissions) {
 *             }
 *
 *             public void onPermissionIntercepted(List&lt;String&gt; interceptedPermissions) {
 *             }
 *         });
 * </pre>
 */

public class SccPermissionUtils {
    //设备制造商
    private static final String DEVICE_MANUFACTURER = android.os.Build.MANUFACTURER;
    /**
     * Log tag for the error, result and settings-jump messages below.
     */
    private static final String TAG = SccPermissionUtils.class.getSimpleName();

    /**
     * Replaced on every checkSelfPermissions call, so onPermissionResult and the settings recheck
     * report to whichever listener was passed last, even if an earlier caller is still waiting.
     */
    private MtgPermissionListener mListener;

    //已拒绝的权限，从设置页返回后据此重新检测
    private List<String> mDeniedPermissionsAfterSet;

    //是否拒绝后展示Dialog提示
    private boolean mIsShowDialogAfterDenied;

    //6.0运行时权限结果回调标识
    private static final int PERMISSION_REQUEST_CODE = 101;

    //权限申请回调权限设置页码
    private static final int REQUEST_PERMISSION_SETTING = 201;

    //延迟检测时间
    private final static long CHECK_REPEAT_TIME = 200;

    /**
     * Lazily created by getInstance. Because one instance serves all callers, the listener, the
     * dialog flag and the recheck list are shared across every Activity that uses it.
     */
    private static SccPermissionUtils mInstance;


    /**
     * On Android 6.0 and above a mixed request can call onPermissionGranted twice. It fires once
     * synchronously for permissions already held, then again from onPermissionResult for those
     * granted in the system prompt.
     */
    public interface MtgPermissionListener {
        void onPermissionGranted(List<String> grantedPermissions);

        void onPermissionDenied(List<String> deniedPermissions);

        /**
         * onPermissionGranted 回调抛出异常时调用，参数为本次已授权的权限列表
         */
        void onPermissionIntercepted(List<String> interceptedPermissions);
    }

    private SccPermissionUtils() {
    }

    public static SccPermissionUtils getInstance() {
        if (mInstance == null) {
            synchronized (SccPermissionUtils.class) {
                if (mInstance == null) {
                    mInstance = new SccPermissionUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 检查并申请权限
     *
     * @param context                 必须为未处于 finishing 状态的 Activity
     * @param isShowDialogAfterDenied 权限被拒绝后是否弹出引导设置的对话框，推荐使用 true
     * @param permissions             需要验证的权限数组
     * @param listener                结果回调
     */
    public void checkSelfPermissions(Context context, boolean isShowDialogAfterDenied, String[] permissions, MtgPermissionListener listener) {
        // Each check below throws before any field changes, so a rejected call leaves the previous
        // listener and dialog flag in place.
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("current context should be an instance of Activity !");
        }
        final Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            throw new IllegalStateException("current context should not at finishing state !");
        }
        List<String> deniedPermissions = new ArrayList<String>();
        List<String> grantedPermissions = new ArrayList<String>();
        this.mListener = listener;
        this.mIsShowDialogAfterDenied = isShowDialogAfterDenied;
        // An empty array fills neither list, so no request is made and no callback fires; only the
        // listener and the flag are updated.
        for (String permission : permissions) {
            if (checkIsPermissionGratned(activity, permission)) {
                grantedPermissions.add(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }
        // Runs before the granted callback. On 6.0 and above the request only opens the system
        // prompt, so the held permissions are reported before the user answers. Below 6.0 it may
        // show the guide dialog directly.
        if (!deniedPermissions.isEmpty()) {
            requestPermissions(activity, deniedPermissions);
        }
        if (!grantedPermissions.isEmpty()) {
            //自己的回调接口
            invokePermissionGrantedCode(activity, grantedPermissions, true);
        }
    }

    /**
     * onPermissionGranted is called only for a non-empty list. If it throws,
     * onPermissionIntercepted receives the same list and true is returned. showDialog false leaves
     * the guide dialog to the caller.
     */
    private boolean invokePermissionGrantedCode(Activity activity, List<String> grantedPermissions, boolean showDialog) {
        // Returns true only when onPermissionGranted throws. onPermissionResult uses that result
        // to add the granted permissions to the recheck list.
        try {
            if (this.mListener != null) {
                if (!grantedPermissions.isEmpty()) {
                    this.mListener.onPermissionGranted(grantedPermissions);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "权限执行过程异常,执行onPermissionIntercepted(...)回调：------>" + e.toString());

            if (this.mListener != null) {
                this.mListener.onPermissionIntercepted(grantedPermissions);
            }
            // When onPermissionGranted throws, the granted list is kept as the recheck list and
            // shown in the guide dialog, or in the combined dialog of a runtime result that also
            // has denied permissions. After returning from settings, those permissions are
            // checked again.
            if (mIsShowDialogAfterDenied) {
                if (!grantedPermissions.isEmpty()) {
                    this.mDeniedPermissionsAfterSet = grantedPermissions;
                    if (showDialog) {
                        showDialogAfterDenied(activity, this.mDeniedPermissionsAfterSet);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 调用拒绝
     */
    private void invokePermissionDeniedCode(List<String> deniedPermissions) {
        if (this.mListener != null) {
            if (!deniedPermissions.isEmpty()) {
                this.mListener.onPermissionDenied(deniedPermissions);
            }
        }
    }

    /**
     * 检查是否已授权
     */
    private boolean checkIsPermissionGratned(Activity activity, String permission) {
        boolean isGratned = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ContextCompat compares against PERMISSION_GRANTED; any other result, such as
            // PERMISSION_DENIED, counts as not granted.
            isGratned = ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED ? false : true;

        } else {
            // Below 6.0 there is no runtime grant, so PackageManager.checkPermission reports
            // whether this package holds the permission. Any exception leaves the result false, so
            // the permission is treated as missing.
            try {
                PackageManager pm = activity.getPackageManager();
                boolean has_perm = pm.checkPermission(
                        permission, activity.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED;
                if (has_perm) {
                    isGratned = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isGratned;
    }

    /**
     * 请求权限
     */
    private void requestPermissions(Activity activity, List<String> permissions) {
        // The array is built before the version branch but is used only by the runtime request.
        String[] deniedPermissionArray = permissions.toArray(new String[permissions.size()]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, deniedPermissionArray, PERMISSION_REQUEST_CODE);
        } else {
            // Below 6.0 no system prompt exists, so the guide dialog is the only response and
            // onPermissionDenied is never called on this path.
            if (mIsShowDialogAfterDenied) {
                if (!permissions.isEmpty()) {
                    showDialogAfterDenied(activity, permissions);
                }
            }
        }
    }

    /**
     * 返回结果的接收处
     */
    public void onBackActivityResult(final Activity activity, int requestCode) {
        // The host must pass every activity result here; only REQUEST_PERMISSION_SETTING, the code
        // sent with the settings-page launch, starts a recheck.
        Log.d(TAG, "onBackActivityResult ---> requestCode:" + requestCode);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            // Null until a runtime result or a throwing granted callback has stored a list. An
            // empty stored list still passes this test, but the recheck then reports nothing.
            if (mDeniedPermissionsAfterSet != null) {//用户曾点过拒绝
                // The no-argument Handler binds to the calling thread's Looper, so this must be
                // called on such a thread, normally the main thread. The recheck runs after
                // CHECK_REPEAT_TIME, 200 ms.
                new Handler().postDelayed(new Runnable() {//延时检测
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // Reads the field when the Runnable runs, not when it was posted, so a
                        // change made during the delay is what gets rechecked.
                        String[] permissions = mDeniedPermissionsAfterSet.toArray(new String[mDeniedPermissionsAfterSet.size()]);
                        //调到权限设置页回来了，需验证结果
                        checkSelfPermissions(activity, mIsShowDialogAfterDenied, permissions, mListener);
                    }
                }, CHECK_REPEAT_TIME);
            }
        }
    }

    /**
     * 请求权限结果
     */
    public void onPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results from requests made with other codes are ignored, so the host can forward all its
        // results here.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result, as when the prompt is interrupted, produces no callback and leaves
            // the stored recheck list unchanged.
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<String>();
                List<String> grantedPermissions = new ArrayList<String>();
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    // Relies on permissions and grantResults being parallel arrays of equal
                    // length, as the framework delivers them.
                    String name = permissions[i];
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        grantedPermissions.add(name);
                    } else {
                        deniedPermissions.add(name);
                    }
                }

                //自己的回调接口
                List<String> recheckPermissions = new ArrayList<String>(deniedPermissions);
                // showDialog is true only when nothing was denied. When denials exist, the single
                // dialog further down lists everything. Example: CAMERA granted, RECORD_AUDIO
                // denied, granted callback throws, flag true. The recheck list becomes
                // [RECORD_AUDIO, CAMERA] and the dialog shows "1.麦克风权限" then "2.相机相关权限".
                if (invokePermissionGrantedCode(activity, grantedPermissions, deniedPermissions.isEmpty())
                        && this.mIsShowDialogAfterDenied) {
                    recheckPermissions.addAll(grantedPermissions);
                }
                invokePermissionDeniedCode(deniedPermissions);
                // Always replaces the stored list, even with an empty one when everything was
                // granted and the callback ran normally. This overwrites the list set inside
                // invokePermissionGrantedCode, which has the same contents in the all-granted
                // case.
                this.mDeniedPermissionsAfterSet = recheckPermissions;
                if (this.mIsShowDialogAfterDenied) {
                    if (!deniedPermissions.isEmpty()) {
                        showDialogAfterDenied(activity, recheckPermissions);
                    }
                }

            }
        }
    }


    /**
     * The dialog message is CONTENT_1, then one numbered line per recognised permission from
     * getDeniedPermissionNames, then CONTENT_2.
     */
    private static final String GUIDE_DIALOG_CONTENT_1 = "请确保应用已开启以下权限：";
    private static final String GUIDE_DIALOG_CONTENT_2 = "\n您可在系统设置中开启";//\n您可在系统设置中开启XXX权限
    private static final String GUIDE_DIALOG_BUTTON_POSITIVE = "去设置";
    private static final String GUIDE_DIALOG_BUTTON_NEGATIVE = "暂不";
    private static final String GUIDE_DIALOG_TITLE = "权限申请";

    /**
     * Display names for the permission groups matched in getDeniedPermissionNames; several
     * permissions can map to the same name.
     */
    private static final String PERMISSION_NAME_ADDRESS = "位置相关权限";
    private static final String PERMISSION_NAME_CALENDAR = "日历相关权限";
    private static final String PERMISSION_NAME_CAMERA = "相机相关权限";
    private static final String PERMISSION_NAME_CONTACT = "联系人相关权限";
    private static final String PERMISSION_NAME_MICROPHONE = "麦克风权限";
    private static final String PERMISSION_NAME_SD_CARD = "存储卡相关权限";
    private static final String PERMISSION_NAME_SENSOR = "传感器相关权限";
    private static final String PERMISSION_NAME_SMS = "短信相关权限";
    private static final String PERMISSION_NAME_USER_PHONE = "电话相关权限";

    /**
     * 拒绝后Dialog拉起授权页
     */
    private void showDialogAfterDenied(final Activity activity, List<String> deniedPermissions) {
        // Every later access goes through activityRef.get(); the finishing check stops the dialog
        // from opening on a closing Activity.
        final SoftReference<Activity> activityRef = new SoftReference<Activity>(activity);
        if (activityRef.get().isFinishing()) {
            return;
        }
        // An empty or unrecognised permission list still shows the dialog, with only the header
        // and footer text.
        AlertDialog dialog = new AlertDialog.Builder(activityRef.get()).setMessage(GUIDE_DIALOG_CONTENT_1 + getDeniedPermissionNames(activityRef.get(), deniedPermissions) + GUIDE_DIALOG_CONTENT_2)
                .setPositiveButton(GUIDE_DIALOG_BUTTON_POSITIVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rechecked at click time because the Activity may have started finishing
                        // while the dialog was open.
                        if (activityRef == null || activityRef.get().isFinishing()) {
                            return;
                        }
                        // Opens a settings page with REQUEST_PERMISSION_SETTING; the user's return
                        // reaches onBackActivityResult only if the host forwards it.
                        goToPermissionPage(activityRef.get());
                    }
                }).setNegativeButton(GUIDE_DIALOG_BUTTON_NEGATIVE, new DialogInterface.OnClickListener() {
                    // Dismissing, by the negative button or by cancelling, stores nothing new and
                    // fires no callback; the stored list stays for a later settings return.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                }).create();
        dialog.setTitle(GUIDE_DIALOG_TITLE);
        dialog.show();
        // AlertDialog creates its buttons during show(), so getButton is called only after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * 跳转到权限设置页面
     */
    private void goToPermissionPage(Activity activity) {
        Log.d(TAG, "jumpPermissionPage --- name : " + DEVICE_MANUFACTURER);
        // Matches the exact, case-sensitive Build.MANUFACTURER string, so "Xiaomi" matches but
        // "xiaomi" falls through to the default branch. Each branch passes the same request code.
        switch (DEVICE_MANUFACTURER) {
            case "Xiaomi": {  //小米
                SccPageIntentUtils.goXiaoMiManager(activity, REQUEST_PERMISSION_SETTING);
                break;
            }
            case "Meizu": {  //魅族
                SccPageIntentUtils.goMeizuManager(activity, REQUEST_PERMISSION_SETTING);
                break;
            }
            case "HUAWEI": { //华为
                SccPageIntentUtils.goHuaWeiManager(activity, REQUEST_PERMISSION_SETTING);
                break;
            }
            case "OPPO": { //OPPO
                SccPageIntentUtils.goOppoManager(activity, REQUEST_PERMISSION_SETTING);
                break;
            }
            case "vivo": { //VIVO
                SccPageIntentUtils.goVivoManager(activity, REQUEST_PERMISSION_SETTING);
                break;
            }
            default: { //其他
                SccPageIntentUtils.goAppSettingActivity(activity, REQUEST_PERMISSION_SETTING);
                break;
            }
        }
    }

    /**
     * 把拒绝的权限转为可读的名称
     */
    private String getDeniedPermissionNames(Activity context, List<String> deniedPermissions) {
        // With no entries the result is an empty string; each entry starts with a line break so it
        // sits on its own line under the header.
        StringBuilder permissionName = new StringBuilder("");
        //所有条目共用的序号
        int permissionIndex = 1;


        // Permissions are not merged by group. READ_CONTACTS and WRITE_CONTACTS both produce
        // "联系人相关权限", as entries 1 and 2.
        for (String s : deniedPermissions) {
            switch (s) {
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    permissionName.append("\n" + permissionIndex++ + "." + PERMISSION_NAME_CALENDAR);
                    break;
                case Manifest.permission.CAMERA:
                    permissionName.append("\n" + permissionIndex++ + "." + PERMISSION_NAME_CAMERA);
                    break;
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS:
                    permissionName.append("\n" + permissionIndex++ + "." + PERMISSION_NAME_CONTACT);
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    permissionName.append("\n" + permissionIndex++ + "." + PERMISSION_NAME_ADDRESS);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permissionName.append("\n" + permissionIndex++ + "." + PERMISSION_NAME_MICROPHONE);
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.WRITE_CALL_LOG:
                case Manifest.permission.ADD_VOICEMAIL:
                case Manifest.permission.USE_SIP:
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                    permissionName.append("\n" + permissionIndex++ + "." + PERMISSION_NAME_USER_PHONE);
                    break;
                case Manifest.permission.BODY_SENSORS:
                    permissionName.append("\n" + permissionIndex++ + "." + PERMISSION_NAME_SENSOR);
                    break;
                case Manifest.permission.SEND_SMS:
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.READ_SMS:
                case Manifest.permission.RECEIVE_WAP_PUSH:
                case Manifest.permission.RECEIVE_MMS:
                    permissionName.append("\n" + permissionIndex++ + "." + PERMISSION_NAME_SMS);
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionName.append("\n" + permissionIndex++ + "." + PERMISSION_NAME_SD_CARD);
                    break;
                // Unlisted permissions add nothing and do not advance the index, so the numbering
                // stays continuous.
                default:
                    break;
            }
        }
        return permissionName.toString();
    }

}
