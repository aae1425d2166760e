/*
 * Fills meeting member rows through the base adapter's convert hook, which runs once per bound
 * item. Each row gets the member's name, plus a mask and a running load animation until the member
 * is marked loaded. The current user sees a mute or unmute icon, while other members show a
 * speaking icon only while they speak. The member's picture is loaded from the web server into the
 * row frame's background. A generated default avatar stands in as the placeholder until it
 * arrives.
 */
package com.bellelin.imm.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellelin.basdk.data.MeetingMember;
import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.BaseRecyclerAdapter;
import com.bellelin.imm.adapter.base.RecyclerViewHolder;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.util.AvatarLoader;

import java.io.ByteArrayOutputStream;

public class MemberAdapter extends BaseRecyclerAdapter<MeetingMember> {

    /**
     * The activity is kept so convert can pass it to AvatarLoader.createDefaultAvatar.
     */
    private Activity activity;

    public MemberAdapter(int layoutResId, Activity activity) {
        super(layoutResId, activity);
        this.activity = activity;
    }


    @Override
    public void convert(RecyclerViewHolder helper, MeetingMember item, int position) {

        FrameLayout rl_bg = (FrameLayout) helper.getView(R.id.rl_bg);
        ImageView iv_load=(ImageView) helper.getView(R.id.iv_load);
        helper.setText(R.id.tv_nickName, item.getUser().getName());

        helper.setVisible(R.id.iv_mask, !item.isLoaded());

        // A member is treated as the local user when their ID equals the user id in ImConfig.
        if (item.getUser().getID().equals(ImConfig.getInstance().getUserId())) {
            if (item.isMuted()) {
                helper.setImageResource(R.id.iv_mute, R.drawable.im_mute);
            } else {
                helper.setImageResource(R.id.iv_mute, R.drawable.im_no_mute);
            }
            helper.setVisible(R.id.iv_mute, true);
        } else {
            // For other members the icon is always the speaking image; only its visibility follows
            // isSpeaking.
            helper.setImageResource(R.id.iv_mute, R.drawable.im_speak);
            if (item.isSpeaking()) {
                helper.setVisible(R.id.iv_mute, true);
            } else {
                helper.setVisible(R.id.iv_mute, false);
            }
        }

        //设置加载状态
        iv_load.setImageResource(R.drawable.im_anim_load);
        // The image resource is reset on every bind, so getDrawable returns the animation drawable
        // that the cast expects, even on a recycled row.
        AnimationDrawable anim_load = (AnimationDrawable) iv_load.getDrawable();
        if (item.isLoaded()==false){
            iv_load.setVisibility(View.VISIBLE);
            if (anim_load!=null){
                anim_load.start();
            }
        }else{
            iv_load.setVisibility(View.GONE);
            if (anim_load!=null) {
                anim_load.stop();
            }
        }


        // The default avatar is compressed to JPEG at quality 100 and then decoded back through
        // decodeBitmap to produce the bitmap behind the placeholder drawable.
        ByteArrayOutputStream field =new ByteArrayOutputStream();
        Bitmap bitmap = AvatarLoader.createDefaultAvatar(activity,item.getUser().getID(),item.getUser().getName());
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,field);
        byte[] data = field.toByteArray();
        // This target paints whatever drawable it gets into rl_bg's background, not into an
        // ImageView. onResourceCleared leaves the background as it is.
        com.bumptech.glide.request.target.CustomViewTarget<FrameLayout, Drawable> target = new com.bumptech.glide.request.target.CustomViewTarget<FrameLayout, Drawable>(rl_bg) {
            @Override
            protected void onResourceCleared(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                rl_bg.setBackground(errorDrawable);
            }

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                rl_bg.setBackground(resource);
            }
        };
        // The request URL is the web server base with the user's picture path appended directly.
        // Glide shows the placeholder in rl_bg's background until the load succeeds or fails.
        com.bumptech.glide.Glide.with(getContext()).load(ImConfig.getInstance().getWebServer()+item.getUser().getPic()).placeholder(toDrawable(decodeBitmap(data))).into(target);

    }
    /**
     * 把字节码转成Bitmap图片
     */
    public Bitmap decodeBitmap(byte[] data) {
        // An empty byte array returns null instead of being passed to BitmapFactory.
        if (data.length != 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            return null;
        }
    }

    private Drawable toDrawable(Bitmap bitmap) {
        // Wraps the decoded bitmap so it can serve as the Glide placeholder.
        return new BitmapDrawable(bitmap);
    }
}
