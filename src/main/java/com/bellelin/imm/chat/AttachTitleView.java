/*
 * Builds the Android views that show one chat message's attachments and wires their click and
 * long-press actions. The constructor loads the message's attachments from the local database.
 * buildViews turns them into entries in the views list, where a password hint or a
 * burn-after-reading placeholder can stand in for everything, and attachViews moves that list into
 * a LinearLayout container. Each content view gets an action popup from showActions. Transfer
 * callbacks post UI changes through runOnUiThread, so the context must be an Activity. Reading a
 * gated message updates the message and database, then rebuilds and reattaches the views into the
 * stored container.
 */
package com.bellelin.imm.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BAMergeForwardingBean;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.download.AttachDownloadManager;
import com.bellelin.basdk.download.DownloadListener2;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.config.LoginDataManager;
import com.bellelin.imm.data.BAExtData;
import com.bellelin.imm.manager.EmojiManager;
import com.bellelin.imm.manager.VoicePlayerManager;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.holder.FileMessageHolder;
import com.bellelin.imm.ui.holder.LocationMessageHolder;
import com.bellelin.imm.ui.holder.OriginalMessageHolder;
import com.bellelin.imm.ui.view.BAAttachDetailActivity;
import com.bellelin.imm.ui.view.BABaseChatActivity;
import com.bellelin.imm.ui.view.BAChatMergeRecordActivity;
import com.bellelin.imm.ui.view.BALocationInfoActivity;
import com.bellelin.imm.ui.view.BAOfficialWebActivity;
import com.bellelin.imm.ui.view.BAPhotoViewActivity;
import com.bellelin.imm.ui.view.BAPlayVideoActivity;
import com.bellelin.imm.ui.view.BAUserDetailActivity;
import com.bellelin.imm.ui.view.BAWebActivity;
import com.bellelin.imm.ui.view.SendToActivity;
import com.bellelin.imm.ui.widget.BAClearEditText;
import com.bellelin.imm.ui.widget.BAGifImageView;
import com.bellelin.imm.ui.widget.BottomMenuDialog;
import com.bellelin.imm.ui.widget.LoadingDialog;
import com.bellelin.imm.ui.widget.PopupMenu;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.BitmapCache;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.FileTypeUtils;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.NetworkUtils;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance serves one message. buildViews appends to views and never clears it itself; the
 * list is cleared only by createSignHint, createBurnView and createBurnImageView, once the message
 * has already been read.
 */
@SuppressLint("ClickableViewAccessibility")
public class AttachTitleView {
    /**
     * Loaded once in the constructor from the database by message id and not reloaded afterwards;
     * it is an empty list when the constructor got a null message.
     */
    private List<BAAttach> attaches;
    /**
     * Cast to Activity throughout for runOnUiThread and dp conversion, and to BABaseChatActivity
     * in the hint views, so it must be such an activity.
     */
    private Context context;
    /**
     * Output of buildViews, in display order; read by attachViews and setViewsEnabled.
     */
    private List<View> views;
    /**
     * Never null after construction, because a null argument is replaced by an empty BAMessage.
     * Its ext type, ext data and subject are changed in place when a gated message is read.
     */
    private BAMessage message;
    /**
     * Stored by attachViews so the read handlers can rebuild and reattach without being handed the
     * layout again; it stays null until attachViews gets a non-null container.
     */
    private LinearLayout container;

    /**
     * Replaced on every createFileView call, so with several file attachments it refers to the one
     * built last; each instance is also registered with AttachDownloadManager under its own attach
     * id.
     */
    private DownloadListener2 downloadListener;
    /**
     * Same lifetime as downloadListener; handed out through getUploadListener.
     */
    private UploadListener uploadListener;
    /**
     * 0 selects left-side layouts and dark text and is the only value for which sign and burn
     * gating apply; 1 adds the attach-file background; any other value takes the non-zero
     * branches.
     */
    private int side;
    /**
     * Created on each click of a custom-app card and dismissed in openApp's onPostExecute.
     */
    private LoadingDialog loadingDialog;
    private ChatAdapter adapter;
    /**
     * Optional; set through setCountDownTimer. When it is null, reading a burn message neither
     * starts a countdown nor registers the message with adapter.addPendingDestruct.
     */
    CountDownTimer timer;


    /**
     * Only loads data; no views exist until buildViews runs. Substituting an empty message and
     * list for null lets later code dereference both without checks.
     */
    public AttachTitleView(final Context context, final BAMessage message, final int side, ChatAdapter adapter) {
        this.context = context;
        this.side = side;
        views = new ArrayList<>();
        this.adapter = adapter;

        //加载与消息关联的附件集合
        if (null != message) {
            this.message = message;
            attaches = BADataHelper.getAttachesByMsgId(context, message.getId());
        } else {
            this.message = new BAMessage();
            this.attaches = new ArrayList<>();
        }

    }

    /**
     * Order matters: the password hint is checked first, then the burn placeholder, and either one
     * makes the whole message a single view and returns. Otherwise each attachment passes through
     * two switches: the first handles media types 0–8, the second handles call records, text runs
     * and quoted originals.
     */
    public void buildViews() {
        TextView signHintView = createSignHint();
        if (signHintView != null) {
            views.add(signHintView);
            return;
        }
        TextView textView = createBurnView();
        if (textView != null) {
            views.add(textView);
            return;
        }
        // The second switch can advance i past several text attachments, so a run of mentions and
        // text yields one view.
        for (int i = 0; i < attaches.size(); i++) {
            final BAAttach attach = attaches.get(i);
            // Codes per the inline labels; any code outside 0–8 produces nothing here and is left
            // to the second switch.
            switch (attach.getSourceType()) {
                case 0:// File
                case 1:// Folder
                    // createFileView hands image-named files to createScreenShotView, so a file
                    // can still render as a picture.
                    views.add(createFileView(attach, i));
                    break;
                case 2:// Image
                    // Returns null unless the message is a received burn message that is still
                    // unread, in which case the regular image view is built instead.
                    View imageView = createBurnImageView(attach);
                    if (imageView != null) {
                        views.add(imageView);
                    } else {
                        views.add(createScreenShotView(attach));
                    }
                    break;
                case 3:// Voice
                    views.add(createVoiceView(attach));
                    break;
                case 4:// Video
                    views.add(createVideoView(attach));
                    break;
                case 5:// Location
                    views.add(createLocationView(attach));
                    break;
                case 6://链接
                    views.add(createLinkView(attach));
                    break;
                case 7:
                    // 自定义消息.
                    View view = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_location, null);
                    view.setBackgroundColor(Color.WHITE);
                    TextView textview = view.findViewById(R.id.tv_chat_location);
                    final TextView title = view.findViewById(R.id.iv_chat_loc_title);
                    ImageView icon = view.findViewById(R.id.iv_chat_loc_icon);
                    final BAApp app = parseApp(attach.getName());
                    // On a parse failure a toast is shown and the card stays blank; the click
                    // handler below then returns without doing anything.
                    if (app != null) {
                        textview.setText(app.getAppDesc());
                        title.setText(app.getAppName());
                        // The icon URL may contain the "[webserver]" placeholder, which is swapped
                        // for the configured web server before loading.
                        NetworkUtils.loadImage(context, icon, app.getIconUrl().replace("[webserver]", ImConfig.getInstance().getWebServer()));
                    } else {
                        ToastUtils.showToastRes(R.string.im_message_format_error);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (app == null) {
                                return;
                            }
                            // Created per click and kept in the field so the AsyncTask in openApp
                            // can dismiss it when the URL is resolved.
                            loadingDialog = new LoadingDialog(context);
                            loadingDialog.showLoading();
                            openApp(app);
                        }
                    });
                    views.add(view);
                    break;
                case 8:
                    // 合并转发消息.
                    View viewmerge = createMergeView(attach);
                    views.add(viewmerge);
                    break;
                default:
                    break;
            }

            //生成文本内容
            switch (attach.getSourceType()) {
                case 10004:
                case 10005:
                    // Call records (10004, 10005) reuse the audio layout with red text and pick
                    // the icon from the code.
                    View view = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_audio, null);
                    TextView contentView = view.findViewById(R.id.tv_text);
                    ImageView image = view.findViewById(R.id.iv_image);
                    contentView.setTextColor(Color.RED);
                    contentView.setText(attach.getName());

                    if (attach.getSourceType() == 10004) {
                        image.setImageResource(R.drawable.im_av_call_audio);
                    } else {
                        image.setImageResource(R.drawable.im_av_call_video);
                    }

                    views.add(view);
                    break;
                // 10001, 10002 and 10003 are merged into one TextView; see appendMentions for how
                // the run is consumed.
                case 10001:
                case 10002:
                case 10003:
                    TextView textView2 = createTextView();
                    // Padding values are raw pixels.
                    textView2.setPadding(15, 10, 15, 10);
                    if (side == 0) {
                        textView2.setTextColor(context.getResources().getColor(R.color.colorTextFocused));
                    } else {
                        textView2.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    }
                    final SpannableStringBuilder ssb = new SpannableStringBuilder();

                    // appendMentions returns the index of the last attachment it consumed, and the
                    // loop's i++ then moves to the first one not yet shown. Example: types [10003,
                    // 10001, 2] give i = 1 here, so the next pass handles the image at index 2.
                    i = appendMentions(attaches, i, ssb);

                    // replaceEmoji is tried a second time after a NullPointerException; a second
                    // failure propagates.
                    try {
                        textView2.setText(EmojiManager.getInstance().replaceEmoji(ssb));
                    } catch (NullPointerException e) {
                        textView2.setText(EmojiManager.getInstance().replaceEmoji(ssb));
                    }
                    views.add(textView2);
                    // The builder is passed so the Copy action can put the raw text on the
                    // clipboard.
                    showActions(textView2, ssb);
                    break;
                case 10006:
                    View originView = createOriginalView(attach);
                    // Inserted at position 0 so the quoted original shows above the other views,
                    // whatever its index in attaches.
                    views.add(0, originView);
                    showActions(originView, null);
                    break;

            }
        }
    }

    /**
     * The attachment name holds "messageId;label". The id is looked up in the group or normal
     * message table depending on this view's own message class, and the label starts the title.
     * When the message is missing, the content shows "unknown" and the title ends with a zeroed
     * date, and the click does nothing; otherwise a click reports the id to the adapter.
     */
    private View createOriginalView(BAAttach attach) {
        View originView = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_original, null);
        originView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        OriginalMessageHolder holder = OriginalMessageHolder.bind(originView);
        String attachMsg = attach.getName();
        // split[1] is read unconditionally, so the name needs at least one ';'.
        String[] split = attachMsg.split(";");
        BAMessage message;
        if (this.message instanceof BAGroupMsg) {
            message = BADataHelper.getGroupMsgById(context, split[0]);
        } else {
            message = BADataHelper.getNormalMsgById(context, split[0]);
        }
        if (message == null) {
            holder.content.setText(R.string.unknown);
            holder.title.setText(split[1] + " " + "0000/00/00 00:00");
        } else {
            holder.content.setText(EmojiManager.getInstance().replaceEmoji(message.getSubject()));
            holder.title.setText(split[1] + " " + DateUtil.formatTime(message.getDate(true)));
        }
        final BAMessage msg = message;
        originView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg != null) {
                    adapter.notifyMsgIdListener(msg.getId());
                }
            }
        });
        return originView;
    }

    /**
     * The attachment name is "lat;lon;address" with an optional ";title". For example
     * "39.9;116.4;Main St;Cafe" shows address "Main St" and title "Cafe"; without a fourth part
     * the title is left as the layout has it and the click passes an empty title.
     */
    private View createLocationView(BAAttach attach) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_location, null);
        LocationMessageHolder holder = LocationMessageHolder.bind(view);
        String attachMsg = attach.getName();
        final String[] split = attachMsg.split(";");

        holder.location.setText(split[2]);
        holder.icon.setImageResource(R.drawable.im_msg_loc_icon);
        // Copied into a fixed array so the click handler has all four values, with the title
        // defaulting to "".
        final String[] location = {split[0], split[1], split[2], ""};
        if (split.length > 3) {
            holder.title.setText(split[3]);
            location[3] = split[3];
        }
        // Only side 1 gets the bordered background; other sides keep the layout's own.
        if (side == 1) {
            view.setBackgroundResource(R.drawable.im_msg_attach_file_background);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates are parsed only on click, so a non-numeric value throws
                // NumberFormatException at that point rather than while building. PoiItem gets the
                // title and address for BALocationInfoActivity.
                LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(location[0]), Double.valueOf(location[1]));
                PoiItem poiItem = new PoiItem("", latLonPoint, location[3], location[2]);
                Intent intent = new Intent(context, BALocationInfoActivity.class);
                intent.putExtra("Location", poiItem);
                context.startActivity(intent);
            }
        });
        showActions(view, null);
        return view;

    }

    /**
     * The extra is "title;description;imageUrl;linkUrl". The preview image is cached in
     * tmpImageDir under the last path segment of its URL, so a URL ending in /img/logo.png maps to
     * logo.png. A cached file is shown directly; otherwise an AsyncTask downloads and decodes it
     * and writes it to that same file. Clicking opens the link with ACTION_VIEW.
     */
    private View createLinkView(BAAttach attach) {
        final View view = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_location, null);
        view.setBackgroundColor(Color.WHITE);
        // A one-element array lets the background task hand the decoded bitmap to onPostExecute.
        final Bitmap[] bitmap = {null};
        TextView textview = view.findViewById(R.id.tv_chat_location);
        final TextView title = view.findViewById(R.id.iv_chat_loc_title);
        final ImageView icon = view.findViewById(R.id.iv_chat_loc_icon);
        // The default image stays visible until the cached file or the download replaces it.
        icon.setImageResource(R.drawable.im_image_default);

        String url = attach.getExtra();
        final String[] parts = url.split(";");
        title.setText(parts[0]);
        textview.setText(parts[1]);

        String imageUrl = attach.getExtra().split(";")[2];

        final File cacheFile = new File(StoragePaths.tmpImageDir, imageUrl.split("/")[imageUrl.split("/").length - 1]);
        if (cacheFile.exists()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    icon.setImageURI(AppUtils.getUriForFile(context, cacheFile));
                }
            };
            ((Activity) context).runOnUiThread(runnable);
        } else {
            AsyncTask<Void, Void, Void> ayncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the UI thread; if the download or decoding failed,
                    // bitmap[0] is still null here.
                    icon.setImageBitmap(bitmap[0]);
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        URL imgUrl = new URL(parts[2]);
                        try (InputStream is = imgUrl.openStream()) {
                            bitmap[0] = BitmapFactory.decodeStream(is);
                            // Only a successfully decoded bitmap is written to the cache, so a
                            // failed fetch is retried the next time the view is built.
                            if (bitmap[0] != null) {
                                File f = new File(StoragePaths.tmpImageDir,
                                        imageUrl.split("/")[imageUrl.split("/").length - 1]);
                                try (FileOutputStream out = new FileOutputStream(f)) {
                                    // PNG is lossless, so the quality value 90 has no effect.
                                    bitmap[0].compress(Bitmap.CompressFormat.PNG, 90, out);
                                    out.flush();
                                }
                            }
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            ayncTask.execute();
        }

        // Parsed once when the view is built; parts[3] must exist or building throws.
        final Uri uri = Uri.parse(parts[3]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        showActions(view, null);
        return view;
    }

    /**
     * Renders a file or folder card with an icon, name, size, status and a progress bar driven by
     * upload and download callbacks. The transfer status code picks the label and whether a
     * listener is registered. When the file-audit parameters are set, the status is hidden, a
     * notice is shown, and tapping only shows a toast; otherwise tapping opens
     * BAAttachDetailActivity.
     */
    @SuppressLint("SetTextI18n")
    private View createFileView(final BAAttach fileAttach, int position) {
        if (FileTypeUtils.isImageFile(fileAttach.getName())) {
            return createScreenShotView(fileAttach);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_content_file, null);
        final FileMessageHolder holder = FileMessageHolder.bind(view);
        // Source type 1 always gets the folder icon; other types get an icon chosen from the
        // name's extension.
        if (fileAttach.getSourceType() != 1) {
            holder.icon.setImageResource(FileUtils.getFileIconRes(context, fileAttach.getName()));
        } else {
            holder.icon.setImageResource(R.drawable.im_file_folder);
        }
        holder.name.setText(fileAttach.getName());
        // The name is capped at 120 dp wide.
        holder.name.setMaxWidth(AppUtils.dpToPx((Activity) context, 120));

        String nSize = String.valueOf(fileAttach.getFileSize());

        holder.size.setText(FileUtils.formatSizeString(nSize));
        // Hidden until the first progress callback; with a maximum of 100 the reported value is
        // used directly as a percentage.
        holder.progress.setVisibility(View.GONE);
        holder.progress.setMax(100);

        // Callbacks may arrive off the UI thread, so each posts its changes with runOnUiThread. A
        // failed upload also refreshes the whole adapter.
        this.uploadListener = new UploadListener() {
            @Override
            public void onUploading(BAAttach attach, int value) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.status.setText(value + "%");
                        holder.progress.setProgress(value);
                    }
                });
            }

            @Override
            public void onUploadFailed(BAAttach attach, int code) {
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
            public void onUploadOk(final BAAttach attach) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_upload_ok);
                    }
                });
            }
        };
        this.downloadListener = new DownloadListener2() {
            @Override
            public void onDownloading(final BAAttach attach, int value) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.status.setText(value + "%");
                        holder.progress.setProgress(value);
                    }
                });
            }

            @Override
            public void onDownloadFailed(final BAAttach attach, int code) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_download_failed);
                    }
                });
            }

            @Override
            public void onDownloadOk(BAAttach file) {
                // The status and local path are copied onto this card's attach before the UI
                // update, so a later tap passes the downloaded path to the detail screen.
                fileAttach.setStatus(file.getStatus());
                fileAttach.setLocalPath(file.getLocalPath());
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_downloaded);
                    }
                });
            }
        };
        // Status mapping: 2 shows download failed, 1 downloaded, 4 sent, 5 send failed, 3 not
        // sent, and any other value not downloaded. Codes 2, 3 and 5 and the fallback register a
        // transfer listener; 1 and 4 register none.
        int text;
        // 判断是否需要从服务器上加载文件
        if (fileAttach.getStatus() == 2) {
            text = R.string.im_text_download_failed;
            //服务器加载文件
            AttachDownloadManager.getInstance().addListener(fileAttach.getAttachId(), downloadListener);
        } else if (fileAttach.getStatus() == 1) {
            text = R.string.im_text_downloaded;
        } else if (fileAttach.getStatus() == 4) {
            text = R.string.im_text_sent;
        } else if (fileAttach.getStatus() == 5) {
            text = R.string.im_text_sent_failed;
            UploadManager.getInstance().addListener(fileAttach.getAttachId(), uploadListener);
        } else if (fileAttach.getStatus() == 3) {
            text = R.string.im_text_not_sent;
            UploadManager.getInstance().addListener(fileAttach.getAttachId(), uploadListener);
        } else {
            text = R.string.im_text_not_downloaded;
            AttachDownloadManager.getInstance().addListener(fileAttach.getAttachId(), downloadListener);
        }
        if (side == 1) {
            view.setBackgroundResource(R.drawable.im_msg_attach_file_background);
        }
        // 文件审计.
        String fp = BAIMManager.getInstance().getLoginInfo().getSysParam("fileprotect");
        String auditSwitch =   BAIMManager.getInstance().getLoginInfo().getSysParam("userdisableacceptfile");
        if (fp.equals("1")&&auditSwitch.equals("0")) {
            holder.status.setText("");
            holder.pcInfo.setVisibility(View.VISIBLE);
        } else {
            holder.status.setText(text);
            holder.pcInfo.setVisibility(View.INVISIBLE);
        }
        // position is the index in attaches; every card after the first shows a divider above it.
        if (position != 0) {
            holder.divider.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fp.equals("1")&&auditSwitch.equals("0")) {
                    ToastUtils.showToastRes(R.string.filePCRead);
                } else {
                    // The listener is registered again before opening the detail screen, so
                    // transfer reports for this attach id keep updating this card.
                    AttachDownloadManager.getInstance().addListener(fileAttach.getAttachId(), downloadListener);
                    Intent intent = new Intent(context, BAAttachDetailActivity.class);
                    intent.putExtra("attach", fileAttach);
                    context.startActivity(intent);
                }
            }
        });
        showActions(view, null);
        return view;
    }


    //自己发送的或者接受到的图片、动画
    private View createScreenShotView(final BAAttach attach) {

        final BAGifImageView imageView = new BAGifImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.height = AppUtils.dpToPx((Activity) context, 150);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(AppUtils.dpToPx((Activity) context, 200));
        imageView.setMaxHeight(AppUtils.dpToPx((Activity) context, 150));
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.im_image_default);

        if (FileUtils.fileExists(attach.getLocalPath())) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Loading is skipped for side 0 when the burn-after-reading bit (see
                    // revokeMessage) is set, leaving the placeholder.
                    if (side != 0 || ((message.getFlag() & 0x1000000) == 0)) {
                        loadGifImage(imageView, attach);
                    }
                }
            };
            ((Activity) context).runOnUiThread(runnable);

        } else {
            // For example, the name "dir/pic.png" gives the local path privateAttachDir +
            // "pic.png"; the adapter is told about the new path before the download starts.
            String filename = attach.getName();
            Log.i("hhhhh", "createScreenShotView: " + filename);
            if (filename.endsWith("gif") || filename.endsWith("GIF")) {
                attach.setLocalPath(StoragePaths.privateAttachDir + baseFileName(attach.getName()));
                adapter.updateAttachProgress(attach);

            } else if (filename.contains(".")) {
                filename.substring(0, filename.lastIndexOf("."));
                attach.setLocalPath(StoragePaths.privateAttachDir + baseFileName(filename));
                adapter.updateAttachProgress(attach);

            } else {
                attach.setLocalPath(StoragePaths.privateAttachDir + baseFileName(attach.getName()));
                adapter.updateAttachProgress(attach);
            }
            AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                @Override
                public void onDownloading(BAAttach attach, int value) {
                }

                @Override
                public void onDownloadFailed(final BAAttach attach, int code) {

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.im_image_load_failed);
                            // The path assigned above is cleared once the download has failed.
                            attach.setLocalPath("");
                        }
                    };
                    ((Activity) context).runOnUiThread(runnable);
                }

                @Override
                public void onDownloadOk(BAAttach attach) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (side != 0 || ((message.getFlag() & 0x1000000) == 0)) {
                                loadGifImage(imageView, attach);
                            }
                        }
                    };
                    ((Activity) context).runOnUiThread(runnable);
                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the file is missing, a toast appears on each progress report, a failure
                // shows a not-found toast, and a finished download opens the viewer.
                if (attach.isFileAvailable()) {
                    openPhotoViewer((ImageView) v, attach);
                } else {
                    AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                        @Override
                        public void onDownloading(BAAttach attach, int value) {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToastRes(R.string.im_file_not_downloading);
                                }
                            });
                        }

                        @Override
                        public void onDownloadFailed(BAAttach attach, int code) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToastRes(R.string.im_file_not_download_or_not_exist);
                                }
                            });
                        }

                        @Override
                        public void onDownloadOk(BAAttach attach) {
                            openPhotoViewer((ImageView) v, attach);
                        }
                    });
                }
            }
        });
        showActions(imageView, null);
        return imageView;
    }


    /**
     * The viewer gets the local paths of every image attachment the adapter holds, whether
     * recognised by name or by source type 2, plus a 1-based start page. Example: paths [a, b, c]
     * with this attach at b give current_page 2. A path not found in the list gives indexOf -1, so
     * the page is 0.
     */
    private void openPhotoViewer(ImageView imageView, BAAttach attach) {
        ArrayList<String> images = new ArrayList<>();
        List<BAAttach> msgs = adapter.getAllAttaches();

        // 收集图片附件的本地路径
        for (BAAttach item : msgs) {
            if ((item != null && FileTypeUtils.isImageFile(item.getName())) || item.getSourceType() == 2) {
                images.add(item.getLocalPath());
            }
        }

        Intent intent = new Intent(imageView.getContext(), BAPhotoViewActivity.class);
        intent.putExtra("current_page", images.indexOf(attach.getLocalPath()) + 1);
        intent.putStringArrayListExtra("source_image", images);
        imageView.getContext().startActivity(intent);
    }

    //创建一个语音Attach
    private View createVoiceView(final BAAttach attach) {
        final View view;
        if (side == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.im_chat_record_view_left, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.im_chat_record_view_right, null);
        }
        final TextView tv_record_length = view.findViewById(R.id.tv_record_length);
        final ImageView iv_record_image = view.findViewById(R.id.iv_record_image);

        bindVoiceView(attach, view, tv_record_length, iv_record_image);
        if (!attach.isFileAvailable()) {
            tv_record_length.setVisibility(View.GONE);
            //语音如果未下载下来，设置为动画的音频图
            iv_record_image.setBackgroundResource(R.drawable.im_custom_progress_samll_dialog);

            // The cast requires the spinner background to be an animation-list drawable.
            AnimationDrawable background = (AnimationDrawable) iv_record_image.getBackground();
            if (background != null) {
                background.start();
            }
            // The local path is set before download starts, so the downloader writes to
            // recorderDir under the name's last path segment.
            attach.setLocalPath(StoragePaths.recorderDir + baseFileName(attach.getName()));

            AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                @Override
                public void onDownloading(BAAttach attach, int value) {

                }

                @Override
                public void onDownloadFailed(BAAttach attach, int code) {

                }

                @Override
                public void onDownloadOk(final BAAttach attach) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            bindVoiceView(attach, view, tv_record_length, iv_record_image);
                        }
                    };
                    ((Activity) context).runOnUiThread(runnable);
                }
            });
        }


        showActions(view, null);
        return view;
    }


    /**
     * Shows a video tile. A local file shows its cached cover with rounded corners and a play
     * icon. A missing file shows its size with a tap-to-load label, and its local path is set
     * under privateAttachDir. Tapping plays the file when it is available, or otherwise downloads
     * it while showing progress and then shows the cover.
     */
    private View createVideoView(final BAAttach attach) {
        final View view = LayoutInflater.from(context).inflate(R.layout.im_chat_video_view, null);

        final ImageView cover = view.findViewById(R.id.img_chat_item_video);

        final ImageView play = view.findViewById(R.id.img_video_start);

        final TextView text = view.findViewById(R.id.tv_video_size);
        if (attach.isFileAvailable()) {
            //若文件存在，展示封面以及播放大图标
            final Bitmap bitmap = BitmapCache.getInstance().get(attach.getLocalPath());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final File file = new File(attach.getLocalPath());
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        // The cover is shown only when the file has readable bytes and the cached
                        // bitmap is not empty; otherwise the failed-image drawable is used.
                        // Exceptions here are only logged.
                        if (inputStream.available() > 0 && !AvatarLoader.isEmptyBitmap(bitmap)) {
                            cover.setImageBitmap(AvatarLoader.toRoundedCorners(context, bitmap));
                            play.setVisibility(View.VISIBLE);
                        } else {
                            cover.setImageResource(R.drawable.im_image_load_failed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ((Activity) context).runOnUiThread(runnable);
        } else {
            text.setVisibility(View.VISIBLE);
            // The label is the formatted size followed by a fixed tap-to-load literal; the failure
            // handler below restores the same text.
            text.setText(FileUtils.formatFileSize(attach.getFileSize()) + "  点击加载");
            cover.setImageResource(R.drawable.im_white);
            play.setVisibility(View.VISIBLE);
            attach.setLocalPath(StoragePaths.privateAttachDir + baseFileName(attach.getName()));

        }
        if (side == 1) {
            view.setBackgroundResource(R.drawable.im_msg_attach_file_background);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (attach.isFileAvailable()) {
                    Intent intent = new Intent(context, BAPlayVideoActivity.class);
                    intent.putExtra("PLAY_SWITCH_MOVIE", attach.getLocalPath());
                    context.startActivity(intent);
                } else {
                    //没有下载，需要走文件服务下载
                    startDownload();
                }
            }

            private void startDownload() {
                AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                    @Override
                    public void onDownloading(BAAttach attach, int value) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The progress text is the percentage followed by the
                                        // localized downloading label.
                                        text.setText(value + "%  " + context.getResources().getString(R.string.im_text_downloading));
                                    }
                                };
                                ((Activity) context).runOnUiThread(runnable);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed(BAAttach attach, int code) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToastRes(R.string.im_text_download_failed);
                                        text.setText(FileUtils.formatFileSize(attach.getFileSize()) + "  点击加载");
                                    }
                                };
                                ((Activity) context).runOnUiThread(runnable);
                            }
                        });

                    }

                    @Override
                    public void onDownloadOk(final BAAttach attach) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                text.setVisibility(View.GONE);
                                play.setVisibility(View.VISIBLE);
                                // The cover is looked up in the cache again after the download; if
                                // nothing is cached the white placeholder stays, while the play
                                // icon is shown anyway.
                                final Bitmap bitmap = BitmapCache.getInstance().get(attach.getLocalPath());
                                if (!AvatarLoader.isEmptyBitmap(bitmap)) {
                                    cover.setImageBitmap(AvatarLoader.toRoundedCorners(context, bitmap));
                                }
                            }
                        };
                        ((Activity) context).runOnUiThread(runnable);
                    }
                });
            }
        });
        showActions(view, null);
        return view;
    }

    /**
     * The attachment name is the JSON of a BAMergeForwardingBean. The title comes from the bean,
     * the first line is "fromName:content" of entry 0, and the second line uses entry 1 or is
     * empty when there is only one entry. A JSON syntax error is logged and leaves the card blank
     * with no click handler; the action popup is attached in both cases.
     */
    private View createMergeView(BAAttach attach) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_chat_msg_merge, null);
        TextView title = view.findViewById(R.id.tv_title);
        TextView content_1 = view.findViewById(R.id.tv_content_1);
        TextView content_2 = view.findViewById(R.id.tv_content_2);
        view.setBackgroundResource(R.drawable.im_msg_attach_file_background);

        final BAMergeForwardingBean bean;
        try {
            bean = new Gson().fromJson(attach.getName(), BAMergeForwardingBean.class);
            title.setText(bean.getTitle());
            String text;
            text = bean.getData().get(0).getFromName() + ":" + bean.getData().get(0).getContent();
            String text1 = "";
            if (bean.getData().size() > 1) {
                text1 = bean.getData().get(1).getFromName() + ":" + bean.getData().get(1).getContent();
            }
            content_1.setText(EmojiManager.getInstance().replaceEmoji(text));
            content_2.setText(EmojiManager.getInstance().replaceEmoji(text1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BAChatMergeRecordActivity.class);
                    intent.putExtra(BAChatMergeRecordActivity.INTENT_MERGE_FORWARD, bean);
                    context.startActivity(intent);

                }
            });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        showActions(view, null);
        return view;
    }

    /**
     * Duration is read from the extra as whole seconds, or measured from the local file when the
     * extra is empty. Width is 60 + 2 × min(seconds, 90) dp: 10 s gives 80 dp, and anything from
     * 90 s up gives 240 dp. The icon, length text and play handler are set only once the file is
     * available.
     */
    private void bindVoiceView(final BAAttach attach, final View view, final TextView tv_record_length, final ImageView iv_record_image) {
        //语音时长
        int seconds;
        String duration = attach.getExtra();
        if (TextUtils.isEmpty(duration)) {
            seconds = AppUtils.getAudioDuration(attach.getLocalPath());
        } else {
            // A non-empty extra must be a plain integer, or Integer.valueOf throws
            // NumberFormatException.
            seconds = Integer.valueOf(duration);
        }
        //规定显示的win的宽度，时长超过90秒按90秒计算
        int width = 60 + Math.min(seconds, 90) * 2;
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx((Activity) context, width), LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        tv_record_length.setVisibility(View.VISIBLE);
        if (attach.isFileAvailable()) {
            if (side == 0) {
                tv_record_length.setGravity(Gravity.START);
                tv_record_length.setTextColor(context.getResources().getColor(R.color.colorTextFocused));
                iv_record_image.setBackgroundResource(R.drawable.im_chat_to_voice_playing_f3_left);
            } else {
                tv_record_length.setGravity(Gravity.END);
                tv_record_length.setTextColor(context.getResources().getColor(R.color.colorWhite));
                iv_record_image.setBackgroundResource(R.drawable.im_chat_to_voice_playing_f3_right);
            }
            // A trailing double quote marks seconds, so 12 s displays as 12".
            tv_record_length.setText(String.valueOf(seconds) + "\"");
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Playback is stopped before starting, so only one voice clip plays at a time.
                    VoicePlayerManager.getInstance().stop();
                    VoicePlayerManager.getInstance().play(iv_record_image, attach.getLocalPath(), side);
                }
            });
        }
    }

    /**
     * A null container is ignored and not stored. Each view is detached from any earlier parent
     * before being added, because a view with a parent cannot be added to another group. The
     * earlier parent is emptied entirely, not just of that view. A failure on one view is logged
     * and the rest are still added.
     */
    public void attachViews(LinearLayout container) {
        if (container == null) {
            return;
        }
        this.container = container;
        container.removeAllViews();
        for (View v : views) {
            try {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private int appendMentions(List<BAAttach> attaches, int idx, SpannableStringBuilder titleString) {
        // An idx outside the list is returned unchanged, so a run reaching the end returns
        // attaches.size(), and the caller's loop then ends.
        if (attaches == null || attaches.size() <= idx || idx < 0) {
            return idx;
        }
        BAAttach attach = attaches.get(idx);
        if (attach.getSourceType() == 10003) {
            titleString.append(attach.getName());
            idx = appendMentions(attaches, ++idx, titleString);
        } else if (attach.getSourceType() != 10001 && attach.getSourceType() != 10002) {
            // The step back means the caller's i++ lands on this non-text attachment, so it is not
            // skipped.
            idx--;
            return idx;
        } else {
            String str = attach.getName();
            titleString.append(" ");
            if (attach.getSourceType() == 10001) {
                String strat = "";
                strat += "@";
                // Everything after the first ';' is shown; without a ';' indexOf gives -1 and the
                // whole name is shown.
                strat += str.substring(str.indexOf(";") + 1);
                titleString.append(strat);
                titleString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, BAUserDetailActivity.class);
                        // The part before the first ';' is the user id passed as contactID.
                        intent.putExtra("contactID", str.substring(0, str.indexOf(";")));
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLUE);
                        ds.setUnderlineText(false);
                    }
                }, titleString.length() - strat.length(), titleString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String strat = "";
                strat += "#";
                strat += str.substring(str.indexOf(";") + 1);
                titleString.append(strat);
                titleString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xff05a4cb);
                        ds.setUnderlineText(true);
                    }
                }, titleString.length() - strat.length(), titleString.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleString.append(" ");
            idx = appendMentions(attaches, ++idx, titleString);
        }
        return idx;
    }


    /**
     * Builds a popup for view whose entries depend on the view type, the message's class, sender
     * and group role, and the attachments. A selection is dispatched by comparing the chosen label
     * with the localized strings, so all labels must differ. builder is the text to copy and is
     * null except for the text view built in buildViews.
     */
    public void showActions(View view, final SpannableStringBuilder builder) {

        final List<String> items = new ArrayList<>();
        items.add(context.getString(R.string.im_msg_collection));
        // Copy is offered only when the target itself is a TextView.
        if (view instanceof TextView) {
            items.add(context.getString(R.string.im_msg_copy));
        }
        // In a group, the owner or a member whose member ext data is "1" may revoke any message,
        // and the message is then marked isadmin 1, which revokeMessage passes on. Other members
        // may revoke only their own messages.
        if (message instanceof BAGroupMsg) {
            BAGroup group = BADataHelper.getGroupById(context, ((BAGroupMsg) message).getGroupID());
            // 管理员和群主都有撤回权限
            if (BADataHelper.getMemberExtData(context, ((BAGroupMsg) message).getGroupID(), ImConfig.getInstance().getUserId()).equals("1")
                    || group.getOwnerID().equals(ImConfig.getInstance().getUserId())) {
                items.add(context.getString(R.string.im_msg_revoke));
                message.setIsadmin(1);
            } else {
                if (message.getFromID().equals(ImConfig.getInstance().getUserId())) {
                    items.add(context.getString(R.string.im_msg_revoke));
                }
            }
        } else if (message instanceof BANormalMsg) {
            if (((BANormalMsg) message).getFromID().equals(ImConfig.getInstance().getUserId())) {
                items.add(context.getString(R.string.im_msg_revoke));
            }
        }
        // 非自己的消息可以回复.
        if (message != null && !message.getFromID().equals(ImConfig.getInstance().getUserId())) {
            if (attaches.size() == 1) {
                if (attaches.get(0).getSourceType() == 8) {

                } else {
                    items.add(context.getString(R.string.im_msg_reply));
                }
            } else {
                items.add(context.getString(R.string.im_msg_reply));
            }
        }
        // 可以转发.
        if (attaches.size() == 1) {
            int attachType = attaches.get(0).getSourceType();
            if ((ImConfig.getInstance().getMsgAce() & 0x01) != 0x00) {
                if (!isForwardable(attachType)) {
                    items.add(context.getString(R.string.im_msg_forward));
                }
            } else {
                if (attachType != 3) {
                    items.add(context.getString(R.string.im_msg_forward));
                }
            }
        }
        // 删除
        items.add(context.getString(R.string.im_text_delete));
        // 多选.
        items.add(context.getString(R.string.im_msg_more));

        PopupMenu popupMenu = new PopupMenu();
        popupMenu.show(context, view, items, new PopupMenu.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos, int id) {
                if (context.getString(R.string.im_msg_copy).equals(items.get(id))) {
                    ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard label is empty; only the text content matters.
                    clip.setPrimaryClip(ClipData.newPlainText("", builder));
                    ToastUtils.showToast(context.getString(R.string.im_toast_msg_copyremind));
                }
                // 消息撤回
                else if (context.getString(R.string.im_msg_revoke).equals(items.get(id))) {
                    revokeMessage(message);
                }
                // 消息回复
                else if (context.getString(R.string.im_msg_reply).equals(items.get(id))) {
                    // 被禁言状态的禁止回复
                    if (message instanceof BAGroupMsg)
                        if (BADataHelper.isMemberApproved(context, ((BAGroupMsg) message).getGroupID(), ImConfig.getInstance().getUserId())) {
                            ToastUtils.showToastRes(R.string.im_you_have_been_muted);
                            return;
                        }
                    BAMessage msg = message;
                    adapter.notifyMessageListener(msg);
                }
                // 消息转发.
                else if (context.getString(R.string.im_msg_forward).equals(items.get(id))) {
                    forward();
                    // 删除.
                } else if (context.getString(R.string.im_text_delete).equals(items.get(id))) {
                    delete();
                    // 多选.
                } else if (context.getString(R.string.im_msg_more).equals(items.get(id))) {
                    // Multi-select mode 2 starts from this message, and the list is redrawn so it
                    // can show the selection.
                    adapter.setSelectMode(2, message);
                    adapter.notifyDataSetChanged();

                }
                // 消息收藏
                else if (context.getString(R.string.im_msg_collection).equals(items.get(id))) {
                    BACollect collect = new BACollect();
                    //针对 Group Msg
                    if (message.getType() == 11) {
                        BAGroup group = BADataHelper.getGroupById(context, ((BAGroupMsg) message).getGroupID());
                        if (group.getType() == 2) {
                            collect.setSource(context.getResources().getString(R.string.im_contact_item_discuss) + "-" + group.getName());
                        } else {
                            collect.setSource(context.getResources().getString(R.string.im_contact_item_group) + "-" + group.getName());
                        }

                    } else {
                        //针对 Normal Msg
                        collect.setSendName(message.getFromName());
                    }
                    // Sender id, name, body and content type are set for every message type, so
                    // the sender name set above for normal messages is set again here.
                    collect.setSenderID(message.getFromID());
                    collect.setSendName(message.getFromName());
                    collect.setContent(message.getBody());
                    collect.setContentType(message.getContentType());
                    Intent intent = new Intent();
                    context.sendBroadcast(intent);
                    // The adapter receives the collect record before it is submitted to
                    // BAIMManager.
                    adapter.setCollect(collect);

                    BAIMManager.getInstance().submitCollect(collect);
                }
            }
        });
        popupMenu.apply(popupMenu.createStyle(popupMenu.dp(16.0F), popupMenu.dp(8.0F), Color.DKGRAY));
    }


    /**
     * Text size follows the login setting: 1 gives 14, 2 gives 18, and 0 or any other value gives
     * 16, all in sp.
     */
    public TextView createTextView() {
        TextView view = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(params);
        int textSize;
        switch (LoginDataManager.getInstance().getTextSize()) {
            case 1:
                textSize = 14;
                break;
            case 2:
                textSize = 18;
                break;
            case 0:
            default:
                textSize = 16;
                break;
        }

        view.setTextSize(textSize);
        return view;
    }


    //密码弹出框，校验密码  是否显示
    private void showPasswordDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.im_dialog_input, null);
        final BAClearEditText editText = view.findViewById(R.id.im_dialog_et);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.im_text_confirm_pass)
                .setMessage(R.string.im_text_sign_prompt)
                .setView(view)
                .setPositiveButton(R.string.im_text_ensure, null)
                .setNegativeButton(R.string.im_text_cancel, null).create();
        dialog.show();
        // getButton returns the button only after the dialog has been shown.
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = editText.getText().toString();

                String password = ImConfig.getInstance().getPassword();
                if (TextUtils.isEmpty(pass)) {
                    ToastUtils.showToast(context.getString(R.string.im_text_pwd_not_empty));
                } else {
                    if (password.equals(pass)) {
                        String subj = getSummary();

                        message.setMsgExtType("1");
                        message.setSubject(subj);

                        BADataHelper.updateNormalMsgExt(context, message.getId(), 1, message.getExtData(), subj);
                        // The cast assumes a normal message; gating applies only through
                        // createSignHint.
                        BAIMManager.getInstance().sendMessageRead((BANormalMsg) message);
                        // With ext type now "1", createSignHint clears views and returns null on
                        // this rebuild, so the real attachments are built into a fresh list.
                        buildViews();
                        attachViews(container);
                        dialog.dismiss();

                    } else {
                        ToastUtils.showToast(context.getString(R.string.im_text_pwd_error));
                    }
                }
            }
        });
    }

    /**
     * Derives the subject from the first attachment only, so attaches must not be empty. Media
     * types map to localized labels, 7 gives "[Custom]", and text-like types rebuild the full
     * mention text from index 0. Other types, such as 5, 6 or 10006, give "".
     */
    private String getSummary() {
        String subj = "";
        BAAttach attach = attaches.get(0);
        switch (attach.getSourceType()) {
            case 0:
                subj = context.getResources().getString(R.string.im_text_file);
                break;
            case 1:
                subj = context.getResources().getString(R.string.im_text_folder);
                break;
            case 2:
                subj = context.getResources().getString(R.string.im_text_image);
                break;
            case 3:
                subj = context.getResources().getString(R.string.im_text_voice);
                break;
            case 4:
                subj = context.getResources().getString(R.string.im_text_tiny_video);
                break;
            case 7: {
                subj = "[Custom]";
                break;
            }
            case 8: {
                subj = context.getResources().getString(R.string.im_msg_subject_merge_msg);
                break;
            }
            case 10001:
            case 10002:
            case 10003:
                final SpannableStringBuilder ssb = new SpannableStringBuilder();
                appendMentions(attaches, 0, ssb);
                try {
                    subj = EmojiManager.getInstance().replaceEmoji(ssb).toString();
                } catch (NullPointerException e) {
                    subj = EmojiManager.getInstance().replaceEmoji(ssb).toString();
                }
                break;
            default:

                break;
        }
        return subj;
    }

    /**
     * Applies only to side 0 with the 0x20000 flag bit. Until ext type is "1", it returns a
     * clickable hint that opens the password dialog. Once read, it clears views and returns null
     * so buildViews renders the attachments into a fresh list; this clearing keeps a rebuild from
     * duplicating views.
     */
    private TextView createSignHint() {
        if (side == 0 && (message.getFlag() & 0x20000)
                != 0) {

            if (!"1".equals(message.getMsgExtType())) {
                TextView textView2 = createTextView();
                textView2.setMovementMethod(LinkMovementMethod.getInstance());
                textView2.setAutoLinkMask(Linkify.ALL);
                textView2.setTextColor(context.getResources().getColor(R.color.colorTextFocused));
                textView2.setText(context.getString(R.string.im_sign_msg_hint));
                textView2.setMaxWidth(AppUtils.dpToPx((BABaseChatActivity)context, 200));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPasswordDialog();
                    }
                });
                return textView2;
            } else {
                views.clear();
            }
        }
        return null;
    }

    /**
     * Applies only to side 0 with the burn-after-reading bit. Messages containing an image are
     * left to createBurnImageView by returning null at once. Until ext type is "12", it returns a
     * tap-to-view hint; once read, it clears views and returns null so the content is built
     * normally.
     */
    private TextView createBurnView() {
        if (side == 0 && (message.getFlag() & 0x1000000) != 0) {


            // Reloaded from the database into a local list that hides the field, so this check
            // sees the stored attachments.
            List<BAAttach> attaches = BADataHelper.getAttachesByMsgId(context, message.getId());
            for (BAAttach attach : attaches) {
                if (attach.getSourceType() == 2)
                    return null;
            }

            if (!"12".equals(message.getMsgExtType())) {//判断是否已阅
                TextView textView2 = createTextView();
                textView2.setMovementMethod(LinkMovementMethod.getInstance());
                textView2.setAutoLinkMask(Linkify.ALL);
                textView2.setTextColor(context.getResources().getColor(R.color.colorTextFocused));
                // A fixed Chinese-language prompt, not a string resource.
                textView2.setText("您有一条阅后即焚消息，点击查看");
                textView2.setMaxWidth(AppUtils.dpToPx((BABaseChatActivity)context, 200));
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String subj = getSummary();

                        message.setMsgExtType("12");
                        // The read time is stored as milliseconds since the epoch in the ext data,
                        // and saved with ext type 12.
                        message.setExtData(System.currentTimeMillis() + "");
                        message.setSubject(subj);
                        BADataHelper.updateNormalMsgExt(context, message.getId(), 12, message.getExtData(), subj);
                        BAIMManager.getInstance().sendMessageRead((BANormalMsg) message);
                        buildViews();
                        attachViews(container);
                        Log.i("bachatadapter", "onClick: ");
                        if (timer != null) {
                            Log.i("bachatadapter", "onClick: ");
                            // The countdown starts and the message is queued for destruction only
                            // when a timer was supplied.
                            timer.start();
                            adapter.addPendingDestruct(message);
                        }
                    }
                });
                return textView2;
            } else {
                views.clear();
            }
        }
        return null;
    }


    /**
     * For a received burn message containing an image that is still unread, this builds a
     * placeholder image that is downloaded in the background but never drawn. Tapping it marks the
     * message read (ext type "12", read time, summary subject, database, read receipt), rebuilds
     * the views, starts any timer and then opens the photo viewer. For a read message it clears
     * views and returns null; in all other cases it returns null without side effects.
     */
    private View createBurnImageView(final BAAttach attach) {
        if (side == 0 && (message.getFlag() & 0x1000000) != 0) {

            if ("12".equals(message.getMsgExtType())) {//判断是否已阅
                views.clear();
                return null;
            }

            final BAGifImageView imageView = new BAGifImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.height = AppUtils.dpToPx((Activity) context, 150);
            imageView.setAdjustViewBounds(true);
            imageView.setMaxWidth(AppUtils.dpToPx((Activity) context, 200));
            imageView.setMaxHeight(AppUtils.dpToPx((Activity) context, 150));
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.im_image_default);

            if (!attach.isFileAvailable()) {
                String filename = attach.getName();
                Log.i("hhhhh", "createScreenShotView: " + filename);
                // As in createScreenShotView, the local path becomes privateAttachDir plus the
                // name's last path segment.
                if (filename.endsWith("gif") || filename.endsWith("GIF")) {
                    attach.setLocalPath(StoragePaths.privateAttachDir + baseFileName(attach.getName()));
                    adapter.updateAttachProgress(attach);

                } else if (filename.contains(".")) {
                    filename.substring(0, filename.lastIndexOf("."));
                    attach.setLocalPath(StoragePaths.privateAttachDir + baseFileName(filename));
                    adapter.updateAttachProgress(attach);

                } else {
                    attach.setLocalPath(StoragePaths.privateAttachDir + baseFileName(attach.getName()));
                    adapter.updateAttachProgress(attach);
                }
                AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                    @Override
                    public void onDownloading(BAAttach attach, int value) {
                    }

                    @Override
                    public void onDownloadFailed(BAAttach attach, int code) {

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageResource(R.drawable.im_image_load_failed);

                            }
                        };
                        ((Activity) context).runOnUiThread(runnable);
                    }

                    // A finished download draws nothing, so the image can be seen only in the
                    // photo viewer after tapping.
                    @Override
                    public void onDownloadOk(BAAttach attach) {

                    }
                });
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (attach.isFileAvailable()) {


                        String subj = getSummary();

                        message.setMsgExtType("12");
                        message.setExtData(System.currentTimeMillis() + "");
                        message.setSubject(subj);
                        BADataHelper.updateNormalMsgExt(context, message.getId(), 12, message.getExtData(), subj);
                        BAIMManager.getInstance().sendMessageRead((BANormalMsg) message);
                        buildViews();
                        attachViews(container);
                        Log.i("bachatadapter", "onClick: ");
                        if (timer != null) {
                            Log.i("bachatadapter", "onClick: ");
                            timer.start();
                            adapter.addPendingDestruct(message);

                        }
                        // v is the tapped view; only its context is used to start the viewer, even
                        // though the rebuild has replaced it in the container.
                        openPhotoViewer((ImageView) v, attach);
                    } else {
                        AttachDownloadManager.getInstance().download(attach, new DownloadListener2() {
                            @Override
                            public void onDownloading(BAAttach attach, int value) {

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToastRes(R.string.im_file_not_downloading);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadFailed(BAAttach attach, int code) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToastRes(R.string.im_file_not_download_or_not_exist);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadOk(BAAttach attach) {
                                // A tap before the file is local repeats the read-marking steps
                                // only after the download succeeds, so a failed download leaves
                                // the message unread.
                                String subj = getSummary();

                                message.setMsgExtType("12");
                                message.setExtData(System.currentTimeMillis() + "");
                                message.setSubject(subj);
                                BADataHelper.updateNormalMsgExt(context, message.getId(), 12, message.getExtData(), subj);
                                BAIMManager.getInstance().sendMessageRead((BANormalMsg) message);
                                buildViews();
                                attachViews(container);
                                Log.i("bachatadapter", "onClick: ");
                                if (timer != null) {
                                    Log.i("bachatadapter", "onClick: ");
                                    timer.start();
                                    adapter.addPendingDestruct(message);

                                }
                                openPhotoViewer((ImageView) v, attach);
                            }
                        });
                    }
                }
            });
            showActions(imageView, null);
            return imageView;
        }
        return null;
    }

    /**
     * Must be called before a burn message is read; otherwise no countdown starts and the message
     * is not queued for destruction.
     */
    public void setCountDownTimer(CountDownTimer timer) {
        this.timer = timer;
    }

    /**
     * Submits a revoke request. When the attachments are exactly [10003, 10006], a text with a
     * quoted original, the request targets the message that owns the first attachment, and that
     * message is reloaded; otherwise the given message's id is used. The burn flag, admin mark,
     * data path, date and group id are copied. fileIds lists the ids of file, folder, image, voice
     * and video attachments, each followed by a comma: ids 7 and 9 give "7,9,", and none give "".
     */
    public void revokeMessage(BAMessage message) {
        if (message == null) {
            return;
        }
        BARevokeMsg msg = new BARevokeMsg();
        if (attaches.size() == 2 && attaches.get(0).getSourceType() == 10003
                && attaches.get(1).getSourceType() == 10006) {
            msg.setMsgId(attaches.get(0).getOwnerId());
            if (message instanceof BAGroupMsg) {
                message = BADataHelper.getGroupMsgById(context, attaches.get(0).getOwnerId());
            } else {
                message = BADataHelper.getNormalMsgById(context, attaches.get(0).getOwnerId());
            }
        } else {
            msg.setMsgId(message.getId());
        }

        //阅后即焚状态
        if ((message.getFlag() & 0x1000000) != 0) {
            msg.setBurn(true);
        } else {
            msg.setBurn(false);
        }

        BAMessage msg1 = message;
        // isadmin is set to 1 by showActions for group owners and admins before this runs.
        msg.setIsAdmin(msg1.getIsadmin());
        msg.setDataPath(msg1.getDataPath());
        // The date is sent as a string built from getDate(false).
        msg.setDate("" + msg1.getDate(false));

        if (msg1 instanceof BAGroupMsg) {
            msg.setGroupId(((BAGroupMsg) msg1).getGroupID());
        }
        String fileIds = "";
        for (BAAttach attach : attaches) {
            int type = attach.getSourceType();
            if (type == 0
                    || type == 1
                    || type == 2
                    || type == 3
                    || type == 4) {
                fileIds += attach.getAttachId() + ",";

            }
        }
        msg.setFileIds(fileIds);
        BAIMManager.getInstance().submitRevoke(msg);
    }

    /**
     * Opens SendToActivity with this message as the "forwardMsg" extra. When the 0x20000 bit is
     * set, the subject is first replaced with the attachment summary, so the forwarded message
     * carries that summary.
     */
    private void forward() {
        BAMessage message = this.message;
        if (message == null) {
            return;
        }

        if ((message.getFlag() & 0x20000) != 0) {
            String subj = getSummary();
            this.message.setSubject(subj);
        }

        Intent intent = new Intent(context, SendToActivity.class);
        intent.putExtra("forwardMsg", this.message);
        context.startActivity(intent);
    }

    /**
     * Shows a bottom menu whose first entry is a delete label and whose second is the delete
     * action; the chosen position goes to onDeleteConfirmed.
     */
    private void delete() {
        new BottomMenuDialog(context)
                .setConfirmColor(R.color.colorPopupItemEnable)
                .addItem(context.getString(R.string.im_text_msg_delete), R.color.colorPopupItemDisable, true)
                .addItem(context.getString(R.string.im_text_delete), R.color.colorPopupItemConfirm)
                .setOnItemClickListener(i -> onDeleteConfirmed(i))
                .show();
    }

    /**
     * Only position 1 acts; any other position does nothing. The message is passed in a
     * one-element list to BAIMManager for local deletion and then removed from the adapter.
     */
    private void onDeleteConfirmed(int position) {
        if (position == 1) {
            List<BAMessage> msgs = new ArrayList<>(1);
            msgs.add(message);

            // 做本地删除.
            BAIMManager.getInstance().saveMessageList(msgs);
            adapter.removeMessages(msgs);
        }
    }

    /**
     * 加载图片：Gif 图片直接显示本地文件，其它格式通过图片加载库加载
     *
     * @param imageView 图片View控件
     */
    private void loadGifImage(final BAGifImageView imageView, final BAAttach attach) {
        String url = attach.getLocalPath();

        if (url.length() > 4) {
            String suffix = url.substring(url.length() - 3);
            if ("gif".equals(suffix) || "GIF".equals(suffix)) {
                imageView.setImageURI(AppUtils.getUriForFile(context, new File(attach.getLocalPath())));
            } else {
                NetworkUtils.loadImageWithListener(context, imageView, url, new RequestListener<Object>() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
                        // -2 is WRAP_CONTENT, so once the image is ready the fixed 150 dp height
                        // gives way to the image's own height within the max bounds. Returning
                        // false lets Glide still set the resource on the view.
                        imageView.getLayoutParams().height = -2;
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                        return false;
                    }
                });


            }
        }
    }

    /**
     * Walks the XML with a pull parser and fills a BAApp from known child tags, ignoring any
     * others. Both app_name and title set the app name, so the later one in the document wins. An
     * empty target_type becomes 1. Parser or IO errors are logged and give null, which buildViews
     * reports with a toast.
     */
    private BAApp parseApp(String xml) {
        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            StringReader reader = new StringReader(xml);
            xmlPullParser.setInput(reader);
            int type = xmlPullParser.getEventType();
            BAApp app = new BAApp();
            while (type != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = xmlPullParser.getName();
                        if (name.equals("app_name")) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, and next() then moves past it.
                            app.setAppName(xmlPullParser.nextText());
                        } else if (name.equals("app_code")) {
                            app.setCode(xmlPullParser.nextText());
                        } else if (name.equals("target")) {
                            app.setTarget(xmlPullParser.nextText());
                        } else if (name.equals("icon")) {
                            app.setIconUrl(xmlPullParser.nextText());
                        } else if (name.equals("title")) {
                            app.setAppName(xmlPullParser.nextText());
                        } else if (name.equals("desc")) {
                            app.setAppDesc(xmlPullParser.nextText());
                        } else if (name.equals("target_type")) {
                            String text = xmlPullParser.nextText();
                            if (TextUtils.isEmpty(text)) {
                                app.setTargetType(1);
                            } else {
                                // A non-numeric target_type throws NumberFormatException, which
                                // the catch clauses here do not handle.
                                int bb = Integer.valueOf(text);
                                app.setTargetType(bb);
                            }
                        } else if (name.equals("ext")) {
                            app.setAppExtra(xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                type = xmlPullParser.next();
            }
            return app;
        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The URL is resolved on a background thread, and the result is acted on in onPostExecute on
     * the UI thread. The mobile target in the ext JSON takes precedence over the app's target. The
     * mobile target type takes precedence over the app's type: 1 opens an in-app web screen, 2
     * hands the URL to the system with ACTION_VIEW, and any other value shows a toast.
     */
    private void openApp(final BAApp app) {
        final String extJson = app.getAppExtra();
        // A one-element array lets doInBackground replace the parsed ext for onPostExecute. Its
        // default instance makes the lookups work when there is no ext JSON.
        final BAExtData[] ext = {new BAExtData()};
        AsyncTask<Void, Void, String> ayncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String url) {
                super.onPostExecute(url);
                int type;
                // The dialog created by the click in buildViews is dismissed before any
                // navigation.
                loadingDialog.dismissLoading();
                if (TextUtils.isEmpty(ext[0].getTarget_type_mobile())) {
                    type = app.getTargetType();

                } else {
                    type = Integer.valueOf(ext[0].getTarget_type_mobile());

                }

                if (type == 1) {
                    Intent intent = new Intent();
                    // Targets containing "getSharedArticleDetail" open the article screen with the
                    // app's name, description and icon as extras; other targets open the generic
                    // web screen.
                    if (app.getTarget().contains("getSharedArticleDetail")) {
                        intent.setClass(context, BAOfficialWebActivity.class);
                        intent.putExtra("articleTitle", app.getAppName());
                        intent.putExtra("articleDesc", app.getAppDesc());
                        intent.putExtra("articleIcon", app.getIconUrl());
                    } else {
                        intent.setClass(context, BAWebActivity.class);
                    }
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else if (type == 2) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } else {
                    ToastUtils.showToastRes(R.string.im_forbid_show_user_infos);
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                String url;

                if (!TextUtils.isEmpty(extJson)) {
                    Gson gson = new Gson();
                    ext[0] = gson.fromJson(extJson, BAExtData.class);
                }
                if (TextUtils.isEmpty(ext[0].getTarget_mobile())) {
                    url = app.getTarget();
                    // Server placeholders are replaced in either branch before the token step
                    // below.
                    url = AppUtils.replaceServerPlaceholders(url);
                } else {
                    url = ext[0].getTarget_mobile();
                    url = AppUtils.replaceServerPlaceholders(url);
                }
                // The token fills "[token]" only in an address on the app's own web server; any
                // other address, chosen by the message's sender, gets none.
                url = url.replace("[token]", url.startsWith(ImConfig.getInstance().getWebServer() + "/") ? AppUtils.fetchTokenId() : "");
                return url;
            }
        };
        ayncTask.execute();
    }


    /**
     * Affects only the views currently in the list; views built later start out enabled.
     */
    public void setViewsEnabled(boolean enabled) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Null until createFileView has run; otherwise the listener from the most recently built file
     * card.
     */
    public UploadListener getUploadListener() {
        return uploadListener;
    }

    /**
     * False only for types 10003 and 5.
     */
    private boolean isForwardable(int attachType) {
        return attachType != 10003 && attachType != 5;
    }

    /**
     * Keeps the last path segment, so "a/b/c.amr" becomes "c.amr".
     */
    private static String baseFileName(String name) {
        return new File(name).getName();
    }
}
