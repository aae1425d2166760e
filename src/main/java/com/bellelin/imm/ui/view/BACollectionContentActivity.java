/*
 * Shows one saved collection item. It reads a BACollect from the intent, loads that collect's
 * attachments from the local database and adds a view for each attachment whose source type it
 * handles into a vertical layout; all text and tag entries are merged into a single text view.
 * Media that is not on disk yet is downloaded through AttachDownloadManager, and every callback
 * posts its view change back with runOnUiThread. The title-bar forward button sends a message to
 * SendToActivity; that message is the stored one for the first attachment's owner id, or else one
 * rebuilt from the collect. The shared attachments list must be loaded before initViews and the
 * view builders run, because all of them read it.
 */
package com.bellelin.imm.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.download.AttachDownloadManager;
import com.bellelin.basdk.download.DownloadListener2;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.config.LoginDataManager;
import com.bellelin.imm.manager.EmojiManager;
import com.bellelin.imm.manager.VoicePlayerManager;
import com.bellelin.imm.ui.holder.FileMessageHolder;
import com.bellelin.imm.ui.widget.MenuPopup;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.BitmapCache;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.NetworkUtils;
import com.bellelin.imm.util.SpeakerController;
import com.bellelin.imm.util.StoragePaths;
import com.bellelin.imm.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class BACollectionContentActivity extends BABaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the parcelable BACollect read in onCreate.
     */
    public static String COLLECT_LIST = "collects";
    /**
     * Attachments of the collect, loaded in onCreate and then read by initViews,
     * buildForwardMessage, addAttachView and the text builder, so it has to be set before any of
     * them runs.
     */
    List<BAAttach> attachments;
    BACollect collect;
    ImageView photoView;
    TextView userNameView;
    TextView timeView;

    LinearLayout attachLayout;
    /**
     * Message handed to SendToActivity when forwarding; it stays null when the collect has no
     * attachments, and forwardMessage then does nothing.
     */
    private BAMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_collection_contant);
        initTitleBar(findViewById(R.id.view_collectionContent_title));
        timeView = findViewById(R.id.tv_collection_time);
        attachLayout = findViewById(R.id.ll_content);
        // The collect arrives as a parcelable extra and the rest of onCreate dereferences it, so
        // callers must supply it.
        collect = getIntent().getParcelableExtra(COLLECT_LIST);
        // createDate is a numeric string: it is parsed to a long and divided by 1000 before
        // formatting, so a non-numeric value throws NumberFormatException here.
        timeView.setText(DateUtil.formatTime(Long.parseLong(collect.getCreateDate()) / 1000));
        attachments = BADataHelper.getAttachesByMsgId(this, collect.getID());
        // Must run before setClickListeners, which sets listeners on photoView and
        // userNameView. Those fields are only assigned in this call.
        initViews();

        if (attachments.size() != 0) {
            // The message to forward is looked up by the first attachment's owner id; only when
            // the local store has no such message is one rebuilt from the collect's own fields.
            message = BADataHelper.getNormalMsgById(this, attachments.get(0).getOwnerId());
            if (message == null) {
                buildForwardMessage();
            }
            // Attachments are offered to addAttachView in list order, so the views appear in the
            // stored order.
            for (BAAttach bean : attachments) {
                addAttachView(bean);
            }
        }
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sender avatar and name are refreshed on every resume, not only on creation, so the
        // avatar follows the user record as it is stored whenever the screen returns to the front.
        showSender();
    }

    private void setClickListeners() {
        titleRightFun1.setOnClickListener(this);
        photoView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
    }

    /**
     * Rebuilds a message from the collect when the database has none: body, sender and content
     * type come from the collect, the id comes from the first attachment, and the subject is
     * chosen from the first attachment's source type.
     */
    private void buildForwardMessage() {
        message = new BAMessage();
        message.setBody(collect.getContent());
        message.setId(attachments.get(0).getOwnerId());
        message.setFromID(collect.getSenderID());
        message.setContentType(collect.getContentType());
        message.setFromName(collect.getSendName());
        int sourceType = attachments.get(0).getSourceType();
        // Source type 7 gets a fixed subject; types 0 to 4 get a localized label; types 10001 to
        // 10003 get the flattened text of the attachment list; any other type leaves the subject
        // unset.
        if (sourceType == 7) {
            message.setSubject("[Custom]");
        } else {
            switch (sourceType) {
                case 0:
                    message.setSubject(getString(R.string.im_text_file));
                    break;
                case 1:
                    message.setSubject(getString(R.string.im_text_folder));
                    break;
                case 2:
                    message.setSubject(getString(R.string.im_text_image));
                    break;
                case 3:
                    message.setSubject(getString(R.string.im_text_voice));
                    break;
                case 4:
                    message.setSubject(getString(R.string.im_text_tiny_video));
                    break;
                case 10001:
                case 10002:
                case 10003:
                    // For text and tag types the subject is the text built by appendAttachText
                    // from index 0, passed through emoji replacement; toString drops the clickable
                    // spans, so entries "hi" and a 10001 entry "u1;Bob" give the plain text "hi
                    // @Bob ".
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    appendAttachText(attachments, 0, builder);
                    try {
                        message.setSubject(EmojiManager.getInstance().replaceEmoji(builder).toString());
                    } catch (NullPointerException e) {
                        message.setSubject(EmojiManager.getInstance().replaceEmoji(builder).toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Assigns the sender views and decides whether the forward button is shown: it starts hidden
     * and can become visible only when the collect has exactly one attachment.
     */
    private void initViews() {
        photoView = findViewById(R.id.iv_collection_photo);
        userNameView = findViewById(R.id.tv_collection_user_name);
        titleRightFun1.setText(getString(R.string.im_msg_forward));
        titleRightFun1.setVisibility(View.GONE);
        if (attachments.size() == 1) {
            int sourceType = attachments.get(0).getSourceType();
            // When bit 0 of the msgAce setting is set, forwarding is allowed only for source types
            // 10003 and 5, since isRestrictedSourceType is true for all others; otherwise every
            // type except 3 can be forwarded. For example, a single image (type 2) shows the
            // button only when that bit is clear.
            if ((ImConfig.getInstance().getMsgAce() & 1) != 0) {
                if (!isRestrictedSourceType(sourceType)) {
                    titleRightFun1.setVisibility(View.VISIBLE);
                }
            } else {
                if (sourceType != 3) {
                    titleRightFun1.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showSender() {
        // The avatar comes from the locally stored user record for the sender id, while the name
        // shown is the one saved on the collect.
        BAUser tmpUser = BADataHelper.getUserById(this, collect.getSenderID());
        AvatarLoader.getInstance().displayAvatar(this, tmpUser, photoView);
        userNameView.setText(collect.getSendName());
    }

    /**
     * Adds the view for one attachment to attachLayout according to its source type; types not
     * matched here add nothing.
     */
    private void addAttachView(BAAttach bean) {
        View view;
        // All 10003 entries are rendered together: the loop finds the first attachment of that
        // type and returns unless it is this one, so only one text view is built however many such
        // entries exist.
        if (bean.getSourceType() == 10003) {
            for (BAAttach other : attachments) {
                if (other.getSourceType() == 10003) {
                    if (other != bean) {
                        return;
                    }
                    break;
                }
            }
            TextView content = createTextView();
            // LinkMovementMethod lets the ClickableSpans from appendAttachText receive taps, and
            // Linkify.ALL also turns web addresses, emails, phone numbers and map addresses in the
            // text into links.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setAutoLinkMask(Linkify.ALL);
            content.setTextColor(getResources().getColor(R.color.colorTextFocused));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The text is built from index 0 of the whole list, not from this attachment's
            // position.
            appendAttachText(attachments, 0, builder);
            try {
                content.setText(EmojiManager.getInstance().replaceEmoji(builder));
            } catch (NullPointerException e) {
                content.setText(EmojiManager.getInstance().replaceEmoji(builder));
            }
            attachLayout.addView(content);
        } else if (bean.getSourceType() == 3) {
            final View voiceView = LayoutInflater.from(this).inflate(R.layout.im_chat_record_view_left, null);
            // The voice layout sets the left-hand bubble background on the whole content area.
            attachLayout.setBackgroundResource(R.drawable.im_chat_collection_item_content_left_normal);
            final TextView durationView = voiceView.findViewById(R.id.tv_record_length);
            final ImageView iconView = voiceView.findViewById(R.id.iv_record_image);
            // Sets size, duration and click handling from whatever is known now; if the file is
            // missing, it runs again after the download.
            setupVoiceView(bean, voiceView, durationView, iconView);
            // While the audio file is missing, the duration text is hidden and an animated
            // progress drawable replaces the icon until onDownloadOk calls setupVoiceView again.
            if (!bean.isFileAvailable()) {
                durationView.setVisibility(View.GONE);
                iconView.setBackgroundResource(R.drawable.im_custom_progress_samll_dialog);
                // getBackground returns the drawable just set; start is skipped if it is null.
                AnimationDrawable frame = (AnimationDrawable) iconView.getBackground();
                if (frame != null) {
                    frame.start();
                }
                // The local path is set to the doc directory plus the attachment's fileMd5 before
                // downloading, and the click handler later passes this same path to the player.
                bean.setLocalPath(StoragePaths.docDir + bean.getFileMd5());
                AttachDownloadManager.getInstance().download(bean, new DownloadListener2() {
                    @Override
                    public void onDownloadOk(final BAAttach attach) {
                        // Download callbacks are not assumed to run on the main thread, so the
                        // view update is posted with runOnUiThread.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                setupVoiceView(attach, voiceView, durationView, iconView);
                            }
                        };
                        runOnUiThread(runnable);
                    }

                    @Override
                    public void onDownloadFailed(BAAttach msg, int code) {

                    }

                    @Override
                    public void onDownloading(BAAttach msg, int progress) {

                    }
                });
            }
            // The voice view is added at once, before any download finishes; later updates change
            // it in place.
            attachLayout.addView(voiceView);
        } else if (bean.getSourceType() == 4) {
            view = createVideoView(bean);
            attachLayout.addView(view);
        } else if (bean.getSourceType() == 0 || bean.getSourceType() == 1) {
            view = createFileView(bean);
            attachLayout.addView(view);
        } else if (bean.getSourceType() == 5) {
            view = createLocationView(bean);
            attachLayout.addView(view);
        } else if (bean.getSourceType() == 2) {
            view = createImageView(bean);
            attachLayout.addView(view);
        }
    }

    /**
     * Builds a full-size TextView whose size in sp follows the user's text-size setting: 1 gives
     * 14, 2 gives 18 and any other value gives 16.
     */
    public TextView createTextView() {
        TextView mTextView = new TextView(this);
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        switch (LoginDataManager.getInstance().getTextSize()) {
            case 1:
                mTextView.setTextSize(14);
                break;
            case 2:
                mTextView.setTextSize(18);
                break;
            default:
                mTextView.setTextSize(16);
                break;
        }
        return mTextView;
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar forward button id leads to an action here.
        int i = v.getId();
        if (i == R.id.iv_user_photo) {
        } else if (i == R.id.tv_title_right_fun1) {
            forwardMessage();
        }
    }

    /**
     * Opens SendToActivity with the message under the "forwardMsg" extra; it returns without doing
     * anything when no message was found or built.
     */
    private void forwardMessage() {
        if (message == null) {
            return;
        }
        Intent intent = new Intent(this, SendToActivity.class);
        intent.putExtra("forwardMsg", message);
        startActivity(intent);
    }

    /**
     * Builds a location card from the attachment's fileMd5, which holds ';'-separated fields:
     * latitude, longitude, address and an optional title. For example "31.2;121.5;Main St;Cafe"
     * shows "Main St" with the title "Cafe". At least three fields are needed, or the array index
     * fails.
     */
    private View createLocationView(BAAttach bean) {
        View view = LayoutInflater.from(this).inflate(R.layout.im_chat_msg_location, null);
        view.setBackgroundColor(Color.WHITE);
        TextView locTextView = view.findViewById(R.id.tv_chat_location);
        TextView locTitle = view.findViewById(R.id.iv_chat_loc_title);
        ImageView locImageView = view.findViewById(R.id.iv_chat_loc_icon);
        locImageView.setImageResource(R.drawable.im_msg_loc_icon);

        String locInfo = bean.getFileMd5();
        String[] location = locInfo.split(";");

        locTextView.setText(location[2]);
        // The fields are copied into a final array so the click listener can read them; the title
        // slot defaults to an empty string when only three fields exist.
        final String[] info = {location[0], location[1], location[2], ""};

        if (location.length > 3) {
            locTitle.setText(location[3]);
            info[3] = location[3];
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are parsed only when the card is tapped, so a non-numeric field
                // throws at that point rather than while the view is built.
                LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(info[0]), Double.valueOf(info[1]));
                // The PoiItem gets an empty id, the title field as its title and the address as
                // its snippet, and it is passed to BALocationInfoActivity under "Location".
                PoiItem poiItem = new PoiItem("", latLonPoint, info[3], info[2]);
                Intent intent = new Intent(BACollectionContentActivity.this, BALocationInfoActivity.class);
                intent.putExtra("Location", poiItem);
                startActivity(intent);
            }
        });
        // Content is null here; the copy entry is offered only if the view itself is a TextView.
        setMsgPopup(view, null);
        return view;
    }

    /**
     * Sizes the voice bubble and wires playback. It is called once when the view is built and
     * again after a download, and each call replaces the layout params and the click listener.
     */
    private void setupVoiceView(final BAAttach bean, View voiceView, final TextView durationView, final ImageView iconView) {
        int duration;
        String remoteUrl = bean.getRemoteUrl();
        // A non-empty remoteUrl is read as the duration itself and must be an integer string;
        // otherwise the duration is measured from the local audio file.
        if (!TextUtils.isEmpty(remoteUrl)) {
            duration = Integer.valueOf(remoteUrl);
        } else {
            duration = AppUtils.getAudioDuration(bean.getLocalPath());
        }
        // the bubble width grows with the duration up to 90 seconds
        int width = AppUtils.dpToPx(this, (duration > 90 ? 90 : duration) * 2 + 60);
        voiceView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        durationView.setVisibility(View.VISIBLE);
        // The duration text and idle icon are filled in only when the file is available; before
        // that the progress animation stays.
        if (bean.isFileAvailable()) {
            durationView.setGravity(Gravity.START);
            durationView.setTextColor(getResources().getColor(R.color.colorTextFocused));
            iconView.setBackgroundResource(R.drawable.im_chat_to_voice_playing_f3_left);
            durationView.setText(String.valueOf(duration) + "\"");
        }
        voiceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap picks the audio route from the vibrate setting, stops whatever is
                // playing and plays this attachment's local path, passing iconView to the player.
                SpeakerController mSpeakerController = new SpeakerController(BACollectionContentActivity.this);
                if (BAIMManager.getInstance().isVibrateEnabled()) {
                    mSpeakerController.raiseCallVolume();
                } else {
                    mSpeakerController.resetAudioRoute();
                }
                VoicePlayerManager.getInstance().stop();
                VoicePlayerManager.getInstance().play(iconView, bean.getLocalPath(), 0);
            }
        });
    }

    /**
     * Attaches a MenuPopup to v with a copy entry only when v is a TextView; choosing copy puts
     * content on the clipboard as plain text and shows a toast.
     */
    public void setMsgPopup(View v, final SpannableStringBuilder content) {
        final List<String> items = new ArrayList<>();
        if (v instanceof TextView) {
            items.add(getString(R.string.im_msg_copy));
        }
        final MenuPopup menuPopup = new MenuPopup();
        menuPopup.show(this, v, items, new MenuPopup.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View clickView, int itemWidth, int itemPosition) {
                if (getString(R.string.im_msg_copy).equals(items.get(itemPosition))) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", content);
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showToast(getString(R.string.im_toast_msg_copyremind));
                } else if (getString(R.string.im_msg_forward).equals(items.get(itemPosition))) {
                    //转发
                } else if (getString(R.string.im_msg_more).equals(items.get(itemPosition))) {
                }
            }
        });
        menuPopup.setStyle(menuPopup.createStyle(menuPopup.dp(16.0F), menuPopup.dp(8.0F), 0xff444444));
    }

    /**
     * Builds an image view that shows a default placeholder first and loads the real image once
     * the file is on disk, downloading it into the private attachment directory if needed.
     */
    private View createImageView(BAAttach bean) {
        final GifImageView imageView = new GifImageView(this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final BAAttach attach = bean;
        imageView.setImageResource(R.drawable.im_image_default);
        if (bean.isFileAvailable()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    loadImage(imageView, attach);
                }
            };
            // onCreate runs on the main thread, so runOnUiThread here runs the load at once.
            runOnUiThread(runnable);
        } else {
            // The local path is set before downloading so that loadImage and the tap handler read
            // the same location.
            bean.setLocalPath(StoragePaths.privateAttachDir + bean.getFileMd5());
            AttachDownloadManager.getInstance().download(bean, new DownloadListener2() {
                @Override
                public void onDownloadOk(final BAAttach attach) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            loadImage(imageView, attach);
                        }
                    };
                    runOnUiThread(runnable);
                }


                @Override
                public void onDownloading(BAAttach msg, int progress) {
                }

                @Override
                public void onDownloadFailed(BAAttach msg, int code) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A failed download replaces the placeholder with the failed-image
                            // drawable.
                            imageView.setImageResource(R.drawable.im_image_load_failed);
                        }
                    };
                    runOnUiThread(runnable);
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping opens the file with FileUtils only when it is on disk; otherwise a toast
                // says it is not downloaded.
                if (attach.isFileAvailable()) {
                    FileUtils.openFile(attach.getLocalPath(), BACollectionContentActivity.this);
                } else {
                    ToastUtils.showToastRes(R.string.im_file_not_download_or_not_exist);
                }

            }
        });
        return imageView;
    }

    /**
     * Builds a video card whose thumbnail comes from BitmapCache keyed by the local path; the play
     * button stays hidden until a usable thumbnail or a finished download exists.
     */
    private View createVideoView(BAAttach bean) {
        View view = LayoutInflater.from(this).inflate(R.layout.im_chat_video_view, null);
        final ImageView thumbnail = view.findViewById(R.id.img_chat_item_video);
        final ImageView playButton = view.findViewById(R.id.img_video_start);

        final BAAttach attach = bean;
        if (bean.isFileAvailable()) {
            // The cached bitmap is fetched before the runnable, so the check inside only has to
            // read the file.
            final Bitmap bitmap = BitmapCache.getInstance().get(bean.getLocalPath());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(attach.getLocalPath());
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        // The thumbnail is used only if the file has readable bytes and the bitmap
                        // is not empty; otherwise the failed-image drawable is shown. A missing or
                        // unreadable file throws into the catch and leaves the thumbnail
                        // unchanged.
                        if (inputStream.available() > 0 && !AvatarLoader.isEmptyBitmap(bitmap)) {
                            thumbnail.setImageBitmap(AvatarLoader.toRoundedCorners(BACollectionContentActivity.this, bitmap));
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
            // Downloads go to the private attachment directory, under a name taken from fileMd5.
            bean.setLocalPath(StoragePaths.privateAttachDir + bean.getFileMd5());
            AttachDownloadManager.getInstance().download(bean, new DownloadListener2() {
                @Override
                public void onDownloading(BAAttach msg, int progress) {
                    // Each progress report resets the placeholder image.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    thumbnail.setImageResource(R.drawable.im_image_default);
                                }
                            };
                            runOnUiThread(runnable);
                        }
                    });
                }

                @Override
                public void onDownloadFailed(BAAttach msg, int code) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    thumbnail.setImageResource(R.drawable.im_image_load_failed);
                                }
                            };
                            runOnUiThread(runnable);
                        }
                    });
                }

                @Override
                public void onDownloadOk(final BAAttach attach) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // On success the play button is shown even if the cached thumbnail is
                            // empty, in which case the placeholder remains.
                            playButton.setVisibility(View.VISIBLE);
                            Bitmap bitmap = BitmapCache.getInstance().get(attach.getLocalPath());
                            if (!AvatarLoader.isEmptyBitmap(bitmap)) {
                                thumbnail.setImageBitmap(AvatarLoader.toRoundedCorners(BACollectionContentActivity.this, bitmap));
                            }
                        }
                    };
                    runOnUiThread(runnable);
                }
            });
        }
        view.setBackgroundResource(R.drawable.im_msg_attach_file_background);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback opens BAPlayVideoActivity with the local path under
                // "PLAY_SWITCH_MOVIE", and only when the file is available.
                if (attach.isFileAvailable()) {
                    Intent intent = new Intent(BACollectionContentActivity.this, BAPlayVideoActivity.class);
                    intent.putExtra("PLAY_SWITCH_MOVIE", attach.getLocalPath());
                    startActivity(intent);
                } else {
                    ToastUtils.showToastRes(R.string.im_file_not_download_or_not_exist);
                }
            }
        });

        return view;
    }

    /**
     * Builds a file or folder row with icon, name, size and a status line; the attachment's status
     * decides both the status text and which manager's listener is registered.
     */
    private View createFileView(BAAttach bean) {
        View view = LayoutInflater.from(this).inflate(R.layout.im_chat_msg_content_file, null);
        final BAAttach attach = bean;
        final FileMessageHolder holder = FileMessageHolder.bind(view);
        // The icon is picked from fileMd5, which this row also shows as the file name; source type
        // 1 always gets the folder icon.
        if (bean.getSourceType() != 1) {
            holder.icon.setImageResource(FileUtils.getFileIcon(this, bean.getFileMd5()));
        } else {
            holder.icon.setImageResource(R.drawable.im_file_folder);
        }
        holder.name.setText(bean.getFileMd5());
        holder.name.setMaxWidth(AppUtils.dpToPx(this, 120));
        String size = String.valueOf(bean.getFileSize());
        // The byte count is passed to formatFileSize as a string.
        holder.size.setText(FileUtils.formatFileSize(size));

        holder.progress.setVisibility(View.GONE);
        // A max of 100 lets the percentage values from both listeners fill the bar directly.
        holder.progress.setMax(100);
        // Upload callbacks update the bar and the status text through runOnUiThread; the bar is
        // shown during progress and hidden again on success or failure.
        UploadListener uploadListener = new UploadListener() {
            @Override
            public void onUploading(final BAAttach attach, final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.VISIBLE);
                        String progress1 = progress + "%";
                        holder.status.setText(progress1);
                        holder.progress.setProgress(progress);
                    }
                });
            }

            @Override
            public void onUploadOk(BAAttach attach) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_upload_ok);
                    }
                });
            }

            @Override
            public void onUploadFailed(BAAttach attach, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_upload_failed);
                    }
                });
            }
        };

        // Download callbacks mirror the upload ones and end with the downloaded or download-failed
        // text.
        DownloadListener2 downloadListener = new DownloadListener2() {
            @Override
            public void onDownloading(BAAttach attach, final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.VISIBLE);
                        String progress1 = progress + "%";
                        holder.status.setText(progress1);
                        holder.progress.setProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadOk(BAAttach attach) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_downloaded);
                    }
                });
            }

            @Override
            public void onDownloadFailed(BAAttach attach, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.progress.setVisibility(View.GONE);
                        holder.status.setText(R.string.im_text_download_failed);
                    }
                });
            }
        };

        int status;
        // Status 2 and any status not listed below get the download listener; 5 and 3 get the
        // upload listener; 1 and 4 register none, so their text does not change while the screen
        // is open. For example, status 0 shows the not-downloaded text and then percentages if a
        // download for this attachId runs.
        if (bean.getStatus() == 2) {
            status = R.string.im_text_download_failed;
            AttachDownloadManager.getInstance().addListener(bean.getAttachId(), downloadListener);
        } else if (bean.getStatus() == 1) {
            status = R.string.im_text_downloaded;
        } else if (bean.getStatus() == 4) {
            status = R.string.im_text_sent;
        } else if (bean.getStatus() == 5) {
            status = R.string.im_text_sent_failed;
            UploadManager.getInstance().addListener(bean.getAttachId(), uploadListener);
        } else if (bean.getStatus() == 3) {
            status = R.string.im_text_not_sent;
            UploadManager.getInstance().addListener(bean.getAttachId(), uploadListener);
        } else {
            status = R.string.im_text_not_downloaded;
            AttachDownloadManager.getInstance().addListener(bean.getAttachId(), downloadListener);
        }
        view.setBackgroundResource(R.drawable.im_msg_attach_file_background);
        // The initial status text is set after registration, and listener callbacks overwrite it
        // later.
        holder.status.setText(status);
        holder.divider.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping opens BAAttachDetailActivity with the attachment under "attach",
                // whatever its status.
                Intent intent = new Intent(BACollectionContentActivity.this, BAAttachDetailActivity.class);
                intent.putExtra("attach", attach);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Loads the image at the attachment's local path; paths of four characters or fewer load
     * nothing and keep the placeholder.
     */
    private void loadImage(final GifImageView imageView, BAAttach attach) {
        String path = attach.getLocalPath();
        if (path.length() > 4) {
            // The last three characters decide the loader. "gif" or "GIF" (for example "x/a.gif")
            // goes through a content URI so GifImageView can animate it, while any other ending,
            // including "Gif", goes to NetworkUtils.
            String stub = path.substring(path.length() - 3);
            if ("gif".equals(stub) || "GIF".equals(stub)) {
                imageView.setImageURI(AppUtils.getUriForFile(this, new File(attach.getLocalPath())));
            } else {
                NetworkUtils.loadImage(this, imageView, path, new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Once the image is ready, the height switches from MATCH_PARENT to
                        // WRAP_CONTENT so the view fits the image; returning false lets Glide
                        // still apply the resource to the target.
                        imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }
                });
            }
        }
    }

    private int appendAttachText(List<BAAttach> attaches, int i, SpannableStringBuilder builder) {
        // A null list or an out-of-range index ends the recursion without appending and returns i.
        if (attaches == null || attaches.size() <= i || i < 0) {
            return i;
        }
        int num;
        BAAttach attach = attaches.get(i);
        if (attach.getSourceType() == 10003) {
            builder.append(attach.getFileMd5());
            num = appendAttachText(attaches, i + 1, builder);
        } else if (attach.getSourceType() == 10001
                || attach.getSourceType() == 10002) {
            final String tagContent = attach.getFileMd5();
            builder.append(" ");
            String atName;
            if (attach.getSourceType() == 10001) {
                // The shown name is everything after the first ';', and the id before it is what a
                // tap passes as "contactID".
                atName = "" + '@' + tagContent.substring(tagContent.indexOf(";") + 1);
                builder.append(atName);
                // The span covers only the appended '@' name, measured back from the builder's
                // current end, so it excludes the spaces; tapping it opens BAUserDetailActivity.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(BACollectionContentActivity.this, BAUserDetailActivity.class);
                        intent.putExtra("contactID", tagContent.substring(0, tagContent.indexOf(";")));
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLUE);
                        ds.setUnderlineText(false);
                    }
                }, builder.length() - atName.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                atName = "" + '#' + tagContent.substring(tagContent.indexOf(";") + 1);
                builder.append(atName);
                // '#' tags are drawn in a fixed colour with an underline, unlike '@' names, which
                // are blue without one.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xFF05A4CB);
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                    }
                }, builder.length() - atName.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(" ");
            num = appendAttachText(attaches, i + 1, builder);
        } else {
            // Any other type stops the walk and returns i - 1.
            num = i - 1;
        }
        return num;
    }

    /**
     * True for every source type except 10003 and 5; initViews uses it to hide the forward button
     * when bit 0 of msgAce is set.
     */
    private boolean isRestrictedSourceType(int sourceType) {
        return sourceType != 10003 && sourceType != 5;
    }
}
