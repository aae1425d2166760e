/*
 * Lists an array of File objects as rows showing a type icon and the file name. Icons come from
 * FileUtils based on the file name, and the file name is also the row text. Tapping the icon
 * reports its layout position through OnItemClickListener, so the caller can index into the same
 * array.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.util.FileUtils;

import java.io.File;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private Context context;
    /**
     * May be null, in which case getItemCount reports 0 rows.
     */
    private File[] files;
    public OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public FileAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FileViewHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_download_file, null);
        return new FileViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.download_icon);
            this.name = (TextView) itemView.findViewById(R.id.download_name);
        }
    }

    public void bindHolder(FileViewHolder holder, int position) {
        // Only the icon view is clickable. The listener reads the layout position at tap time and
        // is called without a null check.
        holder.icon.setOnClickListener(view -> handleItemClick(holder, view));

        // Uses the layout position so the file shown matches the index reported on click.
        File file = files[holder.getLayoutPosition()];
        // The icon resource is chosen from the file name alone, so files with the same extension
        // or name share an icon.
        holder.icon.setImageResource(FileUtils.getFileIconResId(context, file.getName()));
        holder.name.setText(file.getName());
    }

    private void handleItemClick(FileViewHolder holder, View view) {
        itemClickListener.onItemClick(view, holder.getLayoutPosition());
    }

    @Override
    public int getItemCount() {
        if (files == null) {
            return 0;
        }
        return files.length;
    }

    /**
     * Replaces the array without notifying RecyclerView, so the caller must trigger a data-set
     * change to see the new files.
     */
    public void setFiles(File[] files) {
        this.files = files;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }
}
