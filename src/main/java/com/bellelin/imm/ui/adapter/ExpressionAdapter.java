/*
 * Shows a strip of expression drawables and highlights one of them as selected. Tapping an icon
 * first reports the position to the ExpressionClickListener. It then moves the highlight to that
 * position and rebinds the whole list. The drawable list is supplied once in the constructor and
 * is read by position on each bind.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;
import com.bellelin.imm.listener.ExpressionClickListener;

import java.util.List;

public class ExpressionAdapter extends RecyclerView.Adapter<ExpressionAdapter.ExpressionViewHolder> {

    private Context context;
    private ExpressionClickListener expressionListener;
    private List<Drawable> drawables;
    /**
     * Starts at 0 by int default, so the first drawable is highlighted before anything is tapped.
     */
    private int selectedPosition;


    public ExpressionAdapter(Context context, List<Drawable> drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @Override
    public ExpressionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ExpressionViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.im_item_bottom_expression, parent, false);
        return new ExpressionViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ExpressionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(ExpressionViewHolder holder, int position) {
        // The drawable is set as the icon's background, not as its image source.
        holder.icon.setBackground(drawables.get(position));
        // Only the selected position gets the pressed colour. Every other row is reset to white,
        // which clears the highlight left on recycled views.
        if (position == selectedPosition) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.colorWhitePressed));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setExpressionListener must run
                // before icons can be tapped.
                expressionListener.onExpressionClick(view, position);
                selectedPosition = position;
                // Rebinding every row moves the highlight and refreshes the positions captured by
                // each click listener.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return drawables.size();
    }

    public void setExpressionListener(ExpressionClickListener expressionListener) {
        this.expressionListener = expressionListener;
    }

    /**
     * Non-static inner class holding the icon view and the container whose background shows the
     * selection.
     */
    public class ExpressionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public LinearLayout container;

        public ExpressionViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_item_ex_icon);
            this.container = (LinearLayout) itemView.findViewById(R.id.ll_bottom_layout);

        }


    }
}
