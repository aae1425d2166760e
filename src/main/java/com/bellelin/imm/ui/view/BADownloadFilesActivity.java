/*
 * Lists the files in the attachment download folder, lets the user swipe a row to delete its file,
 * and opens a row's file when tapped. The files field is shared by the adapter and both listeners.
 * deleteFile deletes from it, lists the folder again and hands the new array to the adapter.
 * openFileDetail wraps the chosen file in a BAAttach and opens BAAttachDetailActivity.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellelin.basdk.data.BAAttach;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.adapter.FileAdapter;
import com.bellelin.imm.util.StoragePaths;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;

public class BADownloadFilesActivity extends BABaseActivity {
    private FileAdapter adapter;

    private File[] files;

    private SwipeRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_download_files);
        initTitleBar(findViewById(R.id.view_download_title));
        titleName.setText(R.string.im_self_item_files);
        // This array is kept in a field that both listeners read and is refreshed after a delete.
        // It is null when the download path is not a directory.
        files = listDownloadFiles();
        recyclerView = findViewById(R.id.swipeRecyclerView);
        // Every row gets the same right-hand menu with a single delete item; the position argument
        // is not used.
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(BADownloadFilesActivity.this);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.colorSwipeMenuDelete)));
                deleteItem.setWidth((int)getResources().getDimension(R.dimen.recent_swipe_menu_normal_width));
                deleteItem.setText(R.string.im_text_delete);
                deleteItem.setTextSize(16);
                deleteItem.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setTextColor(android.graphics.Color.WHITE);
                rightMenu.addMenuItem(deleteItem);
            }
        };
        // The lambdas read the files field when they run, so after a delete they see the refreshed
        // array rather than the one present here.
        recyclerView.setOnItemMenuClickListener((menuBridge, position) -> deleteFile(files,menuBridge,position));
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        adapter = new FileAdapter(this, files);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener((view, position) ->openFileDetail(files,view, position));
    }

    /**
     * The row's file is removed from the list only if File.delete succeeds; the folder is then
     * listed again so positions match the files on disk. A failed delete leaves the list
     * unchanged, and exceptions such as a bad index are only printed.
     */
    private void deleteFile(File[] files, SwipeMenuBridge menuBridge, int position) {
        menuBridge.closeMenu();
        try {
            if (files[position].delete()) {
                this.files = listDownloadFiles();
                adapter.setFiles(this.files);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFileDetail(File[] files, View v, int position) {
        File file = files[position];
        // Builds an attachment record from the local file alone: its name fills the md5 field, its
        // path and length fill the local path and size, and the attach ID and status get fixed
        // values.
        BAAttach attach = new BAAttach();
        attach.setFileMd5(file.getName());
        attach.setAttachId("downloadFile");
        attach.setStatus(1);
        attach.setLocalPath(file.getPath());
        attach.setFileSize(file.length());
        Intent intent = new Intent(this, BAAttachDetailActivity.class);
        intent.putExtra("attach", attach);
        startActivity(intent);
    }

    private File[] listDownloadFiles() {
        // The folder that attachment downloads go to on this Android version (BAAttachDetailActivity).
        File dir = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? StoragePaths.privateAttachFolder : StoragePaths.attachDir);
        if (dir.isDirectory() && dir.exists()) {
            // File.listFiles gives entries in no guaranteed order and returns null if the folder
            // cannot be read; a missing or non-directory path also yields null.
            return dir.listFiles();
        }
        return null;
    }
}
