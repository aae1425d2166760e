/*
 * Shows the conference's shared items (documents, whiteboards, desktop or app shares and GPY
 * entries) as a grid of thumbnails, and lets the user switch to an item or delete it. The outer
 * view fetches the list from TBConfMgr, finds the entry matching the current moduleType/docId
 * pair, and hands the list to the inner ThumbnailAdapter. The adapter keeps per-position selection
 * and delete-button flags in sparse arrays and binds each cell. Cell clicks go from the adapter to
 * the ThumbnailActionListener installed by the constructor, which reports switches through
 * ThumbnailSelectedListener and deletions through TBConfMgr. Presenter status from
 * ConfIsSelfPresenter gates select-all, long-press and the delete-permission callback to
 * DocsEventListener; reloadDocs, updateDocs and onBackgroundChanged refetch the list after it
 * changes.
 */
package renmelio.core.ant.thumbnail.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.struct.TBSyncInfo;
import com.tb.conf.api.struct.ant.CAntBgPicInfo;
import com.tb.conf.api.struct.ant.CAntThumbnail;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.sdk.R;
import renmelio.sdk.ConfSdk;
import renmelio.core.session.SdkConfSession;
import renmelio.core.listener.DocsEventListener;
import renmelio.core.listener.ThumbnailViewHelper;
import renmelio.base.ui.dialog.DialogHelper;

/**
 * 文档浏览View——文档，白板，共享等
 * 
 */
public class ConfDataDocsView extends FrameLayout
{

    /**
     * Grid from the inflated tb_doc_browser layout; its column count comes from the constructor.
     */
    private android.widget.GridView gridView = null;

    /**
     * True while every entry is shown selected with its delete button. It is set by
     * toggleSelectAll, reloadDocs and resetEditMode, and passed to DocsEventListener with each
     * permission change.
     */
    private boolean allSelected = false;
    
    /**
     * Created once in the constructor and set to null by release. refreshGrid, reloadDocs and
     * updateDocs use it without a check, so they belong before release.
     */
    private ThumbnailAdapter adapter = null;

    private DisplayMetrics displayMetrics = null;

    /**
     * Latest list from AntGetDocList. Positions in this list are the adapter positions, the keys
     * of the adapter's flag arrays and the index read from a delete button's tag.
     */
    private List<CAntThumbnail> docList = null;
    
    // 当前文档类型——白板、文档等
    private int moduleType = 0;

    // 文档id
    private int docId = 0;

    /**
     * Position of the entry matching moduleType and docId, or -1 when none matches. It is
     * highlighted again whenever select-all is off.
     */
    private int currentIndex = -1;
    
    /**
     * Position of an item left in delete mode, or -1 for none; a content click reads it to undo
     * that state.
     */
    private int deletePosition = -1;

    private TBConfMgr confMgr = null;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * For non-whiteboard thumbnails that have a file path: a stub while loading, and the empty or
     * error drawable otherwise.
     */
    private DisplayImageOptions defaultOptions;

    /**
     * Whiteboard thumbnails fall back to the white-picture drawable for an empty URI or a failed
     * load; no loading image is set.
     */
    private DisplayImageOptions whiteboardOptions;

    /**
     * Used for desktop/app shares and GPY entries whose filePath is empty, so the desktop-sharing
     * drawable is the fallback for them.
     */
    private DisplayImageOptions sharingOptions;

    private LayoutInflater inflater = null;

    private ThumbnailSelectedListener selectedListener = null;

    /**
     * Optional session hook that may restyle each cell after the adapter has bound it.
     */
    private ThumbnailViewHelper itemViewHook = null;

    private DocsEventListener docsEventListener = null;

    /**
     * Shows and dismisses the whiteboard-delete confirmation under dialog id 18.
     */
    private DialogHelper dialogHelper = new DialogHelper();

    private Logger logger = LoggerFactory.getLogger(ConfDataDocsView.class);

    /**
     * Order matters here: docList and currentIndex must be set before the adapter is built and
     * told which item to select. The hook and event listener come from the current session, which
     * is cast to SdkConfSession, so any other session type throws ClassCastException.
     */
    public ConfDataDocsView(Context context, TBConfMgr confMgr, String filePathPrefix, byte moduleType, int docId,
            int colNumber, boolean allSelected)
    {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.confMgr = confMgr;
        this.itemViewHook = ( (SdkConfSession) ConfSdk.getInstance().getSession() ).getThumbnailViewHelper();
        this.docsEventListener = ( (SdkConfSession) ConfSdk.getInstance().getSession() ).getDocsEventListener();
        displayMetrics = context.getResources().getDisplayMetrics();
        this.moduleType = moduleType;
        this.docId = docId;
        this.allSelected = allSelected;

        // Inflates into this frame so that findViewById below can reach the grid.
        inflater.inflate(R.layout.tb_doc_browser, this);

        docList = confMgr.AntGetDocList();
        this.currentIndex = findCurrentIndex();

        // All three option sets cache decoded bitmaps in memory only, not on disk. They decode as
        // RGB_565, two bytes per pixel instead of four for ARGB_8888, scaled exactly to the target
        // view.
        defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tb_ic_stub)
                .showImageForEmptyUri(R.drawable.tb_ic_empty)
                .showImageOnFail(R.drawable.tb_ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY).build();

        whiteboardOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.tb_white_picture)
                .showImageOnFail(R.drawable.tb_white_picture)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY)
                .build();

        sharingOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.tb_ic_desktop_sharing)
                .showImageOnFail(R.drawable.tb_ic_desktop_sharing)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY)
                .build();

        if (docsEventListener != null)
        {
            docsEventListener.onCurrentThumbnailPageTitleChange(getResources().getString(R.string.tb_doc_list));
        }

        // gridView (docs list)
        gridView = (android.widget.GridView) findViewById(R.id.gridview);
        gridView.setNumColumns(colNumber);

        // adapter
        adapter = new ThumbnailAdapter(docList, filePathPrefix);
        // Clears every flag for the fetched positions, then marks only the current entry. A fresh
        // view therefore opens with one highlighted cell and no delete buttons.
        adapter.selectAllItems(false);
        adapter.setAllDeleteVisible(false);
        adapter.selectItem(currentIndex);
        gridView.setAdapter(adapter);

        // The listener closes over this view's fields, so clicks and deletions update
        // deletePosition and the shared adapter directly.
        adapter.setItemActionListener(new ThumbnailActionListener()
        {
            @Override
            public boolean onItemLongClick(View view)
            {
                // Returning true consumes the long press, so no click follows it. The adapter
                // forwards here only for the presenter.
                return true;
            }

            @Override
            public void onItemContentClick(View view)
            {
                // The container carries the bound CAntThumbnail under tb_tag_second, set in
                // getView; moduleType is narrowed to byte for the callback.
                CAntThumbnail docInfo = (CAntThumbnail) view.getTag(R.id.tb_tag_second);
                if (selectedListener != null)
                {
                    selectedListener.onThumbnailSelected((byte) docInfo.moduleType, docInfo.docId, docInfo.curPageId);
                }

                // If an item was left in delete mode, that mode ends: the item's highlight is
                // removed unless it is also the current entry, and every delete button is hidden.
                if (deletePosition != -1)
                {
                    // 如果之前已经处于编辑状态，恢复原来的状态
                    if (deletePosition != currentIndex)
                    {
                        adapter.setItemSelected(deletePosition, false);
                    }
                    adapter.setAllDeleteVisible(false);
                    adapter.notifyDataSetChanged();
                    deletePosition = -1;

                }
            }

            @Override
            public void onItemDeleteClick(View view)
            {
                // A second tap that ClickUtils counts as too quick is ignored, so one delete is
                // not issued twice.
                if (tb.base.utils.ClickUtils.isFastDoubleClick())
                {
                    logger.debug("onItemIvDelClickListener,isFastDoubleClick");
                    return;
                }
                // The delete button's tag is its adapter position, set in getView, and indexes
                // docList.
                int index = (Integer) view.getTag();
                final CAntThumbnail doc = docList.get(index);
                // Whiteboard entries (moduleType 2) need a confirmation dialog; any other type is
                // removed at once through AntDelDocShare.
                if (doc.moduleType == 2)
                {
                    // The dialog needs an Activity context, taken from this view's grandparent. A
                    // missing grandparent or a non-Activity context ends the delete with only an
                    // error log.
                    ViewGroup parent = (ViewGroup) getParent().getParent();
                    if (null == parent)
                    {
                        logger.error("onItemIvDelClickListener,  null == ( ViewGroup ) getParent().getParent()");
                        return;
                    }
                    if (!Activity.class.isInstance(parent.getContext()))
                    {
                        logger.error("onItemIvDelClickListener, !Activity.class.isInstance( parent.getContext() )");
                        return;
                    }
                    // 删除白板页面
                    dialogHelper.showDialog(18, parent.getContext(),
                            R.string.tb_dlg_msg_query_close_wb, R.string.tb_contentDescription,
                            R.string.tb_common_cancel, new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    dialogHelper.dismissDialog(18);
                                }
                            }, R.string.tb_common_ok, new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    // Only the OK button deletes, using the doc and index captured
                                    // when the delete button was tapped.
                                    deleteWhiteboardPage(doc, index);
                                    dialogHelper.dismissDialog(18);
                                    
                                }
                            });
                }
                else
                {
                    if (null != doc)
                    {
                        // After the conference is asked to drop this share, only the item's delete
                        // flag is cleared. The list is not reloaded and the adapter is not
                        // notified here.
                        confMgr.AntDelDocShare(doc.docId);
                        adapter.setDeleteVisible(index, false);
                        deletePosition = -1;
                    }
                }
            }
        });

        // Scrolls the grid so the current entry is in view.
        gridView.setSelection(currentIndex);

        // For the presenter, tells DocsEventListener that deletion is permitted.
        applyInitialPermission();
    }

    /**
     * Deletes the whiteboard page by its curPageId; a null doc skips the call and uses -237 as the
     * error code. Only a result of 0 goes on to AntDelAllWhiteboard and clears the item's delete
     * flag; any other code leaves the state untouched.
     */
    private void deleteWhiteboardPage(CAntThumbnail doc, int index)
    {
        int errcode = (null != doc) ? confMgr.AntDelWhiteboardPage(doc.curPageId) : -237;

        if (0 == errcode)
        {
            int result = confMgr.AntDelAllWhiteboard();
            logger.debug("onItemIvDelClickListener, AntDelAllWhiteboard, result: " + result);
            adapter.setDeleteVisible(index, false);
            deletePosition = -1;
        }
    }

    /**
     * 释放资源
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void release()
    {
        if (adapter != null)
        {
            adapter.clearState();
            adapter = null;
        }
        // The list is cleared in place, which also empties it for any other holder of the same
        // list object.
        docList.clear();
        whiteboardOptions = null;
        defaultOptions = null;
        confMgr = null;
        displayMetrics = null;
        deletePosition = -1;
        inflater = null;
        selectedListener = null;
        itemViewHook = null;
        allSelected = false;

    }

    /**
     * 全选/取消全选，切换选择状态
     */
    public void toggleSelectAll()
    {
        // Only the presenter can toggle; for anyone else the call does nothing.
        if (!confMgr.ConfIsSelfPresenter())
        {
            return;
        }
        // refreshGrid then applies the flipped flag and reports it through onEditModeChanged.
        allSelected = !allSelected;
        refreshGrid();
    }

    /**
     * 根据条目当前选择状态，全选/取消全选 刷新列表显示
     */
    public void refreshGrid()
    {
        // With select-all on, every fetched position gets the highlight and the delete button.
        // With it off, all are cleared and only currentIndex is highlighted again. Either way,
        // onEditModeChanged receives the flag.
        if (allSelected)
        {
            adapter.selectAllItems(true);
            adapter.setAllDeleteVisible(true);
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.selectAllItems(false);
            adapter.setAllDeleteVisible(false);
            adapter.selectItem(currentIndex);
            adapter.notifyDataSetChanged();
        }

        if (selectedListener != null)
        {
            selectedListener.onEditModeChanged(allSelected);
        }
    }

    /**
     * 重新获取文档列表并刷新列表
     * 
     * @param isEditMode
     *            是否全选状态
     */
    public void reloadDocs(boolean isEditMode)
    {
        // The flag is stored, but the cells below are reset to single selection regardless. The
        // flag reaches DocsEventListener only through applyInitialPermission, and only for the
        // presenter.
        allSelected = isEditMode;

        if (docsEventListener != null)
        {
            docsEventListener.onCurrentThumbnailPageTitleChange(getResources().getString(R.string.tb_doc_list));
        }

        // The list is refetched before currentIndex is recomputed, because findCurrentIndex scans
        // docList.
        docList = confMgr.AntGetDocList();
        currentIndex = findCurrentIndex();

        adapter.setDocs(docList);
        adapter.selectAllItems(false);
        adapter.setAllDeleteVisible(false);
        adapter.selectItem(currentIndex);
        adapter.notifyDataSetChanged();

        applyInitialPermission();
    }

    public boolean onBackgroundInfo(CAntBgPicInfo bgPicInfo)
    {
        return false;
    }

    /**
     * Makes the given doc current through updateDocs; always returns false.
     */
    public boolean selectDoc(int moduleType, int docId)
    {
        updateDocs(true, moduleType, docId);
        return false;
    }

    /**
     * Moves the current entry to a neighbour of the given doc and refreshes; always returns false.
     */
    public boolean removeDoc(int moduleType, int docId)
    {
        updateDocs(false, moduleType, docId);
        return false;
    }

    public boolean onBackgroundChanged(CAntBgPicInfo bgPicInfo, String bgPicPathname)
    {
        int pageId = bgPicInfo.nPageId;
        // Only a background change on page 1 refetches the list, and it touches the adapter only
        // when both adapter and grid exist. Other pages are ignored, and the method always returns
        // false.
        if (1 == pageId)
        {
            docList = confMgr.AntGetDocList();
            if (null != adapter && null != gridView)
            {
                adapter.setDocs(docList);
                adapter.notifyDataSetChanged();
            }
        }
        return false;
    }

    public void updateDocs(boolean add, int moduleType, int curDocId)
    {

        // An add makes the given pair current. A removal moves the current pair to a neighbour of
        // the removed doc before the list is refetched, because after the refetch the removed doc
        // can no longer be found.
        if (add)
        {
            // 如果是添加，则需要把添加的docId设置到全局变量，这样在下面定位Index时才能取到文档
            this.moduleType = moduleType;
            this.docId = curDocId;
        }
        else
        {
            // 删除时定位到相邻的文档
            int num = docList.size();
            // With one entry or none there is no neighbour, so the current pair stays as it was.
            // Example with [A, B, C]: removing C (i = 2, the last) picks B; removing A or B picks
            // the next entry, B or C.
            if (num > 1)
            {
                for (int i = 0; i < num; ++i)
                {
                    CAntThumbnail doc = docList.get(i);
                    if (doc.moduleType == moduleType && doc.docId == curDocId)
                    {
                        if (i == num - 1)
                        {
                            this.moduleType = docList.get(i - 1).moduleType;
                            this.docId = docList.get(i - 1).docId;

                        }
                        else
                        {
                            this.moduleType = docList.get(i + 1).moduleType;
                            this.docId = docList.get(i + 1).docId;
                        }
                        break;
                    }
                }
            }
        }

        // The old list is emptied before the refetch replaces the reference.
        if (docList != null)
            docList.clear();
        docList = confMgr.AntGetDocList();

        adapter.setDocs(docList);
        // An empty list reports state 2 through onListStateChanged and returns before any
        // selection or scrolling.
        if (docList.size() <= 0)
        {
            if (null != selectedListener)
            {
                selectedListener.onListStateChanged(2);
            }
            return;
        }

        // currentIndex is recomputed only when ConfGetFollowConference is true. Otherwise the
        // previous position stays highlighted, even if the list order changed.
        if (confMgr.ConfGetFollowConference())
        {
            currentIndex = findCurrentIndex();
        }
        if (adapter != null && gridView != null)
        {
            // In select-all mode every cell gets the highlight and the delete button. Otherwise
            // all highlights are cleared and only currentIndex is set, while the delete flags stay
            // as they were.
            if (allSelected)
            {
                adapter.setDocs(docList);
                adapter.selectAllItems(true);
                adapter.setAllDeleteVisible(true);
                adapter.notifyDataSetChanged();
            }
            else
            {
                adapter.setDocs(docList);
                adapter.selectAllItems(false);
                adapter.selectItem(currentIndex);
                adapter.notifyDataSetChanged();

            }
        }

		// Scrolls to the current entry after the refresh.
		gridView.setSelection(currentIndex);
    }


    public void setEditMode(boolean isEditMode)
    {
        // Select-all is left first, so the permission callback below always reports allSelected as
        // false.
        resetEditMode();
        notifyDelPermission(isEditMode);
    }

    public void setConfDataThumbailSelectedListenr(ThumbnailSelectedListener thumbailSelectedListener)
    {
        this.selectedListener = thumbailSelectedListener;
    }

    private void applyInitialPermission()
    {
        if (confMgr.ConfIsSelfPresenter())
        {
            notifyDelPermission(true);
        }
    }

    private void notifyDelPermission(boolean isEditMode)
    {
        if (docsEventListener != null)
        {
            // Sends both the caller's edit flag and the current select-all flag.
            docsEventListener.onCurrentDocumentsDelPermissionChanged(isEditMode, allSelected);
        }
    }

    /**
     * 退出全选状态，非主讲人时刷新列表显示
     */
    private void resetEditMode()
    {
        allSelected = false;
        // Select-all is cleared for everyone, but the grid is redrawn only for non-presenters.
        if (!confMgr.ConfIsSelfPresenter())
        {
            allSelected = false;
            refreshGrid();
        }
    }

    /**
     * 根据当前文档类型和id取得当前条目在列表中的位置
     * 
     * @return 返回当前文档在列表中的位置
     */
    private int findCurrentIndex()
    {
        // Linear scan where the first entry matching both moduleType and docId wins; -1 when none
        // matches or the list is empty.
        for (int i = 0; i < docList.size(); ++i)
        {
            if (docList.get(i).moduleType == moduleType && docList.get(i).docId == docId)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binds docs to grid cells and keeps the selection and delete-button flags by position in
     * SparseBooleanArrays. Their get returns false for any position never set, so new positions
     * start unselected with their delete button hidden. The flags follow positions, not docs, so
     * callers reset them with selectAllItems and setAllDeleteVisible after the list changes.
     */
    private class ThumbnailAdapter extends BaseAdapter
    {

        /**
         * Caches a cell's children so recycled views skip findViewById; it is stored on the cell
         * root under tb_tag_first.
         */
        private class ThumbnailViewHolder
        {
            RelativeLayout container;

            FrameLayout contentContainer;

            FrameLayout frame;

            ImageView image;

            TextView nameView;

            ImageView deleteButton;
        }

        /**
         * Directory joined with a generated file name to locate whiteboard thumbnails that arrive
         * without a filePath.
         */
        private String filePathPrefix = null;

        private List<CAntThumbnail> docs;

        /**
         * Each of these is a single MATCH_PARENT instance, reused for every cell on each bind.
         */
        private RelativeLayout.LayoutParams rowLayoutParams;

        private FrameLayout.LayoutParams imageLayoutParams;

        private ThumbnailActionListener actionListener;

        public ThumbnailAdapter(List<CAntThumbnail> docList, String recvDataPath)
        {
            filePathPrefix = recvDataPath;
            docs = docList;
            rowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        private int checkedCount = 0;

        private int deleteCount = 0;

        private SparseBooleanArray selectedItems = new SparseBooleanArray();

        private SparseBooleanArray deleteVisible = new SparseBooleanArray();

        /**
         * Replaces only the list reference; the callers shown follow it with notifyDataSetChanged.
         */
        public void setDocs(List<CAntThumbnail> docList)
        {
            this.docs = docList;
        }

        /**
         * Marks one position without clearing the others; callers clear first with
         * selectAllItems(false).
         */
        public void selectItem(int index)
        {
            selectedItems.put(index, true);
        }

        public void setItemSelected(int index, boolean selected)
        {
            selectedItems.put(index, selected);
        }

        public void setDeleteVisible(int index, boolean visible)
        {
            deleteVisible.put(index, visible);
        }

        public void selectAllItems(boolean selected)
        {
            // Covers only positions 0 to size-1 of the current docs, so flags at higher positions
            // left from a longer earlier list remain.
            for (int i = 0; i < docs.size(); i++)
            {
                selectedItems.put(i, selected);
            }
        }

        public void setAllDeleteVisible(boolean visible)
        {
            for (int i = 0; i < docs.size(); i++)
            {
                deleteVisible.put(i, visible);
            }
        }

        public void clearState()
        {
            selectedItems.clear();
            deleteVisible.clear();
            actionListener = null;
            // Also resets the outer view's deletePosition, which this inner class can reach
            // directly.
            deletePosition = -1;
        }

        @Override
        public int getCount()
        {
            return docs.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ThumbnailViewHolder viewHolder = null;
            if (view == null)
            {
                // Inflating with the grid as parent but without attaching lets the item layout's
                // params resolve against the grid.
                view = inflater.inflate(R.layout.tb_doc_browser_gridview_item, parent, false);
                viewHolder = new ThumbnailViewHolder();
                assert view != null;
                viewHolder.image = (ImageView) view.findViewById(R.id.image);
                viewHolder.nameView = (TextView) view.findViewById(R.id.name);
                viewHolder.frame = (FrameLayout) view.findViewById(R.id.framelayout);
                viewHolder.deleteButton = (ImageView) view.findViewById(R.id.iv_dell);
                viewHolder.container = (RelativeLayout) view.findViewById(R.id.iv_container);
                viewHolder.contentContainer = (FrameLayout) view.findViewById(R.id.content_container);

                view.setTag(R.id.tb_tag_first, viewHolder);
            }
            else
            {
                viewHolder = (ThumbnailViewHolder) view.getTag(R.id.tb_tag_first);
            }

            // 根据模块ID设置占位符图片
            int moduleId = docs.get(position).moduleType;
            if (moduleId == 2)
            {
                viewHolder.image.setImageResource(R.drawable.tb_white_picture);
            }
            else
            {
                viewHolder.image.setImageResource(R.drawable.tb_ic_stub);
            }

            // 设置选择状态
            viewHolder.container.setSelected(selectedItems.get(position));
            viewHolder.image.setLayoutParams(imageLayoutParams);
            viewHolder.frame.setLayoutParams(rowLayoutParams);

            CAntThumbnail docInfo = docs.get(position); // 框架层返回到View层的数据

            // 关于白板问题
            if (docInfo.moduleType == 2)
            {
                // A whiteboard without a path gets prefix, separator and a generated name, e.g.
                // moduleType 2, docId 5, pageId 1 gives "2_5_1_0.jpg". The path is stored back in
                // docInfo, so later binds reuse it.
                if (TextUtils.isEmpty(docInfo.filePath))
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(filePathPrefix).append(File.separator);
                    sb.append(createFileName(docInfo));
                    docInfo.filePath = sb.toString();
                }
            }
            // These tags let onItemContentClick read the bound item from the container view.
            viewHolder.container.setTag(R.id.tb_tag_first, position);
            viewHolder.container.setTag(R.id.tb_tag_second, docInfo);
            // Visibility changes only when it differs, and a recycled cell is set back to hidden
            // when its new position has no flag.
            if (deleteVisible.get(position))
            {
                if (viewHolder.deleteButton.getVisibility() == View.GONE)
                {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                }
            }
            else
            {// 保证状态回滚
                if (viewHolder.deleteButton.getVisibility() == View.VISIBLE)
                {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                }
            }

            // Entries with a path load from the local file, with whiteboardOptions for whiteboards
            // and defaultOptions for everything else.
            if (!TextUtils.isEmpty(docInfo.filePath))
            {
                imageLoader.displayImage("file://" + docInfo.filePath, viewHolder.image,
                        (docInfo.moduleType == 2 ? whiteboardOptions : defaultOptions), null, null);
            }
            else
            {
                // desktop sharing
                if (docInfo.moduleType == 3 || docInfo.moduleType == 12)
                {
                    // With no path, only shares and GPY entries get a load call, and
                    // sharingOptions supplies the desktop-sharing drawable as the fallback. Other
                    // types without a path keep the placeholder set above.
                    imageLoader.displayImage("file://" + docInfo.filePath, viewHolder.image, sharingOptions, null, null);
                }
            }

            String docName = docInfo.name;

            // Names from resources replace docInfo.name for types 2 and 12, and for type 3 when
            // byteShareType is 0 or 1. Every other case keeps the name as delivered.
            switch (docInfo.moduleType)
            {
                case 2:
                {// 白板分享
                    docName = ConfDataDocsView.this.getResources()
                            .getString(R.string.tb_doc_bowser_doc_name_wbshare);
                    break;
                }
                case 3:
                {// 桌面分享
                    if ( docInfo.byteShareType == 0 ){
                        docName = ConfDataDocsView.this.getResources()
                                .getString(R.string.tb_doc_bowser_doc_name_deskshare);
                    } else if ( 1 == docInfo.byteShareType ) {
                        docName = ConfDataDocsView.this.getResources()
                                .getString(R.string.tb_doc_bowser_doc_name_appshare);
                    }

                    break;
                }
                case 4:
                {// 文档
                    // The directory is stripped by trying the last backslash first, then the last
                    // slash. "C:\docs\plan.ppt" gives "plan.ppt" and "/sdcard/a.pdf" gives
                    // "a.pdf"; with neither, idx is -1 and substring(0) keeps the whole name.
                    int idx = docName.lastIndexOf("\\");
                    if (-1 == idx)
                    {
                        idx = docName.lastIndexOf("/");
                    }
                    docName = docName.substring(idx + 1, docName.length());
                    break;
                }
                case 12:
                {// GPY
                    docName = ConfDataDocsView.this.getResources()
                            .getString(R.string.tb_doc_bowser_doc_name_gpy);
                    break;
                }
                default:
                    break;
            }

            viewHolder.nameView.setText(docName);
            // 删除操作
            viewHolder.deleteButton.setTag(position);
            // Listeners are recreated on each bind and forward to actionListener; once clearState
            // nulls it, taps do nothing.
            viewHolder.deleteButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (actionListener != null)
                    {
                        actionListener.onItemDeleteClick(v);
                    }
                }
            });
            viewHolder.container.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (actionListener != null)
                    {
                        actionListener.onItemContentClick(v);
                    }
                }
            });
            viewHolder.container.setOnLongClickListener(new OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                    // The long press is forwarded only for the presenter; otherwise false is
                    // returned and normal click handling applies.
                    if (actionListener != null && confMgr.ConfIsSelfPresenter())
                    {
                        return actionListener.onItemLongClick(v);
                    }
                    return false;
                }
            });

            // 获取到Hook子类对Item的View的修改处理
            if (itemViewHook != null)
           	{
               	// The hook runs last, so its changes override anything set above.
               	itemViewHook.returnThumbnailItemView(view, viewHolder.contentContainer, viewHolder.container,
              		viewHolder.image, viewHolder.nameView);
               }
            
            return view;
        }

        private String createFileName(CAntThumbnail docInfo)
        {
            // Joins moduleType, docId, pageId and a fixed 0 with underscores and adds a jpg
            // extension.
            return String.format(Locale.getDefault(), "%d_%d_%d_%d.%s", docInfo.moduleType, docInfo.docId,
                    docInfo.pageId, 0, "jpg");
        }

        /**
         * 设置item点击事件监听
         * 
         * @param listener
         *            返回监听器
         */
        public void setItemActionListener(ThumbnailActionListener listener)
        {
            // Holds a single listener; a later call replaces the previous one.
            actionListener = listener;
        }

    }

    /**
     * Callbacks from adapter cells. The view passed is either the cell's container, for a content
     * click or long press, or the delete button, whose tag holds the position.
     */
    public static interface ThumbnailActionListener
    {

        /**
         * item内容区域点击
         * 
         * @param v
         *            view
         */
        void onItemContentClick(View v);

        /**
         * item内容区域长按
         * 
         * @param v
         *            view
         * @return 是否处理
         */
        boolean onItemLongClick(View v);

        /**
         * item删除按钮点击
         * 
         * @param v
         *            view
         */
        void onItemDeleteClick(View v);
    }

    /**
     * Implemented by the owner of this view, which is told about item switches, an empty list and
     * select-all changes.
     */
    public static interface ThumbnailSelectedListener
    {
        /**
         * 切换文档回调
         * 
         * @param moduleType
         *            模块id
         * @param docId
         *            文档id
         * @param pageId
         *            页面id
         */
        void onThumbnailSelected(byte moduleType, int docId, int pageId);

        /**
         * 文档列表空
         * 
         * @param type
         *            type 2 列表空
         */
        void onListStateChanged(int type);

        /**
         * 文档列表全选状态
         * 
         * @param allSelected
         * 
         */
        void onEditModeChanged(boolean allSelected);

        void onSyncInfoChanged(TBSyncInfo info);
    }
}
