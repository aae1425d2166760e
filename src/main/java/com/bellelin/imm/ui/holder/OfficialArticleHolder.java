/*
 * Inflates and holds one official-article layout chosen by the caller. The fields cover a head
 * block, an item block, a big image with caption, an article block with title, time, image, info
 * and line, a second article block with its own title and time, and a web view. One holder type
 * serves several layouts. A view whose id is absent from the inflated layout leaves its field
 * null, so binding must use only the fields present in the layout it passed.
 */
package com.bellelin.imm.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellelin.imm.R;

public class OfficialArticleHolder {

    public View rootView;

    public ImageView image;
    public TextView title;
    public TextView time;
    public TextView info;
    public ImageView line;

    public ImageView itemImage;
    public TextView text;

    public ImageView bigImage;
    public TextView bigImageText;

    public RelativeLayout articleLayout;
    public RelativeLayout headLayout;
    public RelativeLayout itemLayout;
    public RelativeLayout atLayout;

    public TextView atTitle;
    public TextView atTime;

    public WebView webView;

    /**
     * layoutID picks the layout. Inflating with a null parent means the inflater neither attaches
     * the root nor applies its XML layout parameters, so rootView comes back detached.
     */
    public static OfficialArticleHolder create(Context context, int layoutID) {
        OfficialArticleHolder holder = new OfficialArticleHolder();
        holder.rootView = LayoutInflater.from(context).inflate(layoutID, null);
        holder.headLayout = (RelativeLayout) holder.rootView.findViewById(R.id.rl_official_head_item);
        holder.bigImage = (ImageView) holder.rootView.findViewById(R.id.official_article_bigimg);
        holder.bigImageText = (TextView) holder.rootView.findViewById(R.id.official_article_bigimg_text);
        holder.itemLayout = (RelativeLayout) holder.rootView.findViewById(R.id.rl_official_item);
        holder.itemImage = (ImageView) holder.rootView.findViewById(R.id.official_article_item_img);
        holder.text = (TextView) holder.rootView.findViewById(R.id.official_article_text);
        holder.title = (TextView) holder.rootView.findViewById(R.id.official_article_title);
        holder.time = (TextView) holder.rootView.findViewById(R.id.official_article_time);
        holder.image = (ImageView) holder.rootView.findViewById(R.id.official_article_img);
        holder.info = (TextView) holder.rootView.findViewById(R.id.official_article_info);
        holder.articleLayout = (RelativeLayout) holder.rootView.findViewById(R.id.official_article_rl);
        holder.atTitle = (TextView) holder.rootView.findViewById(R.id.at_title);
        holder.atTime = (TextView) holder.rootView.findViewById(R.id.at_time);
        holder.atLayout = (RelativeLayout) holder.rootView.findViewById(R.id.at_article_rl);
        holder.line = (ImageView) holder.rootView.findViewById(R.id.official_article_line);
        holder.webView = (WebView) holder.rootView.findViewById(R.id.at_webview);
        return holder;
    }

}
