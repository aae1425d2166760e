/*
 * Lets the user pick a group picture and returns the choice to the caller: either one of seven
 * default drawables or a custom photo taken with the camera or picked from the gallery. The
 * take-photo tile, seven default tiles and a preview are drawn through loadPic, which caches
 * circular, scaled bitmaps by key and adds a border whose value marks the selected tile
 * (-11676673) or an unselected one (5100543). A custom photo goes through a chain of activity
 * results: camera or gallery, then a crop request whose bitmap is saved to a temp file.
 * selectedPicKey and selectedDefaultView together hold the current choice, and on confirm the key
 * is returned with a flag saying whether it names a drawable.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BottomMenuDialog;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.ResourceUtils;

import java.io.File;
import java.io.IOException;

public class BASelectPicActivity extends BABaseActivity {
    /**
     * Request codes for startActivityForResult; the photo and gallery results both lead to a crop
     * request, and only the crop result carries the final bitmap.
     */
    public static final int ACTION_TAKE_PHOTO = 1;
    public static final int ACTION_SELECT_IMAGE = 2;
    public static final int ACTION_GET_PHOTO_CLIPPING = 3;

    /**
     * Default tile currently highlighted, or null when the choice is a custom photo; whether it is
     * non-null is returned as the isRes flag.
     */
    private ImageView selectedDefaultView;
    /**
     * File the camera was asked to write to; set when the camera is launched and cleared when its
     * result is consumed.
     */
    private String cameraPhotoPath;
    /**
     * Current choice: a drawable name while a default tile is highlighted, otherwise a file path
     * that loadPic decodes with BitmapFactory.decodeFile.
     */
    private String selectedPicKey;

    /**
     * Keyed by the same strings as selectedPicKey; holds circled, scaled bitmaps without a border,
     * so one entry serves both border values.
     */
    private LruCache<String, Bitmap> pictureCache;

    /**
     * Prefix of the default drawable names; appending 1 to 7 gives the keys that showDefaultPic
     * and the tile clicks load.
     */
    public static final String RES_IMAGE_VIEW_HEAD = "im_group_pic_default_";
    public static final String INTENT_EXTRA_KEY_RESULT = "selectResult";
    public static final String INTENT_EXTRA_KEY_RESULT_IS_RES = "isRes";

    /**
     * ivDefaultPic1 is the take-photo tile; ivDefaultPic2 to ivDefaultPic8 show default images 1
     * to 7.
     */
    @BindView(R.id.iv_default_pic_1)
    ImageView ivDefaultPic1;
    @BindView(R.id.iv_default_pic_2)
    ImageView ivDefaultPic2;
    @BindView(R.id.iv_default_pic_3)
    ImageView ivDefaultPic3;
    @BindView(R.id.iv_default_pic_4)
    ImageView ivDefaultPic4;
    @BindView(R.id.iv_default_pic_5)
    ImageView ivDefaultPic5;
    @BindView(R.id.iv_default_pic_6)
    ImageView ivDefaultPic6;
    @BindView(R.id.iv_default_pic_7)
    ImageView ivDefaultPic7;
    @BindView(R.id.iv_default_pic_8)
    ImageView ivDefaultPic8;
    @BindView(R.id.iv_selected_pic)
    ImageView ivSelectedPic;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //1.判断是否调用相机出错或者取消操作
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ACTION_SELECT_IMAGE) {
            // Gallery pick: the content Uri is turned into a file path and, if that path is valid,
            // wrapped again as a Uri through AppUtils for the crop request.
            Uri uri = data.getData();
            String path = FileUtils.getPathFromUri(this, uri);
            if (FileUtils.isFilePathValid(path)) {
                startPhotoZoom(AppUtils.getUriForFile(this, new File(path)));
            }
        } else if (requestCode == ACTION_TAKE_PHOTO) {
            if (FileUtils.isFilePathValid(cameraPhotoPath)) {
                String path = cameraPhotoPath;
                // Cleared before cropping so that a later result cannot reuse the same file.
                cameraPhotoPath = null;
                startPhotoZoom(AppUtils.getUriForFile(this, new File(path)));
            }
        } else if (requestCode == ACTION_GET_PHOTO_CLIPPING) {
            try {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // 获得图片
                    Bitmap bitmap = extras.getParcelable("data");
                    // Must run before selectedPicKey is overwritten, because the previous default
                    // tile is redrawn with its own key and the unselected border value.
                    if (selectedDefaultView != null) {
                        loadPic(selectedDefaultView, selectedPicKey, true, 5100543);
                    }
                    // The returned key is then loaded with isRes false, so loadPic decodes it as a
                    // file.
                    selectedPicKey = AvatarLoader.saveBitmapToTempFile(bitmap);
                    loadPic(ivSelectedPic, selectedPicKey, false, -11676673);
                    // 新选择的图(非这8个默认图片)，取消之前被选择的默认图的扩际边框
                    selectedDefaultView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_select_pic);
        ButterKnife.bind(this);

        initTitleBar(findViewById(R.id.view_select_pic_title));
        titleName.setText(R.string.im_edit_group_info);

        // 创建图片缓存（使用最大内存的/12做缓存）
        int maxMem = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // maxMemory is in bytes, so maxMem is in KiB; for example, a 256 MiB heap gives 262144,
        // and 262144 / 12 = 21845 becomes the cache's maxSize.
        pictureCache = new LruCache<>(maxMem / 12);

        // The first tile always shows the camera icon, the preview first gets a placeholder
        // drawable, and then all seven defaults are drawn unselected.
        ivDefaultPic1.setImageResource(R.drawable.im_take_photo_icon);
        loadPic(ivSelectedPic, "im_recent_group_icon", true, -11676673);
        showDefaultPic(1, 5100543);
        showDefaultPic(2, 5100543);
        showDefaultPic(3, 5100543);
        showDefaultPic(4, 5100543);
        showDefaultPic(5, 5100543);
        showDefaultPic(6, 5100543);
        showDefaultPic(7, 5100543);

        // The caller passes the current choice back in; with isRes set, the key's last character
        // picks the tile to highlight, so im_group_pic_default_3 gives 3 and ivDefaultPic4 is
        // redrawn with the selected border.
        String result = getIntent().getStringExtra(INTENT_EXTRA_KEY_RESULT);
        boolean isRes = getIntent().getBooleanExtra(INTENT_EXTRA_KEY_RESULT_IS_RES, false);
        selectedPicKey = result;
        if (isRes) {
            String keyNum = selectedPicKey.substring(selectedPicKey.length() - 1);
            if (TextUtils.isDigitsOnly(keyNum)) {
                // A digit such as 0 or 9 is clamped by showDefaultPic to position 1, which
                // highlights ivDefaultPic2.
                selectedDefaultView = showDefaultPic(Integer.valueOf(keyNum), -11676673);
                loadPic(ivSelectedPic, selectedPicKey, true, -11676673);
            }
        } else {
            // A non-resource key is a file path, so only the preview is updated and no default
            // tile is highlighted.
            loadPic(ivSelectedPic, selectedPicKey, false, -11676673);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 图片展示
     */
    private ImageView showDefaultPic(int positionNum, int textColor) {
        // Position n is drawn in the tile after it because tile 1 is the camera button; for
        // example, 3 loads im_group_pic_default_3 into ivDefaultPic4. Values outside 1 to 7 become
        // 1.
        if (positionNum < 1 || positionNum > 7) {
            positionNum = 1;
        }

        ImageView view;
        String defaultPicKey = RES_IMAGE_VIEW_HEAD + positionNum;
        switch (positionNum) {
            case 1:
                view = ivDefaultPic2;
                loadPic(view, defaultPicKey, true, textColor);
                break;
            case 2:
                view = ivDefaultPic3;
                loadPic(view, defaultPicKey, true, textColor);
                break;
            case 3:
                view = ivDefaultPic4;
                loadPic(view, defaultPicKey, true, textColor);
                break;
            case 4:
                view = ivDefaultPic5;
                loadPic(view, defaultPicKey, true, textColor);
                break;
            case 5:
                view = ivDefaultPic6;
                loadPic(view, defaultPicKey, true, textColor);
                break;
            case 6:
                view = ivDefaultPic7;
                loadPic(view, defaultPicKey, true, textColor);
                break;
            case 7:
                view = ivDefaultPic8;
                loadPic(view, defaultPicKey, true, textColor);
                break;
            default:
                view = null;
                break;
        }
        // Returned so that onCreate can record the tile it highlighted.
        return view;
    }

    /**
     * Draws key into view. On a cache miss it decodes the drawable named key (isRes) or the file
     * at key, crops it to a circle, scales it to 79 dp square and caches it. Every call then adds
     * a 3 dp border of textColor to a new bitmap, leaving the cached one unbordered, and returns
     * the cached bitmap.
     */
    private Bitmap loadPic(ImageView view, String key, boolean isRes, int textColor) {
        Bitmap bitmap = pictureCache.get(key);
        if (bitmap == null) {
            Bitmap orgBitmap;
            if (isRes) {
                orgBitmap = BitmapFactory.decodeResource(getResources(),
                        ResourceUtils.getDrawableResId(this, key));
            } else {
                orgBitmap = BitmapFactory.decodeFile(key);
            }
            int size = AppUtils.dpToPx(this, 79);
            bitmap = AvatarLoader.toCircleBitmap(orgBitmap);
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            pictureCache.put(key, bitmap);
        }
        int strokeWidth = AppUtils.dpToPx(this, 3);
        view.setImageBitmap(AvatarLoader.addBorder(bitmap, strokeWidth, textColor, false));
        return bitmap;
    }

    /**
     * Item order matters: index 0 is take photo and index 1 is select image, matching the cases in
     * onPicSourceChosen.
     */
    private void showPicSourceDialog() {
        new BottomMenuDialog(this)
                .addItem(getString(R.string.im_text_take_photo), R.color.colorPopupItemEnable)
                .addItem(getString(R.string.im_text_select_image), R.color.colorPopupItemEnable)
                .setOnItemClickListener(which -> onPicSourceChosen(which)).show();
    }

    /**
     * Starts the camera or the gallery for a result; any other index does nothing.
     */
    private void onPicSourceChosen(int which) {
        switch (which) {
            case 0:
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File picFile = AppUtils.createImageFile();

                    // The camera writes the full image to picFile instead of returning it in the
                    // result.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getUriForFile(this, picFile));

                    startActivityForResult(intent, ACTION_TAKE_PHOTO);
                    // The result arrives in a later onActivityResult call, so recording the path
                    // here still comes first; if createImageFile throws, the camera is not started
                    // and cameraPhotoPath keeps its old value.
                    cameraPhotoPath = picFile.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ACTION_SELECT_IMAGE);
                break;
        }
    }

    @OnClick({R.id.iv_default_pic_1, R.id.iv_default_pic_2, R.id.iv_default_pic_3, R.id.iv_default_pic_4,
            R.id.iv_default_pic_5, R.id.iv_default_pic_6, R.id.iv_default_pic_7, R.id.iv_default_pic_8, R.id.btn_ensure_btn})
    public void onClick(View view) {
        // Tile 1 opens the source dialog; tiles 2 to 8 select default images 1 to 7.
        switch (view.getId()) {
            case R.id.btn_ensure_btn: {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(INTENT_EXTRA_KEY_RESULT, selectedPicKey);
                // The caller learns whether the key is a drawable name or a file path from whether
                // a default tile is highlighted.
                resultIntent.putExtra(INTENT_EXTRA_KEY_RESULT_IS_RES, selectedDefaultView != null);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            }
            case R.id.iv_default_pic_1:
                showPicSourceDialog();
                break;
            case R.id.iv_default_pic_2:
                selectDefaultPic(ivDefaultPic2, RES_IMAGE_VIEW_HEAD + "1");
                break;
            case R.id.iv_default_pic_3:
                selectDefaultPic(ivDefaultPic3, RES_IMAGE_VIEW_HEAD + "2");
                break;
            case R.id.iv_default_pic_4:
                selectDefaultPic(ivDefaultPic4, RES_IMAGE_VIEW_HEAD + "3");
                break;
            case R.id.iv_default_pic_5:
                selectDefaultPic(ivDefaultPic5, RES_IMAGE_VIEW_HEAD + "4");
                break;
            case R.id.iv_default_pic_6:
                selectDefaultPic(ivDefaultPic6, RES_IMAGE_VIEW_HEAD + "5");
                break;
            case R.id.iv_default_pic_7:
                selectDefaultPic(ivDefaultPic7, RES_IMAGE_VIEW_HEAD + "6");
                break;
            case R.id.iv_default_pic_8:
                selectDefaultPic(ivDefaultPic8, RES_IMAGE_VIEW_HEAD + "7");
                break;
            default:
                break;
        }
    }

    /**
     * Highlights a default tile. A repeat click on the highlighted tile does nothing; otherwise
     * the old tile is redrawn unselected with the still-unchanged selectedPicKey, then the new
     * tile and the preview are drawn with the new key.
     */
    private void selectDefaultPic(ImageView imageView, String defaultPicKey) {
        if (imageView.equals(selectedDefaultView)) {
            return;
        }

        if (selectedDefaultView != null) {
            loadPic(selectedDefaultView, selectedPicKey, true, 5100543);
        }
        selectedDefaultView = imageView;
        selectedPicKey = defaultPicKey;
        loadPic(selectedDefaultView, defaultPicKey, true, -11676673);
        loadPic(ivSelectedPic, defaultPicKey, true, -11676673);
    }

    /**
     * Asks a crop activity for a 1:1, 160 by 160 crop of uri. With return-data set, the bitmap
     * comes back in the result extras under data, which the ACTION_GET_PHOTO_CLIPPING branch
     * reads.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true"); // 设置裁剪
        intent.putExtra("aspectX", 1); // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160); // outputX , outputY :裁剪图片宽高
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, ACTION_GET_PHOTO_CLIPPING);
    }
}
