/*
 * Shows avatar pictures for chat entities in ImageViews and offers helpers for shaping, bordering,
 * saving and uploading bitmaps. A singleton holds an LRU cache keyed by name, ID and picture path,
 * and a weak map from each view to the key it last asked for. A display call first sets the static
 * radius, then starts a download if the picture file is missing, and meanwhile shows a cached,
 * decoded or generated bitmap. When the download finishes, the view is updated only if it still
 * maps to the same key. The context passed in must be an Activity, because it is cast for
 * UI-thread posting and dp conversion.
 */
package com.bellelin.imm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAEntity;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAContact;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class AvatarLoader {

    /**
     * Created eagerly when the class loads, so the cache and view map live as long as the process.
     */
    private static AvatarLoader instance = new AvatarLoader();
    /**
     * Capacity and entry sizes are both counted in kilobytes.
     */
    private androidx.collection.LruCache<String, Bitmap> bitmapCache;
    /**
     * Weak keys let views that are garbage collected drop out of the map; each value is the cache
     * key the view last requested, used to discard late download results.
     */
    private final WeakHashMap<ImageView, String> viewKeys = new WeakHashMap<ImageView, String>();
    /**
     * -1 means a full circle. Any other value is the corner radius used by toCircleBitmap. The
     * field is static, so the last display call sets it for every later shaping, including
     * radius downloads that finish afterwards.
     */
    private static float roundRadius = -1;

    private AvatarLoader() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For example, a 256 MB heap gives 262144 KB / 6 = 43690 KB of cache.
        int cacheSize = maxMemory / 6;
        bitmapCache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Must return KB to match the capacity unit; a 100x100 ARGB_8888 bitmap is 40000
                // bytes, counted as 39 KB after integer division.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static AvatarLoader getInstance() {
        return instance;
    }

    /**
     * Null entity gets the circular default photo. Otherwise the bitmap comes from the cache, the
     * local picture file, a group icon or a generated initial avatar, while a missing picture is
     * downloaded in the background to replace it later.
     */
    public void displayAvatar(final Context context, final BAEntity entity, final ImageView imageView) {
        // Forces full circles for this call and for any later shaping until another display call
        // changes the field.
        roundRadius = -1;
        // Unmapping first means a pending download for the entity this view showed before no
        // longer matches; for a null entity the view stays unmapped so no late result overwrites
        // the default.
        viewKeys.remove(imageView);
        if (entity == null) {
            imageView.setImageBitmap(AvatarLoader.toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.im_user_default_photo)));
            return;
        }
        // For example, name "Ann", ID "12" and pic "/up/x.jpg" give "Ann12/up/x.jpg"; a changed
        // picture path yields a new key, so the old cached bitmap is not reused.
        final String cacheKey = entity.getName() + entity.getID() + entity.getPic();
        viewKeys.put(imageView, cacheKey);
        // For pic "/up/x.jpg" this is photoDir + "x.jpg_tmpPic"; with an empty pic the path is
        // only used behind the isEmpty checks.
        String imgPath = StoragePaths.photoDir + getFileName(entity.getPic()) + "_tmpPic";
        if (!TextUtils.isEmpty(entity.getPic())) {
            // Downloads only when the file is absent, the client is online and login info exists;
            // otherwise the code below shows whatever is available now.
            if (!FileUtils.fileExists(imgPath) && BAIMManager.getInstance().isOnline() && BAIMManager.getInstance().getLoginInfo() != null) {
                // The picture value is appended to the web server address, so it is expected to be
                // a server-relative path.
                String url = ImConfig.getInstance().getWebServer() + entity.getPic();
                FileDownloader.download(url, imgPath, new FileDownloader.DownloadListener2() {
                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public void onComplete(final String path) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The radius is saved, forced to a full circle for this decode,
                                // then restored, so the cached result matches what displayAvatar
                                // shows without disturbing a radius set by a later display call.
                                float savedRadius = roundRadius;
                                roundRadius = -1;
                                Bitmap newBitmap = decodeSampledBitmap(context, path);
                                roundRadius = savedRadius;
                                if (newBitmap != null) {
                                    // Cached even if the view has moved on, so the next display of
                                    // this entity hits the cache.
                                    bitmapCache.put(cacheKey, newBitmap);
                                    // A recycled row now bound to another entity keeps its own
                                    // image.
                                    if (cacheKey.equals(viewKeys.get(imageView))) {
                                        imageView.setImageBitmap(newBitmap);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // Failure is only logged; the view keeps the fallback shown below.
                        Log.e("onDownloadFailed", "photo download failed, userName = " + entity.getName() + "   userPic = " + entity.getPic());
                    }
                });
            }
        }

        // A cache hit is used as is; a miss falls through to decoding or a fallback.
        Bitmap bitmap = bitmapCache.get(cacheKey);
        if (bitmap == null || roundRadius != -1){
            // Also picks up a file written by an earlier download.
            if (!TextUtils.isEmpty(entity.getPic()) && FileUtils.fileExists(imgPath)) {
                bitmap = decodeSampledBitmap(context, imgPath);
            } else {
                // Group fallbacks return before the caching step, so each call takes this path
                // again; type 2 gets the discuss icon.
                if (entity instanceof BAGroup) {
                    if (((BAGroup) entity).getType() == 2) {
                        imageView.setImageResource(R.drawable.im_recent_discuss_icon);
                    } else {
                        imageView.setImageResource(R.drawable.im_recent_group_icon);
                    }
                    return;
                } else if (entity instanceof BAContact) {
                    BAContact contact = (BAContact) entity;
                    // Contact entries of the two group item types share the group icon.
                    if (contact.getItemType() == BAContact.ITEM_PROGROUP || contact.getItemType() == BAContact.ITEM_FIXGROUP) {
                        imageView.setImageResource(R.drawable.im_recent_group_icon);
                        return;
                    }
                    // The generated contact avatar is set without caching, so it is redrawn on
                    // every call.
                    imageView.setImageBitmap(AvatarLoader.toCircleBitmap(AvatarLoader.createDefaultAvatar((Activity) context, entity.getID(), entity.getName())));
                    return;
                } else {
                    // Other entity types keep the generated avatar and cache it in the step below.
                    bitmap = AvatarLoader.toCircleBitmap(AvatarLoader.createDefaultAvatar((Activity) context, entity.getID(), entity.getName()));
                }
            }
        }
        if (bitmap != null){
            bitmapCache.put(cacheKey, bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Same lookup as displayAvatar but with a caller-chosen corner radius; nothing is ever written
     * to the cache, and late downloads are decoded without caching.
     */
    public void displayAvatarWithRadius(final Context context, final BAEntity entity, final ImageView imageView, float radius) {
        // Stays in effect for later toCircleBitmap calls, including decodes from other display
        // paths.
        roundRadius = radius;
        viewKeys.remove(imageView);
        if (entity == null) {
            imageView.setImageBitmap(AvatarLoader.toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.im_user_default_photo)));
            return;
        }
        final String cacheKey = entity.getName() + entity.getID() + entity.getPic();
        viewKeys.put(imageView, cacheKey);
        String imgPath = StoragePaths.photoDir + getFileName(entity.getPic()) + "_tmpPic";
        if (!TextUtils.isEmpty(entity.getPic())) {
            if (!FileUtils.fileExists(imgPath) && BAIMManager.getInstance().isOnline() && BAIMManager.getInstance().getLoginInfo() != null) {
                String url = ImConfig.getInstance().getWebServer() + entity.getPic();
                FileDownloader.download(url, imgPath, new FileDownloader.DownloadListener2() {
                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public void onComplete(final String path) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shaped with whatever radius the static field holds when the
                                // download completes, which a later display call may have changed.
                                Bitmap newBitmap = decodeSampledBitmap(context, path);
                                if (newBitmap != null && cacheKey.equals(viewKeys.get(imageView))) {
                                    imageView.setImageBitmap(newBitmap);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        Log.e("onDownloadFailed", "photo download failed, userName = " + entity.getName() + "   userPic = " + entity.getPic());
                    }
                });
            }
        }

        // With any radius other than -1 the cached circle is bypassed and the bitmap is rebuilt;
        // with -1 the cache is read but never filled here.
        Bitmap bitmap = bitmapCache.get(cacheKey);
        if (bitmap == null || roundRadius != -1){
            if (!TextUtils.isEmpty(entity.getPic()) && FileUtils.fileExists(imgPath)) {
                bitmap = decodeSampledBitmap(context, imgPath);
            } else {
                if (entity instanceof BAGroup) {
                    if (((BAGroup) entity).getType() == 2) {
                        imageView.setImageResource(R.drawable.im_recent_discuss_icon);
                    } else {
                        imageView.setImageResource(R.drawable.im_recent_group_icon);
                    }
                    return;
                } else if (entity instanceof BAContact) {
                    BAContact contact = (BAContact) entity;
                    if (contact.getItemType() == BAContact.ITEM_PROGROUP || contact.getItemType() == BAContact.ITEM_FIXGROUP) {
                        imageView.setImageResource(R.drawable.im_recent_group_icon);
                        return;
                    }
                    // Unlike displayAvatar, the contact avatar falls through to the shared set
                    // below.
                    bitmap = AvatarLoader.toCircleBitmap(AvatarLoader.createDefaultAvatar((Activity) context, entity.getID(), entity.getName()));
                } else {
                    bitmap = AvatarLoader.toCircleBitmap(AvatarLoader.createDefaultAvatar((Activity) context, entity.getID(), entity.getName()));
                }
            }
        }
        if (bitmap != null){
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns the text after the last slash: "/a/b.jpg" gives "b.jpg"; with no slash lastIndexOf
     * is -1, so the whole string returns; null or empty gives "".
     */
    private static String getFileName(String pathStr) {
        if (TextUtils.isEmpty(pathStr)) {
            return "";
        }
        int index = pathStr.lastIndexOf("/");
        return pathStr.substring(index + 1);
    }

    private static Bitmap decodeSampledBitmap(Context context, String imgPath) {
        //从文件中加载图片进行内存优化
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // Targets a 100 dp box; the cast requires an Activity.
        int reqWidth = AppUtils.dpToPx((Activity) context, 100);
        int reqHeight = reqWidth;
        // Binning 1 decodes at full resolution, leaving all downscaling to the matrix, then shapes
        // the result with the current static radius.
        return toCircleBitmap(decodeScaledFile(imgPath, height, width, reqWidth, reqHeight, 1));
    }

    /**
     * Crops to a centred square of the shorter side but keeps the original width and height, so
     * the area outside the square stays transparent. For 200x100: left = 50, right = 150, top = 0,
     * bottom = 100, roundPx = 50, giving a 100-pixel circle centred in a 200x100 bitmap.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom;
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
            roundPx = height / 2;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
            roundPx = width / 2;
        } else {
            left = 0;
            top = 0;
            right = width;
            bottom = height;
            roundPx = width / 2;
        }
        Bitmap circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // A static radius other than -1 gives a rounded square; otherwise half the square's side
        // gives a full circle.
        if (roundRadius != -1){
            canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);
        }else {
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        }
        // SRC_IN keeps bitmap pixels only where the rounded shape was painted; identical source
        // and destination rects keep pixels in place without scaling.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return circleBitmap;
    }

    /**
     * Picks one of five colours by numeric ID mod 5 and draws the first character of the name.
     * Empty or non-digit IDs become "0", giving colour 1; ID "17" gives 17 % 5 = 2, colour 3. A
     * null or empty name throws in substring, so the fallback draws it unchanged, an empty string
     * for null. An ID too large for int throws after the name was already cut to one character.
     */
    public static Bitmap createDefaultAvatar(Activity act, String id, String name) {
        String userId = "0";
        if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
            userId = id;
        }

        try {
            name = name.substring(0, 1);
            switch (Integer.valueOf(userId) % 5) {
                case 0:
                    return drawInitialAvatar(name, act, act.getResources().getColor(R.color.colorDefaultUserPhoto1));
                case 1:
                    return drawInitialAvatar(name, act, act.getResources().getColor(R.color.colorDefaultUserPhoto2));
                case 2:
                    return drawInitialAvatar(name, act, act.getResources().getColor(R.color.colorDefaultUserPhoto3));
                case 3:
                    return drawInitialAvatar(name, act, act.getResources().getColor(R.color.colorDefaultUserPhoto4));
                case 4:
                    return drawInitialAvatar(name, act, act.getResources().getColor(R.color.colorDefaultUserPhoto5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawInitialAvatar(name, act, act.getResources().getColor(R.color.colorDefaultUserPhoto1));
    }

    private static Bitmap drawInitialAvatar(String text, Activity act, int color) {
        // Draws a 50 dp square in the given colour with white text 28 dp high, centred
        // horizontally by the CENTER alignment at half the width.
        int initialBitmapSize = AppUtils.dpToPx(act, 50);
        Bitmap initialBitmap = Bitmap.createBitmap(initialBitmapSize, initialBitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(initialBitmap);
        canvas.drawColor(color);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(AppUtils.dpToPx(act, 28));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 抗锯齿
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        // 居中显示
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Top is negative, so this centres the glyph box vertically: size 100, top -30, bottom 8
        // gives (100 - 8 + 30) / 2 = 61; it is then raised by 1 dp.
        int y = (initialBitmapSize - fontMetrics.bottom - fontMetrics.top) / 2;
        int dy = AppUtils.dpToPx(act, 1);
        int x = initialBitmapSize >> 1;
        canvas.drawText(text == null ? "" : text, x, y - dy, textPaint);
        return initialBitmap;
    }

    /**
     * Empty input returns null. The output grows by twice the outline width in each dimension, the
     * original is drawn offset by the width, and a stroke inset by half the width fills the
     * margin. Example: 100x100 with width 4 gives a 108x108 output, offset (int)(2 + 0.5) = 2,
     * stroke rect 2..106, original at (4, 4). With clearSource the input is recycled and must not
     * be used afterwards.
     */
    public static Bitmap addBorder(Bitmap original, int outlineWidth, int outlineColor, boolean clearSource) {
        if (isEmptyBitmap(original)) {
            return null;
        }
        int outlineSize = outlineWidth << 1;
        final int width = original.getWidth() + outlineSize;
        final int height = original.getHeight() + outlineSize;
        final Bitmap output = Bitmap.createBitmap(width, height, original.getConfig());
        final Canvas canvas = new Canvas(output);
        int borderOffset = (int) (((float) outlineWidth / 2) + 0.5);
        Rect outlineRect = new Rect(borderOffset, borderOffset, canvas.getClipBounds().right - borderOffset, canvas.getClipBounds().bottom - borderOffset);
        RectF outlineRectF = new RectF(outlineRect);
        Paint borderPaint = new Paint();
        borderPaint.setColor(outlineColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(outlineWidth);
        // 抗锯齿
        borderPaint.setAntiAlias(true);
        // Half the output width and height as radii make the outline an ellipse, which is a circle
        // for a square output.
        float roundRadius = (float) width / 2;
        canvas.drawRoundRect(outlineRectF, roundRadius, (float) height / 2, borderPaint);
        canvas.drawBitmap(original, outlineWidth, outlineWidth, null);
        if (clearSource) {
            if (!original.isRecycled()) {
                original.recycle();
            }
        }
        return output;
    }

    /**
     * Treats null and zero-width or zero-height bitmaps alike as empty.
     */
    public static boolean isEmptyBitmap(final Bitmap source) {
        if (source == null) {
            return true;
        }
        if (source.getWidth() == 0 || source.getHeight() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Scales uniformly so the image fits the target box, comparing srcHeight with shortWidth and
     * srcWidth with shortHeight as the parameters stand. For source 400x200 and target 100: h100 =
     * 200 and w100 = 400, so sy = 0.25, dstWidth = 100 and dstHeight = (int)(50 + 0.5) = 50. A
     * source smaller in both dimensions keeps scale 1.
     */
    private static Bitmap decodeScaledFile(
            final String photoFilePath, final int srcHeight, final int srcWidth,
            final int shortWidth, final int shortHeight, final int binning
    ) {
        float sx = 1;
        float sy = 1;

        int dstWidth = srcWidth;
        int dstHeight = srcHeight;

        int h100 = (srcHeight * 100) / shortWidth;
        int w100 = (srcWidth * 100) / shortHeight;

        if ((srcHeight < shortWidth) && (srcWidth < shortHeight)) {
            // already smaller than the target, keep the original size
        } else if (h100 > w100) {
            sx = (float) shortWidth / srcHeight;
            sy = sx;

            dstWidth = (int) ((srcWidth * sx) + 0.5);
            dstHeight = shortWidth;
        } else {
            sy = (float) shortHeight / srcWidth;
            sx = sy;

            dstWidth = shortHeight;
            dstHeight = (int) ((srcHeight * sy) + 0.5);
        }

        Bitmap scaled = null;
        Canvas cv = null;
        Matrix mx = null;

        // Non-positive sizes, as from a failed bounds pass, skip the canvas, so the plain decode
        // result, possibly null, is returned.
        if ((dstWidth > 0) && (dstHeight > 0)) {
            scaled = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            cv = new Canvas(scaled);
            mx = new Matrix();
            mx.postScale(sx, sy);
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = binning;

        Bitmap orgBin = BitmapFactory.decodeFile(photoFilePath, options);
        try {
            // Without a canvas, or if drawing throws, the decoded bitmap itself is returned;
            // nulling orgBin keeps the finally block from recycling it.
            if (cv != null) {
                cv.drawBitmap(orgBin, mx, null);
            } else {
                scaled = orgBin;
                orgBin = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            scaled = orgBin;
            orgBin = null;
        } finally {
            // After a successful draw only the scaled copy is returned, so the full-size decode is
            // freed.
            if (orgBin != null) {
                orgBin.recycle();
            }
        }

        return scaled;
    }

    /**
     * Rounds the corners by a fixed 8 dp at the original size, independent of the static radius;
     * any exception, such as a null bitmap or a non-Activity context, returns the input unchanged.
     */
    public static Bitmap toRoundedCorners(Context context, Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap roundedCorner = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedCorner);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            float roundPx = 8;
            roundPx = AppUtils.dpToPx((Activity) context, (int) roundPx);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, rect, paint);
            return roundedCorner;
        } catch (Exception ex) {
            return bitmap;
        }
    }

    /**
     * Names the file with an uppercase random UUID under photoDir; if createNewFile returns false
     * nothing is written but the path is still returned, and I/O exceptions propagate to the
     * caller.
     */
    public static String saveBitmapToTempFile(Bitmap bitmap) throws Exception {
        String filePath = StoragePaths.photoDir + UUID.randomUUID().toString().toUpperCase(Locale.getDefault()) + ".png";
        File file = new File(filePath);
        if (file.createNewFile()) {
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        }
        return filePath;
    }

    /**
     * Does nothing when the file is missing, so the callback is never invoked. Otherwise the post
     * runs in doInBackground off the UI thread, and onPostExecute reports on the UI thread.
     */
    public static void uploadImage(String path, final UploadCallback callback) {
        if (FileUtils.fileExists(path)) {
            new AsyncTask<String, Integer, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    return upload(strings);
                }

                @Override
                protected void onPostExecute(String data) {
                    notifyResult(data);
                }

                protected String upload(String... params) {
                    // Fixed upload endpoint on the configured web server.
                    String url = ImConfig.getInstance().getWebServer() + "/api/common/upload.html";
                    String localPath = params[0];
                    Map<String, String> fileMap = new HashMap<String, String>();
                    fileMap.put("file", localPath);
                    // Login parameters are read on the background thread when the request is
                    // built.
                    String responseStr = HttpUtils.postMultipart(url, buildRequestParams(), fileMap);
                    try {
                        JSONObject obj = new JSONObject(responseStr);
                        String code = obj.getString("err_code");
                        String data = "";
                        // Only err_code "0" yields the data field; any other code, non-JSON text
                        // or a missing field ends as "" and so as onFailed.
                        if (!TextUtils.isEmpty(code) && "0".equals(code)) {
                            data = obj.getString("data");
                        }
                        return data;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }

                protected void notifyResult(String data) {
                    super.onPostExecute(data);
                    if (TextUtils.isEmpty(data)) {
                        callback.onFailed();
                    } else {
                        callback.onSucceeded(data);
                    }
                }

            }.execute(path);
        }
    }

    /**
     * Both methods are called on the UI thread; onSucceeded receives the server's data string
     * unchanged.
     */
    public interface UploadCallback {
        void onFailed();
        void onSucceeded(String path);
    }

    /**
     * Requires current login info; HashMap accepts null values, so an absent property such as
     * appid is sent as null.
     */
    public static Map<String, String> buildRequestParams() {
        String ssid = BAIMManager.getInstance().getLoginInfo().getSsid();
        String uid = BAIMManager.getInstance().getLoginInfo().getUserID();
        String uname = BAIMManager.getInstance().getLoginInfo().getUserName();
        String app_id = BAIMManager.getInstance().getLoginInfo().getProperty("appid");
        String authen = BAIMManager.getInstance().getLoginInfo().getAuthToken();

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("ssid", ssid);
        requestParams.put("uid", uid);
        requestParams.put("uname", uname);
        requestParams.put("app_id", app_id);
        requestParams.put("authen", authen);
        return requestParams;
    }
}
