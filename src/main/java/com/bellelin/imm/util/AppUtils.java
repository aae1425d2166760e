/*
 * Stateless static helpers, in groups: unit and drawable sizing, FileProvider Uris, contact-level
 * checks against the logged-in user, URL placeholders and the token taken from the login, drafts
 * stored under per-target keys, error texts, text spans and format checks, and asset, file and zip
 * I/O. Several methods are aliases that call one shared implementation, so a change to that
 * implementation reaches every alias. Methods that read ImConfig or BAIMManager depend on the
 * login state at the moment they are called.
 */
package com.bellelin.imm.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BADraft;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The app's small helpers: sizes, drawables, files and assets, drafts, server URLs, checks.
 */
public class AppUtils {

    /**
     * Draft keys are this prefix plus the lower-cased target id. Target "AbC" gives "draft_abc",
     * so ids differing only in case share one draft.
     */
    private static final String DRAFT_PREFIX = "draft_";

    /**
     * The float result is truncated: 3 dp at density 1.5 gives 4.5, which becomes 4 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Same result as dpToPx.
     */
    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** A drawable sized to its own intrinsic size, as setCompoundDrawables needs. */
    public static Drawable getScaledDrawable(Context context, int resId) {
        return setDrawableBounds(ContextCompat.getDrawable(context, resId));
    }

    /**
     * Same as getScaledDrawable.
     */
    public static Drawable getBoundedDrawable(Context context, int resId) {
        return getScaledDrawable(context, resId);
    }

    /**
     * Sets the bounds on the given drawable itself and returns it; null passes through unchanged.
     */
    public static Drawable setDrawableBounds(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /** A content Uri of the app's FileProvider (authority: package + ".fileprovider"). */
    public static Uri getUriForFile(Context context, File file) {
        // FileProvider throws IllegalArgumentException for a file outside the paths configured for
        // that authority.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Same as getUriForFile.
     */
    public static Uri getFileUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    /**
     * Whether chatting with or selecting this contact is refused: a contact whose level is above
     * the current user's. Unknown users are never refused.
     */
    public static boolean isContactRestricted(Context context, String contactId) {
        // If either user is missing from the local data, the check below yields false. With
        // contact level 3 and own level 2 the contact is restricted; with equal levels it is not.
        BAUser contact = BADataHelper.getUserById(context, contactId);
        BAUser self = BADataHelper.getUserById(context, ImConfig.getInstance().getUserId());
        return contact != null && self != null && contact.getLevel() > self.getLevel();
    }

    /**
     * Gives the same answer as isContactRestricted.
     */
    public static boolean isLongTimeGap(Context context, String contactId) {
        return isContactRestricted(context, contactId);
    }

    /**
     * Gives the same answer as isContactRestricted.
     */
    public static boolean isSelectRefused(Context context, String contactId) {
        return isContactRestricted(context, contactId);
    }

    public static void showToast(Context context, int resId) {
        ToastUtils.showToastRes(resId);
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the fully qualified class name exactly and stops at the first hit; no match
        // gives false.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fills [webserver], [uid], [ssid], [uname] and [loginname] from the login; [token] stays for
     * the caller, who fetches it off the main thread.
     */
    public static String replaceServerPlaceholders(String url) {
        // A null url is returned as null.
        if (url == null) {
            return null;
        }
        ImConfig config = ImConfig.getInstance();
        // Each replace covers every occurrence. String.valueOf turns a null config value into the
        // text "null". With user id 42, "[webserver]/a?uid=[uid]" ends as the web server value
        // followed by "/a?uid=42".
        return url.replace("[webserver]", String.valueOf(config.getWebServer()))
                .replace("[uid]", String.valueOf(config.getUserId()))
                .replace("[ssid]", String.valueOf(config.getSsid()))
                .replace("[uname]", String.valueOf(config.getUserName()))
                .replace("[loginname]", String.valueOf(config.getAccount()));
    }

    /**
     * Same as replaceServerPlaceholders.
     */
    public static String replaceUrlParams(String url) {
        return replaceServerPlaceholders(url);
    }

    /** The web address of an app: its target with the server placeholders filled. */
    public static String getAppUrl(String target) {
        return replaceServerPlaceholders(target);
    }

    /** The login's authentication token, "" before login. */
    public static String fetchTokenId() {
        // Without login info, or with a null token, the result is "" rather than null.
        if (BAIMManager.getInstance().getLoginInfo() == null) {
            return "";
        }
        String token = BAIMManager.getInstance().getLoginInfo().getAuthToken();
        return token == null ? "" : token;
    }

    /**
     * Same as fetchTokenId.
     */
    public static String getToken() {
        return fetchTokenId();
    }

    public static BADraft getDraft(Context context, String targetId) {
        // targetId must not be null, since it is lower-cased. null is passed as the fallback for a
        // target with no saved draft.
        return (BADraft) PreferenceStore.loadObject(context, DRAFT_PREFIX + targetId.toLowerCase(), null);
    }

    public static void saveDraft(Context context, BADraft draft) {
        // The key comes from the draft's own target id, so saving and loading agree whatever the
        // case.
        PreferenceStore.saveObject(context, DRAFT_PREFIX + draft.getTargetId().toLowerCase(), draft);
    }

    public static void deleteDraft(Context context, String targetId) {
        PreferenceStore.removeObject(context, DRAFT_PREFIX + targetId.toLowerCase());
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 when the package info cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The text for a login error code (BALoginInfo's codes). */
    public static String getErrorMessage(Context context, int errorCode) {
        // Codes without a case of their own get the default text with the code appended, so code 7
        // yields the default text followed by "(7)".
        switch (errorCode) {
            case 1:
                return context.getString(R.string.im_login_error_account);
            case 2:
                return context.getString(R.string.im_text_pwd_error);
            case 3:
                return context.getString(R.string.im_login_error_user_pwd);
            case 4:
                return context.getString(R.string.im_login_error_verify);
            case 5:
                return context.getString(R.string.im_login_error_pwd_expired);
            case -2:
                return context.getString(R.string.im_user_not_login_or_network_unavailable);
            default:
                return context.getString(R.string.im_login_error_default) + "(" + errorCode + ")";
        }
    }

    public static String decodeBase64(String text) {
        // null and "" are returned as given.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            // Surrounding whitespace is trimmed before decoding. Input that is not valid Base64
            // makes decode throw, and the original text is returned unchanged.
            return new String(Base64.decode(text.trim(), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Colours the "edit again" part of a withdraw notice. */
    public static CharSequence highlightWithdrawMessage(Context context, String text) {
        // null text yields an empty string, not a span.
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        String edit = context.getString(R.string.im_msg_revoke_self_click_edit);
        // Only the first occurrence is coloured; when the phrase is absent, the span comes back
        // with no colour.
        int start = text.indexOf(edit);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                    start, start + edit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Shows the number underlined; a tap opens the dialer with it. */
    public static void setClickablePhoneText(TextView view, final String phone, final Context context) {
        // An empty number also removes the click listener, so a reused view keeps no old dialer
        // action.
        if (TextUtils.isEmpty(phone)) {
            view.setText(phone);
            view.setOnClickListener(null);
            return;
        }
        SpannableString span = new SpannableString(phone);
        span.setSpan(new UnderlineSpan(), 0, phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
    }

    /** Characters XML 1.0 does not allow (controls other than tab and line ends, and surrogates). */
    public static boolean hasInvalidXmlChar(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || (c >= 0xD800 && c <= 0xDFFF) || c == 0xFFFE || c == 0xFFFF) {
                return true;
            }
        }
        return false;
    }

    public static boolean startsWithChinese(String text) {
        // Only the first char is checked; null or "" gives false.
        return !TextUtils.isEmpty(text) && PinyinUtil.containsChinese(text.substring(0, 1));
    }

    public static boolean isValidPhone(String phone) {
        // The whole string must match: an optional leading '+', then 3 to 20 digits, hyphens or
        // spaces. "+1 234" passes; "12" is too short, and any letter fails.
        return phone != null && phone.matches("\\+?[0-9\\- ]{3,20}");
    }

    public static boolean isValidEmail(String email) {
        // matches needs the whole string to fit, and the domain needs at least one dot-separated
        // part after the first label.
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** The length of an audio file in seconds, 0 when it can't be read. */
    public static int getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds are rounded to the nearest second: 1500 ms gives 2 and 1499 ms gives 1.
            // A missing duration or any failure gives 0.
            return ms == null ? 0 : (int) Math.round(Long.parseLong(ms) / 1000.0);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Release runs on every path, and its own errors are swallowed so they cannot
                // replace the result.
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    public static String[] listAssets(Context context, String dir) {
        try {
            // Returns null when the asset manager throws, so callers must check for null.
            return context.getAssets().list(dir);
        } catch (IOException e) {
            return null;
        }
    }

    /** The asset paths of the GIFs in dir, sorted by name. */
    public static List<String> listGifAssetPaths(Context context, String dir) {
        List<String> paths = new ArrayList<>();
        String[] names = listAssets(context, dir);
        if (names != null) {
            // The sort is plain string order, so "10.gif" comes before "2.gif".
            java.util.Arrays.sort(names);
            for (String name : names) {
                // The extension check ignores case, so ".GIF" counts.
                if (name.toLowerCase(Locale.ROOT).endsWith(".gif")) {
                    paths.add(dir + "/" + name);
                }
            }
        }
        return paths;
    }

    public static List<GifDrawable> listGifAssets(Context context, String dir) {
        List<GifDrawable> gifs = new ArrayList<>();
        for (String path : listGifAssetPaths(context, dir)) {
            try {
                // A GIF that fails to load is skipped, so the list can be shorter than the list of
                // paths.
                gifs.add(new GifDrawable(context.getAssets(), path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return gifs;
    }

    public static Drawable loadAssetDrawable(Context context, String path) {
        // The stream is closed by try-with-resources; an asset that cannot be opened gives null.
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the stream to the GIF folder under fileName (once) and returns the file's path. */
    public static String saveStreamToFile(String fileName, InputStream in) throws IOException {
        File dir = new File(StoragePaths.gifDir);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            // An existing file is not overwritten: the stream is closed unread and the existing
            // path is returned.
            if (!file.exists()) {
                try {
                    copy(in, new FileOutputStream(file));
                } catch (IOException e) {
                    // A failed copy deletes the partial file before rethrowing, so a later call
                    // starts over.
                    file.delete();
                    throw e;
                }
            }
        } finally {
            // The input stream is closed in every case, so callers must not reuse it.
            in.close();
        }
        return file.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Reads until end of stream; the output is always closed, but the input is left to the
            // caller.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** A new, empty JPEG file in the photo folder. */
    public static File createImageFile() throws IOException {
        File dir = new File(StoragePaths.photoDir);
        dir.mkdirs();
        // The name carries the time down to milliseconds.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    /** Starts the camera writing to a new file; returns that file's path, null on failure. */
    public static String startImageCapture(Activity activity, int requestCode) {
        try {
            File file = createImageFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes through a FileProvider Uri, and the write grant lets the camera
            // app open it. The caller keeps the returned path to find the photo once the result
            // arrives.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(activity, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Zips a file or a folder's files into zipPath + ".zip". */
    public static void zipFile(String srcPath, String zipPath) {
        File src = new File(srcPath);
        // For a folder, only its direct files are zipped; subfolders are skipped by the isFile
        // check below, and entries carry bare names. If listFiles returns null, an empty zip is
        // still written.
        File[] files = src.isDirectory() ? src.listFiles() : new File[]{src};
        // zipPath "/x/logs" produces "/x/logs.zip"; ".zip" is always appended.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath + ".zip"))) {
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        zip.putNextEntry(new ZipEntry(file.getName()));
                        try (FileInputStream in = new FileInputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                zip.write(buffer, 0, n);
                            }
                        }
                        zip.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            // Errors are only printed, so a partly written zip can remain and the caller is not
            // told.
            e.printStackTrace();
        }
    }
}
