/*
 * Lists a group's shared files. Each row shows an icon picked from the file name, the name itself,
 * the uploader, the upload time and the size. A status marker appears when a file of the same name
 * exists in the download directory. setResources swaps the list without notifying the view, so the
 * caller must refresh.
 */
package com.bellelin.imm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.imm.R;
import com.bellelin.imm.adapter.base.OnItemClickListener;
import com.bellelin.imm.data.BAGroupResource;
import com.bellelin.imm.ui.holder.GroupResourceHolder;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.FileUtils;
import com.bellelin.imm.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class GroupResourceAdapter extends RecyclerView.Adapter {
	public OnItemClickListener itemClickListener;
	private Context context;
	private ArrayList<BAGroupResource.DataBean.ListBean> resources;

	public GroupResourceAdapter(Context context) {
		this.context = context;
		// Starting with an empty list lets getItemCount return 0 before setResources is called.
		// Passing null to setResources would make getItemCount throw.
		resources = new ArrayList<>();
	}

	public void setItemClickListener(OnItemClickListener l) {
		itemClickListener = l;
	}

	private void handleItemClick(GroupResourceHolder holder, View v) {
		// itemClickListener must be set before a row is tapped.
		itemClickListener.onItemClick(v, holder.getLayoutPosition());
	}

	public void setResources(ArrayList<BAGroupResource.DataBean.ListBean> resources) {
		this.resources = resources;
	}

	@Override
	public int getItemCount() {
		return resources.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((GroupResourceHolder) holder, position);
	}

	public GroupResourceHolder createHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent means the root's layout_* attributes are not applied.
		View v = LayoutInflater.from(context).inflate(R.layout.im_item_group_resource, null);
		return new GroupResourceHolder(v);
	}

	public void bindViewHolder(GroupResourceHolder holder, int position) {
		holder.itemView.setOnClickListener(v -> {
			handleItemClick(holder, v);
		});
		// The row's data is chosen by the holder's layout position rather than the position
		// argument.
		BAGroupResource.DataBean.ListBean resource = resources.get(holder.getLayoutPosition());
		holder.photo.setImageResource(FileUtils.getFileIcon(context, resource.getFile_name()));
		holder.fileName.setText(resource.getFile_name());
		// The match is by file name only, so any file with that name in the download directory
		// counts. INVISIBLE keeps the marker's space when it is absent.
		String path = StoragePaths.downloadDir + resource.getFile_name();
		if (new File(path).exists()) {
			holder.fileStatus.setVisibility(View.VISIBLE);
		} else {
			holder.fileStatus.setVisibility(View.INVISIBLE);
		}
		String source = context.getString(R.string.im_item_group_file_user_come_from) + " " + resource.getCreate_user_name();
		holder.fileUser.setText(source);
		String time = resource.getCreate_time();
		// Drops the last three characters before parsing, so "1700000000123" becomes 1700000000. A
		// time shorter than three characters, or one that is not numeric, throws.
		time = time.substring(0, time.length() - 3);
		holder.data.setText(DateUtil.formatTime(Long.valueOf(time)));
		holder.fileSize.setText(FileUtils.formatFileSize(resource.getFile_size()));

	}
}
