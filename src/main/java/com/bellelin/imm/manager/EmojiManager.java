package com.bellelin.imm.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.CenteredImageSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji set: the codes of R.array.smiley_array (e.g. "/smile"), each shown as the picture
 * im_emoji_<index>. Message text keeps the codes; shown text gets image spans over them.
 */
public class EmojiManager {

    private static EmojiManager instance;

    private final Context context;
    private final String[] codes;

    private EmojiManager(Context context) {
        this.context = context;
        this.codes = context.getResources().getStringArray(R.array.smiley_array);
    }

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager(IMApplication.getContext());
        }
        return instance;
    }

    private Drawable drawable(int index) {
        int id = context.getResources().getIdentifier("im_emoji_" + index, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /** The pictures of the emoji panel, in code order. */
    public List<Drawable> getEmojiList() {
        List<Drawable> list = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            list.add(drawable(i));
        }
        return list;
    }

    /** The code of the index-th emoji, shown as its picture. */
    public CharSequence getEmoji(int index) {
        return toSpannable(codes[index]);
    }

    /** The text with every emoji code covered by its picture; null gives "". */
    public CharSequence toSpannable(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        String plain = builder.toString();
        int size = AppUtils.dpToPx(context, 20);
        for (int i = 0; i < codes.length; i++) {
            int start = plain.indexOf(codes[i]);
            while (start >= 0) {
                Drawable picture = drawable(i);
                if (picture != null) {
                    picture.setBounds(0, 0, size, size);
                    builder.setSpan(new CenteredImageSpan(picture, ImageSpan.ALIGN_BASELINE), start, start + codes[i].length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = plain.indexOf(codes[i], start + codes[i].length());
            }
        }
        return builder;
    }

    public CharSequence parse(CharSequence text) {
        return toSpannable(text);
    }

    public CharSequence parseEmoji(CharSequence text) {
        return toSpannable(text);
    }

    public CharSequence replaceEmoji(CharSequence text) {
        return toSpannable(text);
    }

    public CharSequence toEmojiText(CharSequence text) {
        return toSpannable(text);
    }
}
