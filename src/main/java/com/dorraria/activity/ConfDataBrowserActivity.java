/*
 * Hosts the SDK's document browser inside this screen and mirrors its state on a small toolbar.
 * onCreate takes the DocBrowserController from the ConfSdk singleton, gives it the content frame,
 * and registers this activity as both docs-event listener and thumbnail helper. It then wires the
 * directory, delete and back buttons and calls startBrowse last. From then on the controller
 * drives the UI through callbacks: the page title, the delete button's visibility and icon, the
 * directory button's visibility, and closing the screen. onDestroy releases the controller through
 * a cast to SdkConfSession.
 */
package com.dorraria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tb.res.R;
import com.dorraria.base.ui.activity.BaseActivity;

import renmelio.sdk.ConfSdk;
import renmelio.core.session.SdkConfSession;
import renmelio.core.browser.DocBrowserController;
import renmelio.core.listener.DocsEventListener;
import renmelio.core.listener.ThumbnailViewHelper;

public class ConfDataBrowserActivity extends BaseActivity implements DocsEventListener,ThumbnailViewHelper{
    private ImageView directButton = null;
    private ImageView deleteButton = null;
    private TextView  titleView = null;
    private FrameLayout contentLayout = null;
    /**
     * Tracks whether delete mode is on. The delete button flips it, and
     * onCurrentDocumentsDelPermissionChanged overwrites it with the controller's state.
     */
    private boolean   deleteOpen = false;
    private DocBrowserController browserController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tb_conf_data_browser_activity);

        titleView = (TextView) findViewById(R.id.tb_doc_browser_toolbar_title);
        deleteButton = (ImageView) findViewById(R.id.tb_conf_browser_toolbar_id_delete);
        directButton = (ImageView) findViewById(R.id.tb_conf_browser_toolbar_id_direct);
        contentLayout = (FrameLayout) findViewById(R.id.conf_data_browser_content);
        browserController = ConfSdk.getInstance().getDocBrowserController();
        browserController.setContentContainer(contentLayout, 3);
        // Both listeners are registered before startBrowse is called at the end of onCreate.
        browserController.setDocsEventListener(this);
        browserController.setThumbnailViewHelper(this);

        directButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browserController.toggleDirectory();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browserController.toggleDeleteMode();
                // The icon is chosen from the value before the flip. If deleteOpen was true, the
                // close icon is set and the flag becomes false, and the reverse when it was false.
                if (deleteOpen) {
                    deleteButton.setBackgroundResource(R.drawable.tb_ic_doc_browser_delete_state_close);
                } else {
                    deleteButton.setBackgroundResource(R.drawable.tb_ic_doc_browser_delete_state_open);
                }
                deleteOpen = !deleteOpen;
            }
        });

        findViewById(R.id.tb_doc_browser_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        browserController.startBrowse();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((SdkConfSession) browserController).release();
        deleteOpen = false;
    }

    /**
     * Left empty, so thumbnail item views keep whatever the controller gave them.
     */
    @Override
    public void returnThumbnailItemView(View thumbnailBgView, FrameLayout itemFrameLayout, RelativeLayout contentRelativeLayout, ImageView thumbnailImageView, TextView pageTitle) {

    }

    @Override
    public void onCurrentThumbnailPageTitleChange(String title) {
        titleView.setText(title);
    }

    @Override
    public void onCurrentDocumentsDelPermissionChanged(boolean haveDelDocPermission, boolean switchDelDoc) {
        //设置删除按钮显示权限
        if (haveDelDocPermission) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        //设置删除按钮状态
        if (switchDelDoc) {
            deleteButton.setBackgroundResource(R.drawable.tb_ic_doc_browser_delete_state_open);
        } else {
            deleteButton.setBackgroundResource(R.drawable.tb_ic_doc_browser_delete_state_close);
        }
        // Re-syncing here means the next button press toggles from the controller's reported
        // state, not from a stale local value.
        deleteOpen = switchDelDoc;
    }

    @Override
    public void onCurrentDocumentContainerChanged(int docContainerType) {
        // Type 0 hides the directory button; every other value shows it.
        if (docContainerType == 0) {
            directButton.setVisibility(View.GONE);
        } else {
            directButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCloseDocBrowse(int reason) {
        // Reasons 1 and 2 both close the screen; any other value leaves it open.
        switch (reason) {
            case 1:{
                finish();
                break;
            }

            case 2: {
                finish();
                break;
            }
        }
    }
}
