/*
 * Turns the first attachment of one chat message into a display view and places it in a layout.
 * The constructor loads the message's attachments by message id. buildViews picks a builder from
 * the first attachment's source type and stores the result in views. attachViews then moves those
 * views into a container, so buildViews must run first. File, image, voice and video builders
 * start or follow transfers through the download and upload managers, and their listeners post
 * view updates with runOnUiThread, so the context has to be an Activity for those paths.
 */
package com.bellelin.imm.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BAMergeForwardingBean;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.download.AttachDownloadManager;
import com.bellelin.basdk.download.DownloadListener2;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.imm.R;
import com.bellelin.imm.config.LoginDataManager;
import com.bellelin.imm.manager.EmojiManager;
import com.bellelin.imm.manager.VoicePlayerManager;
import com.bellelin.imm.ui.adapter.CollectionAdapter;
import com.bellelin.imm.ui.holder.FileMessageHolder;
import com.bellelin.imm.ui.view.BAAttachDetailActivity;
import com.bellelin.imm.ui.view.BALocationInfoActivity;
import com.bellelin.imm.ui.view.BAPlayVideoActivity;
import com.bellelin.imm.ui.view.BAUserDetailActivity;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.BitmapUtils;
import com.bellelin.imm.util.FileTypeUtils;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.SpeakerController;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ChatAttachViews {

    /**
     * Loaded once in the constructor; only the element at index 0 chooses the view type, while the
     * mention path walks the list from index 0 onward.
     */
    private List<BAAttach> attachments;
    private LinearLayout container;

    private Context context;
    private BAMessage message;

    /**
     * Filled by buildViews and added in order by attachViews; each buildViews call appends, so
     * calling it twice yields two views for the same attachment.
     */
    private List<View> views;
    /**
     * Used only when an upload fails, to make the list rebind its rows.
     */
    private CollectionAdapter adapter;

    /**
     * A null message gives an empty BAMessage and an empty attachment list, so buildViews later
     * returns without creating any view.
     */
    public ChatAttachViews(Context context, BAMessage message, CollectionAdapter adapter) {
        this.context = context;
        this.views = new ArrayList<>();
        this.adapter = adapter;
        if (message != null) {
            this.message = message;
            // The attachment query runs synchronously on the calling thread, keyed by the message
            // id.
            this.attachments = BADataHelper.getAttachesByMsgId(context, message.getId());
        } else {
            this.message = new BAMessage();
            this.attachments = new ArrayList<>();
        }
    }

    /**
     * Produces at most one view per call, chosen by the first attachment; a source type with no
     * matching case adds nothing.
     */
    public void buildViews() {
        if (attachments.size() == 0 || attachments == null) return;
        BAAttach attach = attachments.get(0);
        switch (attach.getSourceType()) {
            case 4:
                views.add(createVideoView(attach));
                break;
            case 3:
                views.add(createVoiceView(attach));
                break;
            case 6:
                views.add(createLinkView(attach));
                break;
            case 2:
                views.add(createImageView(attach));
                break;
            case 0:
            case 1:
                views.add(createFileView(attach));
                break;
            case 5:
                views.add(createLocationView(attach));
                break;
            case 10001:
            case 10002:
            case 10003:
                // Mention types render as one line of text; every consecutive mention attachment
                // from index 0 is joined, not just the first.
                TextView textView = createTextView();
                textView.setTextColor(context.getResources().getColor(R.color.colorTextFocused));
                textView.setMaxLines(1);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                appendMentions(this.attachments, 0, builder);
                try {
                    textView.setText(EmojiManager.getInstance().parseEmoji(builder));
                } catch (NullPointerException e) {
                    textView.setText(EmojiManager.getInstance().parseEmoji(builder));
                }
                views.add(textView);
                break;
            case 10004:
            case 10005:
                TextView virtualAttach = createTextView();
                virtualAttach.setPadding(10, 0, 0, 0);
                virtualAttach.setTextColor(context.getResources().getColor(R.color.colorRed));
                // For the two call types the fileMd5 field carries the text shown next to the
                // icon, not a checksum.
                virtualAttach.setText(attach.getFileMd5());
                Drawable drawable;
                if (attach.getSourceType() == 10004) {
                    drawable = context.getResources().getDrawable(R.drawable.im_av_call_audio);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.im_av_call_video);
                }
                if (drawable != null) {
                    // The left bound of -10 shifts the icon ten pixels to the left and widens its
                    // drawing rectangle by the same amount, pairing with the 10 px left padding
                    // set above.
                    drawable.setBounds(-10, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                virtualAttach.setCompoundDrawables(drawable, null, null, null);
                views.add(virtualAttach);
                break;
            case 8:
                // merged forwarded messages, stored as JSON
                try {
                    // The JSON title is read from fileMd5; on a parse error the stack trace is
                    // printed and no view is added for this message.
                    BAMergeForwardingBean forwardingBean = new Gson().fromJson(attach.getFileMd5(), BAMergeForwardingBean.class);
                    TextView textView1 = createTextView();
                    textView1.setTextColor(context.getResources().getColor(R.color.colorTextFocused));
                    textView1.setMaxLines(1);
                    textView1.setText(EmojiManager.getInstance().parseEmoji(forwardingBean.getTitle()));
                    views.add(textView1);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * fileMd5 is split on ';' as latitude;longitude;detail with an optional fourth name part, so
     * it needs at least three parts. For example "31.2;121.4;Main St;Cafe" shows "Main St" as
     * detail and "Cafe" as title.
     */
    private View createLocationView(final BAAttach attach) {
        final String coords[];
        View view = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_location, null);
        view.setBackgroundColor(Color.WHITE);
        TextView detail = view.findViewById(R.id.tv_chat_location);
        TextView name = view.findViewById(R.id.iv_chat_loc_title);
        ImageView icon = view.findViewById(R.id.iv_chat_loc_icon);
        icon.setImageResource(R.drawable.im_msg_loc_icon);

        String[] parts = attach.getFileMd5().split(";");

        detail.setText(parts[2]);
        // The parts are copied into a final array so the click listener can read them; the name
        // slot defaults to an empty string when only three parts exist.
        coords = new String[]{parts[0], parts[1], parts[2], ""};
        if (parts.length > 3) {
            name.setText(parts[3]);
            coords[3] = parts[3];
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates are parsed only when tapped, so a non-numeric value fails at
                // click time rather than while building the view.
                LatLonPoint point = new LatLonPoint(Double.valueOf(coords[0]), Double
                        .valueOf(coords[1]));
                PoiItem poiItem = new PoiItem("", point, coords[3], coords[2]);
                Intent intent = new Intent(context, BALocationInfoActivity.class);
                intent.putExtra("Location", poiItem);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Reuses the location layout for a link card; remoteUrl is split as
     * title;content;imageUrl;target, with the third part used as the preview image and the fourth
     * opened on tap.
     */
    private View createLinkView(BAAttach attach) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_location, null);
        view.setBackgroundColor(Color.WHITE);
        final String[] parts = attach.getRemoteUrl().split(";");
        // A one-element array lets the background task store the decoded bitmap where
        // onPostExecute can read it.
        final Bitmap[] bitmap = {null};
        final TextView content = view.findViewById(R.id.tv_chat_location);
        TextView title = view.findViewById(R.id.iv_chat_loc_title);
        final ImageView icon = view.findViewById(R.id.iv_chat_loc_icon);
        icon.setImageResource(R.drawable.im_image_default);
        title.setText(parts[0]);
        content.setText(parts[1]);
        String path = attach.getRemoteUrl().split(";")[2];
        final File file = new File(StoragePaths.tmpImageDir, path.split("/")[path
                .split("/").length - 1]);
        // A previously cached preview is shown from disk; otherwise the image is fetched and
        // cached in the background.
        if (file.exists()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    icon.setImageURI(AppUtils.getUriForFile(context, file));
                }
            });
        } else {
            // The network read and decode run off the UI thread; the decoded bitmap is written as
            // PNG to the same cache file name for later calls.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = new java.net.URL(parts[2]).openStream();
                        bitmap[0] = BitmapFactory.decodeStream(in);
                        // Only a decodable stream creates a cache file, so a failed decode leaves
                        // no file and the next build tries the download again.
                        if (bitmap[0] != null) {
                            File file = new File(StoragePaths.tmpImageDir, path.split
                                    ("/")[path.split("/").length - 1]);
                            out = new FileOutputStream(file);
                            bitmap[0].compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the UI thread; when download or decode failed the bitmap is null,
                    // which removes the default placeholder image.
                    icon.setImageBitmap(bitmap[0]);
                }
            }.execute();
        }
        // The target URI is parsed while building, and the tap hands it to any app that can view
        // it.
        final Uri uri = Uri.parse(parts[3]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Names that FileTypeUtils recognises as images are shown as images instead of a file card,
     * regardless of the source type.
     */
    private View createFileView(final BAAttach attach) {
        if (FileTypeUtils.isImage(attach.getFileMd5())) {
            return createImageView(attach);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_content_file,
                null);
        final FileMessageHolder holder = FileMessageHolder.bind(view);
        // Source type 1 always gets the folder icon; every other type gets an icon chosen from the
        // file name.
        if (attach.getSourceType() != 1) {
            int icon = FileUtils.getFileIcon(context, attach.getFileMd5());
            holder.icon.setImageResource(icon);
        } else
            holder.icon.setImageResource(R.drawable.im_file_folder);
        holder.name.setText(attach.getFileMd5());
        holder.name.setMaxWidth(AppUtils.dpToPx((Activity) context, 120));
        // The byte count is converted to a string before formatting because formatFileSize takes a
        // string.
        String size = String.valueOf(attach.getFileSize());
        holder.size.setText(FileUtils.formatFileSize(size));
        holder.progress.setVisibility(View.GONE);
        holder.progress.setMax(100);

        // Upload progress shows the bar and a "percent%" label; a failure hides the bar, shows the
        // failed text and asks the adapter to rebind the list.
        final UploadListener uploadListener = new UploadListener() {
            @Override
            public void onUploading(BAAttach attachId, final int percent) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.VISIBLE);
                        String text = percent + "%";
                        holder.status.setText(text);
                        holder.progress.setProgress(percent);
                    }
                });
            }

            @Override
            public void onUploadFailed(BAAttach attachId, int progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_upload_failed);
                        adapter.notifyDataSetChanged();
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

        // Download progress mirrors the upload listener; on success the new local path and status
        // are copied into this attach so a later tap opens details with current data.
        final DownloadListener2 downloadListener = new DownloadListener2() {
            @Override
            public void onDownloading(BAAttach attach, final int percent) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.VISIBLE);
                        String text = percent + "%";
                        holder.status.setText(text);
                        holder.progress.setProgress(percent);
                    }
                });
            }

            @Override
            public void onDownloadFailed(BAAttach attach, int progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_download_failed);
                    }
                });
            }

            @Override
            public void onDownloadOk(BAAttach attachId) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_downloaded);
                        attach.setLocalPath(attachId.getLocalPath());
                        attach.setStatus(attachId.getStatus());
                    }
                });
            }
        };

        // Status 2 shows the download-failed text and status 1 the downloaded text; 4 shows the
        // sent text; 5 and 3 show the send-failed and not-sent texts. Any other status shows
        // not-downloaded. Listeners are registered for statuses 2, 5, 3 and the default case, and
        // not for 1 or 4.
        int status;
        if (attach.getStatus() == 2) {
            status = R.string.im_text_download_failed;
            AttachDownloadManager.getInstance().addListener(attach.getAttachId(), downloadListener);
        } else if (attach.getStatus() == 1) {
            status = R.string.im_text_downloaded;
        } else if (attach.getStatus() == 4) {
            status = R.string.im_text_sent;
        } else if (attach.getStatus() == 5) {
            UploadManager.getInstance().addListener(attach.getAttachId(), uploadListener);
            status = R.string.im_text_sent_failed;
        } else if (attach.getStatus() == 3) {
            UploadManager.getInstance().addListener(attach.getAttachId(), uploadListener);
            status = R.string.im_text_not_sent;
        } else {
            status = R.string.im_text_not_downloaded;
            AttachDownloadManager.getInstance().addListener(attach.getAttachId(), downloadListener);
        }
        view.setBackgroundResource(R.drawable.im_msg_attach_file_background);
        // Both system parameters must be non-null because equals is called on them directly.
        final String fileProtect = BAIMManager.getInstance().getLoginInfo().getSysParam("fileprotect");
        final String acceptFile = BAIMManager.getInstance().getLoginInfo().getSysParam("userdisableacceptfile");

        // With fileprotect "1" and userdisableacceptfile "0" the status text is cleared and the
        // pcInfo view is shown instead; the same condition blocks opening on tap.
        if (fileProtect.equals("1") && acceptFile.equals("0")) {
            holder.status.setText("");
            holder.pcInfo.setVisibility(View.VISIBLE);
        } else {
            holder.status.setText(status);
            holder.pcInfo.setVisibility(View.INVISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The condition is checked against values captured at build time, so a change to
                // the parameters affects only views built later.
                if (!(fileProtect.equals("1") && acceptFile.equals("0"))) {
                    Intent intent = new Intent(context, BAAttachDetailActivity.class);
                    intent.putExtra("attach", attach);
                    context.startActivity(intent);
                } else {
                    ToastUtils.showToastRes(R.string.filePCRead);
                }
            }
        });
        return view;
    }

    /**
     * The placeholder is set first so the slot is never blank while the file is loaded or
     * downloaded.
     */
    private View createImageView(final BAAttach attach) {
        final GifImageView imageView = new GifImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.im_image_default);

        // An available file is loaded through a posted runnable; otherwise the local path is set
        // before the download so the manager writes to it and loadImage can later read from it.
        if (attach.isFileAvailable()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadImage(imageView, attach);
                }
            });
        } else {
            // Only the last component of the file name is appended to the private attachment
            // directory, so the file lands directly in that directory.
            attach.setLocalPath(StoragePaths.privateAttachDir + localFileName(attach.getFileMd5()));
            AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                @Override
                public void onDownloadFailed(BAAttach attach, int progress) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed download replaces the placeholder with the load-failed
                            // image; progress callbacks change nothing.
                            imageView.setImageResource(R.drawable.im_image_load_failed);
                        }
                    });
                }

                @Override
                public void onDownloading(BAAttach attach, int progress) {

                }

                @Override
                public void onDownloadOk(final BAAttach attach) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadImage(imageView, attach);
                        }
                    });
                }
            });

        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Availability is checked on each tap, so a download that finishes after the view
                // was built makes the image openable.
                if (attach.isFileAvailable()) {
                    FileUtils.openFile(attach.getLocalPath(), context);
                } else
                    ToastUtils.showToastRes(R.string.im_file_not_download_or_not_exist);
            }
        });
        return imageView;
    }

    /**
     * The voice row is bound immediately; when the file is missing the length label is hidden and
     * a frame animation plays until the download succeeds and the row is rebound.
     */
    private View createVoiceView(final BAAttach attach) {

        View view = LayoutInflater.from(context).inflate(R.layout.im_chat_record_view_left,
                null);
        final TextView size = view.findViewById(R.id.tv_record_length);
        final ImageView iconView = view.findViewById(R.id.iv_record_image);

        bindVoiceView(attach, view, size, iconView);
        if (!attach.isFileAvailable()) {
            size.setVisibility(View.GONE);
            iconView.setBackgroundResource(R.drawable.im_custom_progress_samll_dialog);
            // The cast holds only if the progress drawable set just above is an animation list; a
            // failed download leaves the animation running.
            final AnimationDrawable frameAnim = (AnimationDrawable) iconView.getBackground();
            if (frameAnim != null) {
                frameAnim.start();
            }
            // 先下载下来
            attach.setLocalPath(StoragePaths.recorderDir + localFileName(attach.getFileMd5()));
            AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                @Override
                public void onDownloading(BAAttach attach, int progress) {

                }

                @Override
                public void onDownloadOk(final BAAttach attach) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindVoiceView(attach, view, size, iconView);
                        }
                    });

                }

                @Override
                public void onDownloadFailed(BAAttach attach, int progress) {

                }
            });
        }
        return view;
    }

    /**
     * Shows a rounded thumbnail and play button when the video is local; otherwise downloads it
     * into the private attachment directory, swapping the placeholder for the thumbnail on
     * success.
     */
    private View createVideoView(final BAAttach attach) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_chat_video_view, null);
        final ImageView thumbnail = view.findViewById(R.id.img_chat_item_video);
        final ImageView playButton = view.findViewById(R.id.img_video_start);
        if (attach.isFileAvailable()) {
            // The thumbnail is fetched from the cache before posting, so the posted runnable only
            // decides which image to show.
            final Bitmap cachedBitmap = com.bellelin.imm.util.BitmapCache.getInstance().getVideoThumbnail(attach
                    .getLocalPath());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(attach.getLocalPath());
                    try {
                        // An empty file or an empty thumbnail shows the load-failed image; any
                        // exception while rounding is printed and the view keeps its current
                        // image.
                        if (file.length() > 0 && !AvatarLoader.isEmptyBitmap(cachedBitmap)) {
                            thumbnail.setImageBitmap(AvatarLoader.toRoundedCorners(
                                    context, cachedBitmap));
                            playButton.setVisibility(View.VISIBLE);
                        } else {
                            thumbnail.setImageResource(R.drawable.im_image_load_failed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            thumbnail.setImageResource(R.drawable.im_image_default);
            attach.setLocalPath(StoragePaths.privateAttachDir + localFileName(attach.getFileMd5()));
            AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                @Override
                public void onDownloading(BAAttach attach, int progress) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    thumbnail.setImageResource(R.drawable.im_image_default);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onDownloadFailed(BAAttach attach, int progress) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    thumbnail.setImageResource(R.drawable.im_image_load_failed);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onDownloadOk(final BAAttach attach) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The play button appears on success even when no thumbnail can be
                            // read, in which case the placeholder stays.
                            playButton.setVisibility(View.VISIBLE);
                            Bitmap bm = com.bellelin.imm.util.BitmapCache.getInstance().getVideoThumbnail(
                                    attach.getLocalPath());
                            if (!AvatarLoader.isEmptyBitmap(bm)) {
                                thumbnail.setImageBitmap(AvatarLoader.toRoundedCorners(
                                        context, bm));
                            }
                        }
                    });
                }
            });
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is offered only for a local file; otherwise a toast says the file is
                // missing or not downloaded.
                if (attach.isFileAvailable()) {
                    final Intent intent = new Intent(context, BAPlayVideoActivity.class);
                    intent.putExtra("PLAY_SWITCH_MOVIE", attach.getLocalPath());
                    context.startActivity(intent);
                } else
                    ToastUtils.showToastRes(R.string.im_file_not_download_or_not_exist);
            }
        });
        return view;
    }

    /**
     * The duration in seconds comes from remoteUrl when it is non-empty, which must then be an
     * integer string; otherwise it is read from the local audio file.
     */
    private void bindVoiceView(final BAAttach attach, View view, TextView size, final ImageView
            iconView) {
        String length = attach.getRemoteUrl();
        int seconds;
        if (!TextUtils.isEmpty(length)) {
            seconds = Integer.valueOf(length);
        } else {
            seconds = AppUtils.getAudioDuration(attach.getLocalPath());
        }
        // The width grows by 2 dp per second from 60 dp and is capped at 90 seconds: 10 s gives 80
        // dp, 120 s gives 240 dp.
        int lengthPix = (seconds > 90 ? 90 : seconds) * 2 + 60;
        view.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx((Activity) context, lengthPix), LinearLayout.LayoutParams.MATCH_PARENT));
        size.setVisibility(View.VISIBLE);
        // Only a playable file gets the seconds label and a tap action; createVoiceView hides the
        // label again while the file is still missing.
        if (attach.isFileAvailable()) {
            size.setGravity(Gravity.START);
            size.setTextColor(context.getResources().getColor(R.color.colorTextFocused));
            iconView.setBackgroundResource(R.drawable.im_chat_to_voice_playing_f3_left);
            final int second = seconds;
            size.setText(String.valueOf(second) + "\"");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The audio route depends on the vibrate setting, and any current playback is
                    // stopped before this clip starts so only one voice plays at a time.
                    SpeakerController speakerController = new SpeakerController(context);
                    if (BAIMManager.getInstance().isVibrateEnabled()) {
                        speakerController.raiseCallVolume();
                    } else {
                        speakerController.resetAudioRoute();
                    }
                    VoicePlayerManager.getInstance().stop();
                    VoicePlayerManager.getInstance().play(iconView, attach.getLocalPath(), 0);
                }
            });

        }
    }

    /**
     * A null container is ignored; removeAllViews makes repeated calls replace rather than
     * duplicate the content.
     */
    public void attachViews(LinearLayout container) {
        if (container == null) return;
        this.container = container;
        container.removeAllViews();
        for (View view : views) {
            // A view that still has another parent cannot be added; that exception is printed and
            // the remaining views are still added.
            try {
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Walks the list recursively from pos, appending each mention until it reaches a non-mention
     * type or the end of the list. It returns the list size when the end is reached, or the index
     * of the last appended item when stopped early. For [10003, 2] called at 0, the call at 1
     * returns 0, which is the result.
     */
    private int appendMentions(List<BAAttach> mentions, int pos, SpannableStringBuilder
            builder) {
        int nextPos = pos - 1;
        if (mentions != null && mentions.size() > pos && pos >= 0) {
            BAAttach attach = mentions.get(pos);
            // Type 10003 is appended as raw text with no span and no surrounding spaces.
            if (attach.getSourceType() == 10003) {
                String mention = attach.getFileMd5();
                builder.append(mention);
                nextPos = appendMentions(mentions, pos + 1, builder);
            } else if (attach.getSourceType() == 10001 || attach.getSourceType() ==
                    10002) {
                final String mention = attach.getFileMd5();
                builder.append(" ");
                if (attach.getSourceType() == 10001) {
                    String display = "" + "@";
                    // The value is split at the first ';' into id and name, so "42;Ann" displays
                    // "@Ann"; without a ';' the whole value is displayed.
                    display = display + mention.substring(mention.indexOf(";") + 1);
                    builder.append(display);
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(context, BAUserDetailActivity.class);
                            // The tap opens the user detail screen with the part before the first
                            // ';' as the contact id.
                            intent.putExtra("contactID", mention.substring(0, mention.indexOf
                                    (";")));
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.BLUE);
                            ds.setUnderlineText(false);
                        }
                    }, builder.length() - display.length(), builder.length(), Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Type 10002 uses '#' and an underlined colour, and its span does nothing on
                    // tap.
                    String display = "" + "#";
                    display = display + mention.substring(mention.indexOf(";") + 1);
                    builder.append(display);
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(-16407349);
                            ds.setUnderlineText(true);
                        }
                    }, builder.length() - display.length(), builder.length(), Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // A trailing space separates each tag from the next appended mention.
                builder.append(" ");
                nextPos = appendMentions(mentions, pos + 1, builder);
            }
            return nextPos;
        }
        // out of range: the position is returned unchanged
        return pos;
    }

    /**
     * The text size follows the login text-size setting: 1 gives 14, 2 gives 18 and any other
     * value 16, in sp since the one-argument setTextSize is used.
     */
    public TextView createTextView() {
        TextView view = new TextView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        int size;
        switch (LoginDataManager.getInstance().getTextSize()) {
            case 1: {
                size = 14;
                break;
            }
            case 2: {
                size = 18;
                break;
            }
            default: {
                size = 16;
                break;
            }
        }
        view.setTextSize(size);
        return view;
    }

    /**
     * Keeps only the last path component, so "a/b/c.jpg" becomes "c.jpg"; "." and ".." are turned
     * into "_" and "__", and null is returned unchanged.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return name;
        }
        String fileName = new File(name).getName();
        if (fileName.equals(".") || fileName.equals("..")) {
            return fileName.replace('.', '_');
        }
        return fileName;
    }

    /**
     * Paths of four characters or fewer are skipped and keep the placeholder. A path whose last
     * three characters are exactly "gif" or "GIF" is set by URI so the GIF view can animate it.
     * Anything else is decoded through BitmapUtils with 200 and 150 as arguments.
     */
    private void loadImage(GifImageView imageView, BAAttach attach) {
        String path = attach.getLocalPath();
        if (path.length() > 4) {
            String reg = path.substring(path.length() - 3);
            if ("gif".equals(reg) || "GIF".equals(reg)) {
                imageView.setImageURI(AppUtils.getUriForFile(imageView.getContext(), new File
                        (attach.getLocalPath())));
            } else {
                imageView.setImageBitmap(BitmapUtils.decodeBitmap(attach.getLocalPath(),
                        200, 150));
            }
        }
    }
}
