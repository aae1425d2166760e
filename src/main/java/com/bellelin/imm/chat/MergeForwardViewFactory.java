/*
 * Builds the Android view for one entry of a merged-forward message, choosing a layout from the
 * entry's type code: emoji-parsed text, a picture or GIF, a video cover, or a file card, which
 * becomes a picture view when its name looks like an image. Each media builder computes a local
 * path in the private attachment directory from the attach's file name and shows that file if it
 * exists; otherwise it starts or joins a transfer through AttachDownloadManager or UploadManager.
 * Transfer callbacks change views only inside runOnUiThread on the context cast to Activity, so
 * the context must be an Activity. Clicks open the photo viewer, the video player or the
 * attachment detail screen.
 */
package com.bellelin.imm.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BAMergeForwardingBean;
import com.bellelin.basdk.download.AttachDownloadManager;
import com.bellelin.basdk.download.DownloadListener2;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.imm.R;
import com.bellelin.imm.config.LoginDataManager;
import com.bellelin.imm.manager.EmojiManager;
import com.bellelin.imm.ui.holder.FileMessageHolder;
import com.bellelin.imm.ui.view.BAAttachDetailActivity;
import com.bellelin.imm.ui.view.BAPhotoViewActivity;
import com.bellelin.imm.ui.view.BAPlayVideoActivity;
import com.bellelin.imm.ui.widget.BAGifImageView;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.BitmapCache;
import com.bellelin.imm.util.FileTypeUtils;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.NetworkUtils;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Nothing is built in the constructor; each call to createView inflates or creates a new view tree
 * for the single entry held in item.
 */
public class MergeForwardViewFactory {


    /**
     * Cast to Activity throughout for runOnUiThread and dp conversion, so passing a non-Activity
     * context fails with a ClassCastException.
     */
    private Context context;
    private BAMergeForwardingBean.DataBean item;
    /**
     * Assigned only by createFileView and registered with the managers by attach id; a second
     * createFileView call replaces both fields.
     */
    private UploadListener uploadListener;
    private DownloadListener2 downloadListener;

    public MergeForwardViewFactory(Context context, BAMergeForwardingBean.DataBean item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Type codes: 0 text, 1 picture or GIF, 2 video, 3 file, which may also end up as a picture
     * view. Any other code returns null, so callers must check before adding the result to a
     * layout.
     */
    public View createView() {

        switch (item.getType()) {
            case 0:
                return createTextContentView();
            case 2:
                return createVideoView(item.getAttach());
            case 1:
                return createGifView();
            case 3:
                return createFileView(item.getAttach());
            default:
                return null;
        }

    }

    /**
     * The text size follows the user's setting through createTextView.
     */
    private TextView createTextContentView() {
        TextView textView = createTextView();
        textView.setText(EmojiManager.getInstance().parseEmoji(item.getContent()));
        return textView;
    }

    /**
     * The local path is written into the attach before the existence check, so the viewer opened
     * on click uses the same computed path. Download progress is ignored here, and the placeholder
     * stays empty until the load or the failure drawable arrives.
     */
    private ImageView createGifView() {
        final BAGifImageView gifView = new BAGifImageView(context);
        final String path = attachPath(item.getAttach().getFileMd5());
        item.getAttach().setLocalPath(path);
        // runOnUiThread runs the load at once when already on the UI thread and posts it
        // otherwise, so this builder may be called from a worker thread.
        if (FileUtils.isFileExist(path)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    loadImage(gifView, path);
                }
            };
            ((Activity) context).runOnUiThread(runnable);
        } else {
            AttachDownloadManager.getInstance().download(item.getAttach(), new DownloadListener2() {

                @Override
                public void onDownloadFailed(BAAttach attach, int error) {
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            gifView.setImageResource(R.drawable.im_image_load_failed);
                        }
                    };
                    ((Activity) context).runOnUiThread(run);

                }

                @Override
                public void onDownloadOk(final BAAttach attach) {
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            loadImage(gifView, attach.getLocalPath());
                        }
                    };
                    ((Activity) context).runOnUiThread(run);
                }

                @Override
                public void onDownloading(BAAttach attach, int progress) {
                }
            });
        }
        // item.getAttach() is read at click time, so the viewer receives whatever local path the
        // attach holds then.
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoView(gifView, item.getAttach());
            }
        });
        return gifView;
    }

    /**
     * Maps the stored text-size setting to sp: 1 gives 14, 2 gives 18, and any other value,
     * including an unset 0, gives 16. setTextSize(float) interprets the number as sp.
     */
    public TextView createTextView() {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int textSizeType = LoginDataManager.getInstance().getTextSize();
        int textSize;
        switch (textSizeType) {
            case 1:
                textSize = 14;
                break;
            case 2:
                textSize = 18;
                break;
            default:
                textSize = 16;
        }
        textView.setTextSize(textSize);
        return textView;
    }

    /**
     * Paths ending in "gif" or "GIF" are set directly as a content URI so the GIF view can animate
     * them. Any other path, including null or "a.Gif", goes through the image loader. For example,
     * "x/a.GIF" takes the URI branch and "x/a.jpg" takes the loader branch.
     */
    private void loadImage(final BAGifImageView gifImageView, String path) {
        if (path != null && (path.endsWith("gif") || path.endsWith("GIF"))) {
            gifImageView.setImageURI(AppUtils.getUriForFile(context, new File(path)));
        } else {
            NetworkUtils.loadImage(context, gifImageView, path, new RequestListener() {
                @Override
                public boolean onResourceReady(Object model, Object target, Target target1, DataSource dataSource, boolean isFirstResource) {
                    // Resets a fixed height, such as the 150dp from createImageView, to wrap
                    // content once the picture is ready. Returning false lets Glide still put the
                    // resource into the view.
                    gifImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide's normal path; the view
                    // keeps whatever drawable it already showed.
                    return false;
                }
              
            });
        }

    }


    /**
     * Inflated with a null parent, so the root's XML layout params only apply once a parent adds
     * the view. The three children show the cover, the play icon and a size or progress label.
     */
    private View createVideoView(final BAAttach attach) {
        View videoView = LayoutInflater.from(context).inflate(R.layout.im_chat_video_view, null);
        final ImageView imgVideoCover = (ImageView) videoView.findViewById(R.id.img_chat_item_video);
        final ImageView imgVideoStart = (ImageView) videoView.findViewById(R.id.img_video_start);
        final TextView tvVideoSize = (TextView) videoView.findViewById(R.id.tv_video_size);

        String path = attachPath(attach.getFileMd5());
        attach.setLocalPath(path);

        if (FileUtils.isFileExist(path)) {
            // The cached bitmap is fetched by the video's local path on the calling thread, and
            // the posted block only uses it.
            final Bitmap bitmap = BitmapCache.getInstance().getBitmap(attach.getLocalPath());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    File file = new File(attach.getLocalPath());
                    try {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        // available() serves as a non-empty check here: a zero-length file shows
                        // the failure drawable, as does an empty bitmap. If the file vanished
                        // after the existence check, the exception is printed and the inflated
                        // defaults stay.
                        int iFileLength = fileInputStream.available();
                        fileInputStream.close();
                        if (iFileLength > 0 && !AvatarLoader.isEmptyBitmap(bitmap)) {
                            imgVideoCover.setImageBitmap(AvatarLoader.toRoundedCorners(context, bitmap));
                            imgVideoStart.setVisibility(View.VISIBLE);
                        } else {
                            imgVideoCover.setImageResource(R.drawable.im_image_load_failed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ((Activity) context).runOnUiThread(runnable);
        } else {
            // Not yet downloaded: the label shows the formatted size followed by a fixed prompt,
            // over a white placeholder with the play icon visible, to invite a tap.
            tvVideoSize.setVisibility(View.VISIBLE);
            tvVideoSize.setText(FileUtils.formatFileSize(attach.getFileSize()) + "  " + "点击加载");
            imgVideoCover.setImageResource(R.drawable.im_white);
            imgVideoStart.setVisibility(View.VISIBLE);
        }

        videoView.setBackgroundResource(R.drawable.im_msg_attach_file_background);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFileAvailable decides between playing and downloading; the player receives the
                // local path under the PLAY_SWITCH_MOVIE extra.
                if (attach.isFileAvailable()) {
                    Intent intent = new Intent(context, BAPlayVideoActivity.class);
                    intent.putExtra("PLAY_SWITCH_MOVIE", attach.getLocalPath());
                    context.startActivity(intent);
                } else {
                    startDownload();
                }
            }

            // Each tap while the file is unavailable calls download again. Progress 42, for
            // example, shows "42%" followed by two spaces and the downloading string.
            private void startDownload() {

                AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                    @Override
                    public void onDownloading(BAAttach attach, final int progress) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                        tvVideoSize.setText(progress + "%" + "  " + context.getResources().getString(R.string.im_text_downloading));
                                    }
                                };
                                ((Activity) context).runOnUiThread(run);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(BAAttach attach, int error) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToastRes(R.string.im_text_download_failed);
                                        // Restores the size-and-prompt label after the failure
                                        // toast so the user can tap to retry.
                                        tvVideoSize.setText(FileUtils.formatFileSize(attach.getFileSize()) + "  " + "点击加载");
                                    }
                                };
                                ((Activity) context).runOnUiThread(run);
                            }
                        });
                    }

                    @Override
                    public void onDownloadOk(final BAAttach attach) {
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                // On success the label is hidden and the cover is replaced only if
                                // the cache returns a non-empty bitmap; otherwise the white
                                // placeholder remains.
                                tvVideoSize.setVisibility(View.GONE);
                                imgVideoStart.setVisibility(View.VISIBLE);
                                Bitmap bitmap = BitmapCache.getInstance().getBitmap(attach.getLocalPath());
                                if (!AvatarLoader.isEmptyBitmap(bitmap)) {
                                    imgVideoCover.setImageBitmap(AvatarLoader.toRoundedCorners(context, bitmap));
                                }
                            }
                        };
                        ((Activity) context).runOnUiThread(run);
                    }
                });
            }
        });
        return videoView;
    }

    /**
     * Names recognised as images go to createImageView and never get a file card. A source type of
     * 1 shows the folder icon; any other source type uses the icon for the file name's type.
     */
    private View createFileView(final BAAttach fileAttach) {
        if (FileTypeUtils.isImageFile(fileAttach.getFileMd5())) {
            return createImageView(fileAttach);
        }
        View item = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_content_file, null);
        final FileMessageHolder holder = FileMessageHolder.bind(item);

        if (fileAttach.getSourceType() != 1) {
            holder.icon.setImageResource(FileUtils.getFileIconRes(context, fileAttach.getFileMd5()));
        } else {
            holder.icon.setImageResource(R.drawable.im_file_folder);
        }

        String path = attachPath(fileAttach.getFileMd5());
        // Unlike the other builders, the local path is set only when the file is present, and
        // status 1 is set too, so the status switch below picks the downloaded label.
        if (FileUtils.isFileExist(path)) {
            fileAttach.setLocalPath(path);
            fileAttach.setStatus(1);
            holder.status.setText(context.getString(R.string.im_text_downloaded));
        }
        holder.name.setText(fileAttach.getFileMd5());
        // Caps the name at 120dp so long names are cut off before they push the size out of the
        // card.
        holder.name.setMaxWidth(AppUtils.dpToPx((Activity) context, 120));
        // The size is passed as a decimal string, since formatFileSizeText takes text rather than
        // a number.
        String size = String.valueOf(fileAttach.getFileSize());
        holder.size.setText(FileUtils.formatFileSizeText(size));
        holder.progress.setVisibility(View.GONE);
        holder.progress.setMax(100);

        // Upload progress 37, for example, shows the bar at 37 of 100 and the status text "37%";
        // failure or success hides the bar and sets the matching label.
        uploadListener = new UploadListener() {

            @Override
            public void onUploading(BAAttach attach, final int progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.status.setText(progress + "%");
                        holder.progress.setProgress(progress);
                    }
                });
            }

            @Override
            public void onUploadFailed(BAAttach attach, int error) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_upload_failed);
                    }
                });
            }

            @Override
            public void onUploadOk(BAAttach attach) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_upload_ok);
                    }
                });
            }
        };

        // Mirrors the upload listener for downloads. On success it copies status and path into
        // fileAttach on the callback thread before posting, so a later click passes the updated
        // attach to the detail screen.
        downloadListener = new DownloadListener2() {

            @Override
            public void onDownloading(BAAttach attach, final int progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.status.setText(progress + "%");
                        holder.progress.setProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFailed(BAAttach attach, int error) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_download_failed);

                    }
                });
            }

            @Override
            public void onDownloadOk(BAAttach attach) {
                fileAttach.setStatus(attach.getStatus());
                fileAttach.setLocalPath(attach.getLocalPath());
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_downloaded);
                    }
                });
            }

        };
        // Pick the status label and re-attach to a running transfer, if any
        int statusLabel;
        // Status codes: 2 download failed, 1 downloaded, 4 sent, 5 send failed, 3 not sent, and
        // anything else not downloaded. Codes 2 and other values register the download listener, 5
        // and 3 register the upload listener, and 1 and 4 register nothing.
        if (fileAttach.getStatus() == 2) {
            statusLabel = R.string.im_text_download_failed;
            AttachDownloadManager.getInstance().addListener(fileAttach.getAttachId(), downloadListener);
        } else if (fileAttach.getStatus() == 1) {
            statusLabel = R.string.im_text_downloaded;
        } else if (fileAttach.getStatus() == 4) {
            statusLabel = R.string.im_text_sent;
        } else if (fileAttach.getStatus() == 5) {
            statusLabel = R.string.im_text_sent_failed;
            UploadManager.getInstance().addListener(fileAttach.getAttachId(), uploadListener);
        } else if (fileAttach.getStatus() == 3) {
            statusLabel = R.string.im_text_not_sent;
            UploadManager.getInstance().addListener(fileAttach.getAttachId(), uploadListener);
        } else {
            statusLabel = R.string.im_text_not_downloaded;
            AttachDownloadManager.getInstance().addListener(fileAttach.getAttachId(), downloadListener);
        }

        // When fileprotect is "1" and userdisableacceptfile is "0", the status text is blanked,
        // the pcInfo hint is shown and clicks only raise a toast. Any other combination shows the
        // chosen label and hides the hint without removing its space.
        final String fileProtect = BAIMManager.getInstance().getLoginInfo().getSysParam("fileprotect");
        final String userDisableAcceptFile = BAIMManager.getInstance().getLoginInfo().getSysParam("userdisableacceptfile");

        if (fileProtect.equals("1") && userDisableAcceptFile.equals("0")) {
            holder.status.setText("");
            holder.pcInfo.setVisibility(View.VISIBLE);
        } else {
            holder.status.setText(statusLabel);
            holder.pcInfo.setVisibility(View.INVISIBLE);
        }

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileProtect.equals("1") && userDisableAcceptFile.equals("0")) {
                    ToastUtils.showToastRes(R.string.filePCRead);
                } else {
                    // Registers the download listener again before opening the detail screen, so a
                    // download of this attach id can still update this card's progress and label.
                    AttachDownloadManager.getInstance().addListener(fileAttach.getAttachId(), downloadListener);
                    Intent intent = new Intent(context, BAAttachDetailActivity.class);
                    // The attach travels as an intent extra, which requires BAAttach to be
                    // Serializable or Parcelable.
                    intent.putExtra("attach", fileAttach);
                    context.startActivity(intent);
                }
            }
        });
        return item;
    }


    /**
     * Starts at a fixed 150dp height, bounded to 200dp wide and 150dp tall with preserved aspect
     * ratio, and shows the default drawable until the picture loads.
     */
    private View createImageView(final BAAttach attach) {
        final BAGifImageView imageView = new BAGifImageView(context);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vp.height = AppUtils.dpToPx((Activity) context, 150);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(AppUtils.dpToPx((Activity) context, 200));
        imageView.setMaxHeight(AppUtils.dpToPx((Activity) context, 150));
        imageView.setLayoutParams(vp);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.im_image_default);
        String path = attachPath(attach.getFileMd5());
        attach.setLocalPath(path);

        if (FileUtils.isFileExist(path)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    loadImage(imageView, attach.getLocalPath());
                }
            };
            ((Activity) context).runOnUiThread(runnable);
        } else {
            // Each branch below passes the same file name to attachPath, so the local path ends up
            // equal to the one already set above before the download starts.
            String fileName = attach.getFileMd5();
            Log.i("hhhhh", "createScreenShotView: " + fileName);

            if (!(fileName.endsWith("gif") || fileName.endsWith("GIF"))) {
                if (fileName.contains(".")) {
                    attach.setLocalPath(attachPath(fileName));
                } else {
                    attach.setLocalPath(attachPath(attach.getFileMd5()));
                }

            } else {
                attach.setLocalPath(attachPath(attach.getFileMd5()));

            }

            // A failed download swaps in the failure drawable, and a finished one loads the file
            // through loadImage. Progress is ignored in this automatic download.
            AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {

                @Override
                public void onDownloadFailed(BAAttach attach, int error) {
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.im_image_load_failed);
                        }
                    };
                    ((Activity) context).runOnUiThread(run);

                }

                @Override
                public void onDownloadOk(final BAAttach attach) {
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            loadImage(imageView, attach.getLocalPath());
                        }
                    };
                    ((Activity) context).runOnUiThread(run);
                }

                @Override
                public void onDownloading(BAAttach attach, int progress) {
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap on an unavailable picture starts another download. Every progress callback
                // raises a toast, a failure raises a different toast, and completion opens the
                // viewer straight from the callback.
                if (attach.isFileAvailable()) {
                    openPhotoView((ImageView) v, attach);
                } else {
                    AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {

                        @Override
                        public void onDownloading(BAAttach attach, int progress) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToastRes(R.string.im_file_not_downloading);
                                }
                            });

                        }

                        @Override
                        public void onDownloadFailed(BAAttach attach, int error) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToastRes(R.string.im_file_not_download_or_not_exist);
                                }
                            });
                        }

                        @Override
                        public void onDownloadOk(final BAAttach attach) {
                            openPhotoView((ImageView) v, attach);
                        }
                    });

                }

            }
        });

        return imageView;
    }

    /**
     * Keeps only the last path segment, so "docs/a.png" becomes the private attachment directory
     * followed by "a.png". A null name appends the text "null", because string concatenation
     * renders null that way.
     */
    private static String attachPath(String fileName) {
        String name = fileName == null ? null : new File(fileName).getName();
        return StoragePaths.privateAttachDir + name;
    }

    /**
     * Builds a one-item list, so current_page is always indexOf plus one, which is 1, a one-based
     * page. That holds even for a null path, since indexOf finds the null entry at index 0.
     */
    private void openPhotoView(ImageView iv, BAAttach attach) {
        ArrayList<String> sourceList = new ArrayList<>();
        sourceList.add(attach.getLocalPath());
        Intent intent = new Intent(iv.getContext(), BAPhotoViewActivity.class);
        intent.putExtra("current_page", sourceList.indexOf(attach.getLocalPath()) + 1);
        intent.putStringArrayListExtra("source_image", sourceList);
        iv.getContext().startActivity(intent);
    }
}
