/*
 * Shows a swipeable full-screen set of images, taken from the launching intent's "source_image"
 * list, with a "current/total" counter that updates as the user swipes. onCreate reads the extras
 * and passes them to showPhotos. showPhotos builds one PhotoView per page: a tap closes the screen
 * and a long press may open a save dialog. The dialog leads to saveFile, which copies a local file
 * into the DCIM folder under a name that is not already taken. For web images the path first goes
 * through ImageSaver, which then calls saveFile. The isWebUrl flag is shared by loading and
 * saving.
 */
package com.bellelin.imm.ui.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.widget.BAPhotoViewPager;
import com.bellelin.imm.util.ImageSaver;
import com.bellelin.imm.util.NetworkUtils;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BAPhotoViewActivity extends BABaseActivity {

    /**
     * Set from the "webUrl" extra in onCreate before the pager is built. It decides how each page
     * loads its image and whether a save goes through ImageSaver first.
     */
    private Boolean isWebUrl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_photo_view);
        ArrayList<String> sources = getIntent().getStringArrayListExtra("source_image");
        // One-based page number, so the counter shows it as it is and showPhotos subtracts one for
        // the pager; e.g. 3 with five sources shows "3/5" and selects index 2.
        int currentPage = getIntent().getIntExtra("current_page", 1);
        isWebUrl = getIntent().getBooleanExtra("webUrl", false);
        TextView tvPageCount = (TextView) findViewById(R.id.tv_page_count);
        tvPageCount.setText(currentPage + "/" + sources.size());
        showPhotos(sources, currentPage, tvPageCount);
    }

    /**
     * The sources list is captured by the anonymous adapter and listener, so both read the same
     * list for the count, the loads and the saves.
     */
    private void showPhotos(final ArrayList<String> sources, int currentPage, final TextView tvPageCount) {
        BAPhotoViewPager vpPhoto = (BAPhotoViewPager) findViewById(R.id.vp_photo);
        vpPhoto.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return sources.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A new view is built for each page as the pager asks for it, and destroyItem
                // removes it again, so views are never reused between pages.
                PhotoView photoView = new PhotoView(BAPhotoViewActivity.this);
                if (isWebUrl) {
                    NetworkUtils.loadImage(photoView, sources.get(position));
                } else {
                    try {
                        NetworkUtils.loadImage(photoView, "file://" + sources.get(position));
                    } catch (Exception e) {

                    }
                }
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Saving is offered only when the login info's "fileprotect" system
                        // parameter equals "0"; any other value shows the file-protect toast
                        // instead.
                        if (BAIMManager.getInstance().getLoginInfo().getSysParam("fileprotect").equals("0")) {
                            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                            //检查权限
                            if (androidx.core.content.ContextCompat.checkSelfPermission(BAPhotoViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // When write permission is missing, this long press only requests
                                // both storage permissions with request code 1 and does not open
                                // the dialog.
                                ActivityCompat.requestPermissions(BAPhotoViewActivity.this, perms, 1);
                            } else {
                                showSaveDialog(sources.get(position));
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.fileProtect));
                        }
                        // Returning true consumes the long press, so the click listener's finish()
                        // does not also run for the same touch.
                        return true;
                    }
                });
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the PhotoView returned by instantiateItem, so an
                // identity check matches a page to its view.
                return view == object;
            }
        });
        // Turns the one-based page number into the pager's zero-based index.
        vpPhoto.setCurrentItem(currentPage - 1);
        vpPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position is zero-based, so one is added back; e.g. selecting index 0 of 4
                // shows "1/4".
                tvPageCount.setText(position + 1 + "/" + sources.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Copies the file at sPath into external DCIM storage, inserts it into MediaStore images,
     * broadcasts a media scan and shows a success toast. On FileNotFoundException or IOException
     * it logs the error and returns before the broadcast and the toast.
     */
    public void saveFile(String sPath) {

        Log.i("hhhhhh", "saveFile: " + sPath);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String name = new File(sPath).getName();
        // A name without a dot gets ".jpg", e.g. "abc" becomes "abc.jpg", so the copy has an image
        // extension.
        if (!name.contains(".")) {
            name = name + ".jpg";
        }

        String path = "";
        // When Build.BRAND exactly matches this one brand string, the copy goes under DCIM/Camera;
        // every other brand puts it directly in DCIM.
        if (Build.BRAND.equals("Xiaomi")) { // 小米手机
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + name;
        } else {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + name;
        }


        File file = new File(path);
        String baseName = name;
        // Tries new names in the same folder until one is free. Each candidate is built from
        // baseName, not from the previous candidate, with a fresh timestamp: the first clash gives
        // "<yyyyMMddHHmmss>_1_photo.jpg", the next uses "_2_".
        for (int i = 1; file.exists(); i++) {
            name = df.format(new Date()) + "_" + i + "_" + baseName;
            file = new File(file.getParentFile(), name);
        }
        // Reassigned so that the scan broadcast below names the file actually written, not the
        // first candidate.
        path = file.getPath();
        FileChannel outChannel = null;
        FileChannel inChannel = null;
        try {
            outChannel = new FileOutputStream(file).getChannel();
            inChannel = new FileInputStream(new File(sPath)).getChannel();
            // Copies the whole source in a single transfer, starting at offset 0 of the new file.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            outChannel.close();
            inChannel.close();
            // The MediaStore entry takes the final name, including any timestamp prefix added
            // above, as its title.
            MediaStore.Images.Media.insertImage(BAPhotoViewActivity.this.getContentResolver(), file.getAbsolutePath(), name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            // Runs on success and on failure. closeChannel skips a null channel, so if the input
            // stream fails to open, the output channel that was already opened is still closed.
            closeChannel(outChannel);
            closeChannel(inChannel);
        }

        // Reached only after a successful copy, because each catch returns.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
        sendBroadcast(intent);
        ToastUtils.showToast(getString(R.string.im_text_save_ok));
    }

    /**
     * Logs an IOException instead of throwing it, so both calls in the finally block always run.
     */
    private static void closeChannel(FileChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * sPath is the same string the page loaded, either a local path or a web URL, depending on
     * isWebUrl.
     */
    private void showSaveDialog(final String sPath) {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        View view = View.inflate(this, R.layout.dialog_photo_view_action, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Pins the dialog to the bottom of the screen at full width, with a height that wraps its
        // content and a push-up animation.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Animations_BottomPush);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.tv_save_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A web picture is downloaded first and then saved as a local one.
                if (isWebUrl) {
                    ImageSaver.saveImage(sPath, BAPhotoViewActivity.this::saveFile);
                } else {
                    saveFile(sPath);
                }
                // The dialog is dismissed as soon as the save call returns.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
