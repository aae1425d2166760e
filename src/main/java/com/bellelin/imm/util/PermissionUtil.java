package com.bellelin.imm.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Runs an action once a runtime permission is granted, asking the user first when needed.
 */
public class PermissionUtil {

    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * Granted already: the callback runs at once. Else the system asks; a grant runs the callback,
     * a refusal shows reason. Outside a FragmentActivity the request is made and the callback is
     * dropped.
     */
    public static void requestPermission(Activity activity, String permission, String reason, int requestCode, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.reason = reason;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "permission_" + requestCode).commitNowAllowingStateLoss();
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /** A fragment without view that receives the answer and removes itself. */
    public static class RequestFragment extends Fragment {
        String reason;
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) {
                return;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            } else if (reason != null) {
                ToastUtils.showToast(reason);
            }
        }
    }
}
