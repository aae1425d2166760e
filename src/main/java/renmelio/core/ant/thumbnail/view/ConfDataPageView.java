/*
 * Shows the pages of one conference document as a grid of thumbnails and keeps that grid in step
 * with TBConfMgr. The page list is fetched for the current moduleType and docId, and a private
 * BaseAdapter binds each page to a grid cell. Selection and delete-button state live in two
 * position-keyed flag maps inside that adapter. A cell click becomes a TBSyncInfo sent to the
 * ThumbnailSelectedListener, and a delete click asks the manager to delete the page. Event methods
 * refetch the list and rebuild the grid, and title and delete-permission changes go out through
 * the session's DocsEventListener.
 */
package renmelio.core.ant.thumbnail.view;

import android.annotation.TargetApi;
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
import android.widget.GridView;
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

import tb.sdk.R;
import renmelio.sdk.ConfSdk;
import renmelio.core.listener.DocsEventListener;
import renmelio.core.listener.ThumbnailViewHelper;
import renmelio.core.session.SdkConfSession;

/**
 * What the grid shows depends on moduleType, docId and currentPageId. Whenever these change,
 * thumbnails must be refetched and refreshGrid called, as setDocument does.
 */
public class ConfDataPageView extends FrameLayout
{
    /**
     * onItemClick receives the cell container, whose tb_tag_second tag holds the CAntThumbnail.
     * onDeleteClick receives the delete button, whose plain tag holds the adapter position.
     */
    public interface ThumbnailClickListener
    {

        public void onItemClick(View view);

        void onDeleteClick(View view);

    }

    private GridView gridView = null;

    private ThumbnailAdapter adapter = null;

    private DisplayMetrics displayMetrics = null;

    private List<CAntThumbnail> thumbnails = null;

    private byte moduleType = 0;

    private int docId = 0;

    /**
     * Matched against each page's curPageId, not pageId, when findCurrentIndex picks the
     * highlighted cell.
     */
    private int currentPageId = 0;

    /**
     * Index of the highlighted cell. It is -1 when no page's curPageId matches currentPageId, and
     * 0 whenever the list has exactly one page.
     */
    private int selectedIndex = -1;

    private int deletePosition = -1;

    private TBConfMgr confMgr = null;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions pageOptions;

    private DisplayImageOptions docOptions;

    private LayoutInflater inflater = null;

    private ConfDataDocsView.ThumbnailSelectedListener thumbnailSelectedListener = null;

    private ThumbnailViewHelper thumbnailViewHelper = null;

    private DocsEventListener documentsEventListener = null;

    /**
     * Only acted on for module 2. When true, refreshSelection marks every cell selected and
     * checked, so every delete button shows.
     */
    private boolean selectMode = false;

    public ConfDataPageView(Context context, TBConfMgr confMgr, String baseDir, byte moduleType, int docId,
            int currentPageId, int numColumns, boolean selectMode)
    {
        super(context);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.confMgr = confMgr;
        // Both casts require the current session to be an SdkConfSession; any other session type
        // throws ClassCastException here.
        this.thumbnailViewHelper = ((SdkConfSession)ConfSdk.getInstance().getSession()).getThumbnailViewHelper();
        this.documentsEventListener = ((SdkConfSession)ConfSdk.getInstance().getSession()).getDocsEventListener();
        this.displayMetrics = context.getResources().getDisplayMetrics();

        this.moduleType = moduleType;
        this.docId = docId;
        this.currentPageId = currentPageId;
        this.selectMode = selectMode;

        // The layout must be inflated into this view before findViewById can locate R.id.gridview.
        inflater.inflate(R.layout.tb_doc_browser, this);

        // The adapter holds this same list reference. Code that later replaces the field must hand
        // the new list to the adapter through setPages, which refreshGrid does.
        this.thumbnails = this.confMgr.AntGetPageList(this.moduleType, this.docId);

        // Used in getView for pages outside module 2; bitmaps decode to RGB_565.
        pageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.tb_ic_stub).showImageForEmptyUri(R.drawable.tb_ic_empty)
                .showImageOnFail(R.drawable.tb_ic_error).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build();

        // Used for module-2 pages. It sets no loading placeholder, and an empty URI or a failed
        // load shows the white picture instead of an error drawable.
        docOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.tb_white_picture).showImageOnFail(R.drawable.tb_white_picture)
                .cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY).build();

        this.gridView = (GridView)findViewById(R.id.gridview);
        this.gridView.setNumColumns(numColumns);

        // The index is computed before the adapter exists. Both flag maps are cleared to explicit
        // false for every position before the current cell alone is marked selected.
        this.selectedIndex = findCurrentIndex();
        this.adapter = new ThumbnailAdapter(thumbnails, baseDir);
        this.adapter.resetSelectedFlags();
        this.adapter.resetCheckedFlags();
        this.adapter.selectItem(this.selectedIndex);
        this.gridView.setAdapter(adapter);

        this.adapter.setListener(new ThumbnailClickListener()
        {
            @Override
            public void onItemClick(View view)
            {
                CAntThumbnail thumbnail = (CAntThumbnail)view
                        .getTag(R.id.tb_tag_second);
                notifyThumbnailClicked(thumbnail);
            }

            @Override
            public void onDeleteClick(View view)
            {
                // Autounboxes the position stored with setTag(position) in getView.
                int position = (int)view.getTag();

                CAntThumbnail antThumbnail = thumbnails.get(position);
                if (antThumbnail != null)
                {
                    // Deletes by curPageId. A return of 0 counts as success and only clears the
                    // checked flag. The thumbnails list is not changed here, and no
                    // notifyDataSetChanged follows, so the grid only changes on a later refresh.
                    int ret = confMgr.AntDelWhiteboardPage(antThumbnail.curPageId);
                    if (0 == ret)
                    {
                        if (null == adapter)
                        {
                            return;
                        }

                        adapter.setItemChecked(position, false);
                        deletePosition = -1;
                    }
                }
            }
        });

        // Scrolls the grid so the current page's cell is in view.
        this.gridView.setSelection(selectedIndex);
        updateTitle();
    }

    /**
     * Sends delete permission first, then the title. Permission is true only for module 2 while
     * this client is the presenter.
     */
    private void updateTitle()
    {
        //设置其它模块的权限
        if (2 == this.moduleType)
        {
            if (this.confMgr.ConfIsSelfPresenter())
            {
                notifyDelPermission(true);
            }
            else
            {
                notifyDelPermission(false);
            }
        }
        else
        {
            this.notifyDelPermission(false);
        }

        //设置title
        List<CAntThumbnail> thumbnails = this.confMgr.AntGetDocList();
        CAntThumbnail thumbnail = null;
        String title = null;
        for (int i = 0; i < thumbnails.size(); i++)
        {
            thumbnail = thumbnails.get(i);
            if (thumbnail.moduleType == this.moduleType
                    && thumbnail.docId == this.docId)
            {
                title = thumbnail.name;
                switch (thumbnail.moduleType)
                {
                case 4:// 文档模块
                    // Keeps the text after the last backslash, or after the last slash if there is
                    // none. For example "C:\docs\a.pdf" gives "a.pdf". With neither separator,
                    // index stays -1 and substring(0) keeps the whole name.
                    int index = title.lastIndexOf("\\");
                    if (-1 == index)
                    {
                        index = title.lastIndexOf("/");
                    }
                    title = title.substring(index + 1, title.length());
                    break;
                case 2:// 电子白板、共享模块
                    title = getResources().getString(R.string.tb_doc_bowser_doc_name_wbshare);
                    break;
                case 3:

                    // Any byteShareType other than 0 or 1 leaves the raw document name as the
                    // title.
                    if (thumbnail.byteShareType == 0)
                    {
                        title = getResources().getString(R.string.tb_doc_bowser_doc_name_deskshare);
                    }
                    else if (1 == thumbnail.byteShareType)
                    {
                        title = getResources().getString(R.string.tb_doc_bowser_doc_name_appshare);
                    }
                    break;
                case 12:
                    title = getResources().getString(R.string.tb_doc_bowser_doc_name_gpy);
                    break;
                default:
                    break;
                }
                this.documentsEventListener.onCurrentThumbnailPageTitleChange(title);
                break;
            }
        }
    }

    /**
     * Clears the adapter's flag maps and listener, then empties the shared page list in place
     * before dropping it. After this, thumbnails is null, so methods that read it must not be
     * called. confMgr, gridView and documentsEventListener keep their references.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void release()
    {
        if (this.adapter != null)
        {
            this.adapter.release();
            this.adapter = null;
        }

        this.thumbnails.clear();
        displayMetrics = null;
        this.thumbnails = null;
        this.pageOptions = null;
        this.docOptions = null;
        this.deletePosition = -1;
        this.moduleType = 0;
        this.docId = 0;
        this.inflater = null;
        this.thumbnailSelectedListener = null;
        this.thumbnailViewHelper = null;
        this.selectMode = false;
    }

    /**
     * Only a presenter viewing module 2 can flip select mode; in every other case the call does
     * nothing.
     */
    public void toggleSelectMode()
    {
        if (this.moduleType == 2 && this.confMgr.ConfIsSelfPresenter())
        {
            this.selectMode = !this.selectMode;
            refreshSelection();
        }
    }

    /**
     * Has no effect outside module 2. The listener is told the new mode after the flags are
     * rewritten and the grid redrawn.
     */
    public void refreshSelection()
    {
        if (2 != this.moduleType)
        {
            return;
        }

        if (selectMode)
        {
            // Setting both maps makes every cell highlighted and every delete button visible.
            this.adapter.setAllSelected(true);
            this.adapter.setAllChecked(true);
            this.adapter.notifyDataSetChanged();
        }
        else
        {
            this.adapter.setAllSelected(false);
            this.adapter.setAllChecked(false);
            // Leaving select mode clears all flags, then restores the single highlight on the
            // current page.
            this.adapter.selectItem(this.selectedIndex);
            this.adapter.notifyDataSetChanged();
        }

        if (thumbnailSelectedListener != null)
        {
            thumbnailSelectedListener.onEditModeChanged(this.selectMode);
        }
    }

    public boolean isSelectionAllowed(int moduleId, int docId)
    {
        return false;
    }

    /**
     * selectMode is assigned before refreshGrid so the new mode applies to the redraw. Checked
     * flags are not reset here, so delete-button visibility carries over from before.
     */
    public void setDocument(byte moduleType, int docId, int currentPageId, boolean selectMode)
    {
        this.moduleType = moduleType;
        this.docId = docId;
        this.currentPageId = currentPageId;
        this.selectMode = selectMode;

        this.thumbnails = this.confMgr.AntGetPageList(this.moduleType, this.docId);

        refreshGrid();

        updateTitle();
    }

    /**
     * Sends state 2, the same code removePage sends when the list becomes empty, only when both
     * module and document match. It returns false in every case.
     */
    public boolean onDocumentRemoved(int moduleType, int docId)
    {
        if (moduleType == this.moduleType)
        {
            if (docId == this.docId)
            {
                if (thumbnailSelectedListener != null)
                {
                    thumbnailSelectedListener.onListStateChanged(2);
                }
            }
        }
        return false;
    }

    /**
     * Refetches the whole page list whatever page changed, then returns true.
     */
    public boolean onPageChanged(int moduleType, int docId, int pageId)
    {
        reloadPages(pageId);

        return true;
    }

    /**
     * Removes the page from the local list without asking the manager, and returns false.
     */
    public boolean onPageDeleted(int moduleType, int docId, int pageId)
    {
        removePage(pageId);

        return false;
    }

    /**
     * A different document in the same module returns early. A different module falls through
     * without refreshing. Both overloads return false on every path.
     */
    public boolean onBgPicUpdated(CAntBgPicInfo info, String filePath)
    {
        if (info.nModule == moduleType)
        {
            if (info.nDocId != this.docId)
            {
                return false;
            }

            this.thumbnails = this.confMgr.AntGetPageList(moduleType, this.docId);
            refreshGrid();
        }

        return false;
    }

    public boolean onBgPicUpdated(CAntBgPicInfo info)
    {
        if (info.nModule == moduleType)
        {
            if (info.nDocId != this.docId)
            {
                return false;
            }

            this.thumbnails = this.confMgr.AntGetPageList(moduleType, this.docId);
            refreshGrid();
        }
        return false;
    }

    /**
     * syncPresenterState runs first so that, for a non-presenter, selectMode is already false when
     * notifyDelPermission passes it on.
     */
    public void refreshPermission(boolean hasRight)
    {
        syncPresenterState();

        if (2 == this.moduleType)
        {
            this.notifyDelPermission(hasRight);
        }
        else
        {
            this.notifyDelPermission(false);
        }
    }

    public void setConfDataThumbnailSelectedListener(ConfDataDocsView.ThumbnailSelectedListener listener)
    {
        this.thumbnailSelectedListener = listener;
    }

    /**
     * The listener always gets the current selectMode alongside the permission flag.
     */
    private void notifyDelPermission(boolean permitted)
    {
        if (this.documentsEventListener != null)
        {
            this.documentsEventListener
                    .onCurrentDocumentsDelPermissionChanged(permitted, this.selectMode);
        }
    }

    /**
     * A client that is no longer presenter is forced out of select mode. refreshSelection then
     * redraws module-2 grids and reports the mode change.
     */
    private void syncPresenterState()
    {
        if (!this.confMgr.ConfIsSelfPresenter())
        {
            this.selectMode = false;
            refreshSelection();
        }
    }

    /**
     * Recomputes selectedIndex from currentPageId, hands the current list to the adapter and
     * redraws. Checked flags are left as they were.
     */
    private void refreshGrid()
    {
        this.selectedIndex = findCurrentIndex();

        // The two branches differ only in that select mode re-marks every cell selected after the
        // single selection is set.
        if (selectMode)
        {
            if (this.adapter != null && this.gridView != null)
            {
                this.adapter.setPages(thumbnails);
                this.adapter.resetSelectedFlags();
                this.adapter.selectItem(this.selectedIndex);
                this.adapter.setAllSelected(true);
                this.adapter.notifyDataSetChanged();
            }
        }
        else
        {
            if (this.adapter != null && this.gridView != null)
            {
                this.adapter.setPages(thumbnails);
                this.adapter.resetSelectedFlags();
                this.adapter.selectItem(this.selectedIndex);
                this.adapter.notifyDataSetChanged();
            }
        }

        // Runs outside the null checks, so gridView must still be set when this is called.
        this.gridView.setSelection(this.selectedIndex);
    }

    private void reloadPages(int pageId)
    {
        this.thumbnails = this.confMgr.AntGetPageList(moduleType, this.docId);
        refreshGrid();
    }

    /**
     * Finds the page by pageId and moves currentPageId to a neighbour. With curPageIds A, B, C,
     * removing C (i 2, size drops to 2) picks B. Removing A picks B, which has shifted into index
     * 0.
     */
    private void removePage(int pageId)
    {
        int size = thumbnails.size();
        for (int i = 0; i < size; i++)
        {
            CAntThumbnail pageItem = thumbnails.get(i);
            if (pageItem.pageId != pageId)
            {
                continue;
            }

            synchronized (thumbnails)
            {
                thumbnails.remove(pageItem);
                // size is decremented here, so the test is true exactly when the removed page was
                // the last element.
                if (i == --size)
                {
                    // Removing the only page leaves the list empty, so i - 1 would be -1; this
                    // check avoids reading it.
                    if (thumbnails.size() != 0)
                    {
                        currentPageId = thumbnails.get(i - 1).curPageId;
                    }
                }
                else
                {
                    currentPageId = thumbnails.get(i).curPageId;
                }

                // An emptied list reports state 2 and returns without refreshGrid.
                if (thumbnails.size() == 0)
                {
                    if (thumbnailSelectedListener != null)
                    {
                        thumbnailSelectedListener.onListStateChanged(2);
                    }
                    return;
                }
            }
            break;
        }
        // Also runs when no page had the given pageId, redrawing the grid unchanged.
        refreshGrid();
    }

    /**
     * Sends the clicked page's pageId, not curPageId, with this view's module and document, and
     * then state 1. Nothing is sent if no listener is set.
     */
    private void notifyThumbnailClicked(CAntThumbnail thumbnail)
    {
        if (null != thumbnailSelectedListener)
        {
            TBSyncInfo syncInfo = new TBSyncInfo();
            syncInfo.nModuleType = moduleType;
            syncInfo.nDocId = docId;
            syncInfo.nPageId = thumbnail.pageId;
            thumbnailSelectedListener.onSyncInfoChanged(syncInfo);
            thumbnailSelectedListener.onListStateChanged(1);
        }
    }

    /**
     * Returns 0 for a one-page list without comparing ids, the first index whose curPageId equals
     * currentPageId otherwise, and -1 for an empty list or no match.
     */
    private int findCurrentIndex()
    {
        int ret = -1;

        int size = thumbnails.size();
        if (1 == size)
        {
            return 0;
        }

        for (int i = 0; i < thumbnails.size(); i++)
        {
            CAntThumbnail pageItem = thumbnails.get(i);
            if (pageItem.curPageId == currentPageId)
            {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Binds pages to grid cells. The two SparseBooleanArray maps are keyed by adapter position,
     * not by page id, so they must be rebuilt whenever the list changes.
     */
    private class ThumbnailAdapter extends BaseAdapter
    {
        private List<CAntThumbnail> pages = null;

        private String baseDir;

        private RelativeLayout.LayoutParams itemParams;

        private FrameLayout.LayoutParams imageParams;

        private int gridPadding = 0;

        private int gridSpacing = 0;

        /**
         * Drives the container's selected state in getView.
         */
        private SparseBooleanArray selectedMap = new SparseBooleanArray();

        /**
         * Drives delete-button visibility in getView; true shows the button.
         */
        private SparseBooleanArray checkedMap = new SparseBooleanArray();

        private ThumbnailClickListener listener;

        public ThumbnailAdapter(List<CAntThumbnail> pages, String baseDir)
        {
            this.baseDir = baseDir;

            this.pages = pages;

            this.itemParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            this.imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }

        public void setPages(List<CAntThumbnail> pages)
        {
            this.pages = pages;
        }

        /**
         * Only writes keys 0 to size - 1. After a shrink from 5 pages to 3, keys 3 and 4 keep old
         * values, but getView never reads positions at or beyond getCount.
         */
        public void resetSelectedFlags()
        {
            for (int i = 0; i < pages.size(); i++)
            {
                selectedMap.put(i, false);
            }
        }

        public void resetCheckedFlags()
        {
            for (int i = 0; i < pages.size(); i++)
            {
                checkedMap.put(i, false);
            }
        }

        /**
         * selectItem(-1), used when no page matches, stores key -1, which no cell reads, so
         * nothing is highlighted.
         */
        public void selectItem(int position)
        {
            this.selectedMap.put(position, true);
        }

        public void setItemChecked(int postion, boolean checked)
        {
            this.checkedMap.put(postion, checked);
        }

        public void setAllSelected(boolean selected)
        {
            for (int i = 0; i < pages.size(); i++)
            {
                selectedMap.put(i, selected);
            }
        }

        public void setAllChecked(boolean checked)
        {
            for (int i = 0; i < pages.size(); i++)
            {
                checkedMap.put(i, checked);
            }
        }

        /**
         * Resets the outer view's deletePosition as well as the adapter's own state.
         */
        public void release()
        {
            this.selectedMap.clear();
            this.checkedMap.clear();
            this.listener = null;
            deletePosition = -1;
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        /**
         * Returns null for every position; click handlers reach the page through the container's
         * tb_tag_second tag instead.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        private class ViewHolder
        {
            ImageView image;

            TextView nameView;

            FrameLayout frame;

            ImageView deleteButton;

            RelativeLayout container;

            FrameLayout contentContainer;
        }

        /**
         * Reuses convertView through a ViewHolder stored under tb_tag_first. Every visual property
         * is rewritten on each bind so a recycled cell never keeps another page's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = inflater
                        .inflate(R.layout.tb_doc_browser_gridview_item, parent, false);
                holder = new ViewHolder();
                assert (convertView != null);

                holder.image = (ImageView)convertView.findViewById(R.id.image);
                holder.nameView = (TextView)convertView.findViewById(R.id.name);
                holder.frame = (FrameLayout)convertView.findViewById(R.id.framelayout);
                holder.deleteButton = (ImageView)convertView.findViewById(R.id.iv_dell);
                holder.container = (RelativeLayout)convertView.findViewById(R.id.iv_container);
                holder.contentContainer = (FrameLayout)convertView.findViewById(R.id.content_container);
                convertView.setTag(R.id.tb_tag_first, holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag(R.id.tb_tag_first);
            }

            // Resets the image to a placeholder first, so a recycled cell does not show the
            // previous page's bitmap while loading. This check uses the view's moduleType, while
            // later checks use the page's own.
            if (moduleType == 2)
            {
                holder.image.setImageResource(R.drawable.tb_white_picture);
            }
            else
            {
                holder.image.setImageResource(R.drawable.tb_ic_stub);
            }
            // SparseBooleanArray.get returns false for a missing key, so unflagged positions are
            // unselected.
            holder.container.setSelected(selectedMap.get(position));

            holder.image.setLayoutParams(imageParams);
            holder.frame.setLayoutParams(itemParams);

            CAntThumbnail page = pages.get(position);
            if (page.moduleType == 2)
            {
                if (TextUtils.isEmpty(page.filePath))
                {
                    // Fills in a missing whiteboard file path on the page object itself, so later
                    // binds reuse it. For example moduleType 2, docId 5, pageId 3 gives
                    // baseDir/2_5_3_0.jpg.
                    page.filePath = baseDir + File.separator
                            + buildFileName(page);
                }
            }

            // The same tb_tag_first key holds the ViewHolder on convertView but the position on
            // the container; they are different views, so the tags do not clash.
            holder.container.setTag(R.id.tb_tag_first, position);
            holder.container.setTag(R.id.tb_tag_second, page);
            if (checkedMap.get(position))
            {
                if (holder.deleteButton.getVisibility() == View.GONE)
                {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
            }
            else if (holder.deleteButton.getVisibility() == View.VISIBLE)
            {
                holder.deleteButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(page.filePath))
            {
                imageLoader.displayImage("file://" + page.filePath,
                        holder.image, (page.moduleType == 2 ? docOptions
                                : pageOptions), null, null);
            }
            else
            {
                // A module-3 page with no file keeps the desktop-sharing icon. Other modules keep
                // the placeholder set above.
                if (page.moduleType == 3)
                {
                    holder.image.setImageResource(R.drawable.tb_ic_desktop_sharing);
                }
            }

            String name = page.name;
            // Whiteboard cells are labelled with their 1-based position, so position 0 shows "1".
            // Other pages show their name.
            if (page.moduleType == 2)
            {
                // 电子白板
                holder.nameView.setText("" + (position + 1));
            }
            else
            {
                holder.nameView.setText(name);
            }

            holder.deleteButton.setTag(position);
            // Fresh click listeners are attached on every bind. They read the adapter's listener
            // when clicked, so one installed later with setListener still receives clicks.
            holder.deleteButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onDeleteClick(v);
                    }
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onItemClick(v);
                    }
                }
            });

            // Called last, so the helper sees the cell with its final image, name, tags and
            // visibility.
            if (thumbnailViewHelper != null)
            {
                thumbnailViewHelper.returnThumbnailItemView(convertView,
                        holder.contentContainer, holder.container, holder.image, holder.nameView);
            }

            return convertView;
        }

        /**
         * Formats module_doc_page_0.jpg with the default locale, for example "2_5_3_0.jpg".
         */
        private String buildFileName(CAntThumbnail page)
        {
            return String.format(Locale.getDefault(), "%d_%d_%d_%d.%s", page.moduleType,
                    page.docId, page.pageId, 0, "jpg");
        }

        public void setListener(ThumbnailClickListener listener)
        {
            this.listener = listener;
        }

    }
}
