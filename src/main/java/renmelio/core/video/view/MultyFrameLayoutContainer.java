/*
 * Arranges a local camera view and remote MultyVideoView tiles inside one frame. Children are
 * tracked as they are added and removed. The local one is tracked by type, and measure and layout
 * also find it by the LOCAL_VIDEO_ID id. When fullScreenView is set, that child fills the
 * container and every other child shrinks to one pixel. Otherwise onMeasure picks layoutMode from
 * the child count and the local-shown flag, sizes the small local window and measures the
 * children, and onLayout places them by the same mode, so it depends on onMeasure having run
 * first.
 */
package renmelio.core.video.view;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.base.utils.SplitUtils.SplitSize;
import tb.res.R;
import renmelio.core.video.manager.VideoConfigManager;
import renmelio.core.video.manager.VideoSession;

/**
 * @file MultyFrameLayoutContainer.java
 * MultyFrameLayoutContainer 视频布局控制
 */
public class MultyFrameLayoutContainer extends FrameLayout {

    public static final int LOCAL_VIDEO_ID = R.id.tb_video_id_local_video;
    /**
     * Remote tiles in the order they were added. The grid layout fills its cells in this order.
     */
    private ArrayList<MultyVideoView> remoteVideoViews = new ArrayList<MultyVideoView>();
    private Context context = null;
    private LocalVideoView localVideoView = null;
    public int videoCount = 0;
    private VideoSession videoSession = null;
    private View fullScreenView = null;
    /**
     * Recomputed by setLayoutModeFromCount on each measure pass while no child is full screen.
     * Being public, it can also be read or changed from outside.
     */
    public int layoutMode;
    private boolean localVideoShown = true;
    /**
     * Starting point stored for the local window in mode 3. It is created once and reset to null
     * whenever another mode is active.
     */
    private Point localVideoOffset = null;
    /**
     * Size of the small local window, created on first use and recomputed by updateLayoutSize on
     * each measure pass.
     */
    private SplitSize layoutSize = null;
    protected Logger logger = LoggerFactory.getLogger(MultyFrameLayoutContainer.class);

    public MultyFrameLayoutContainer(Context context) {
        super(context);
        this.context = context;
        // The session is fetched once, from the singleton manager, at construction time.
        videoSession = VideoConfigManager.getInstance().getVideoSession();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int rectRight = MeasureSpec.getSize(widthMeasureSpec);
        int rectBottom = MeasureSpec.getSize(heightMeasureSpec);

        View localView = findViewById(LOCAL_VIDEO_ID);
        int count = getChildCount();

        if (null != fullScreenView) {
            for (int index = 0; index < count; index++) {
                View child = getChildAt(index);
                if (child == fullScreenView) {
                    fullScreenView.measure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    // 1 | (1 << 30) is an exact 1-pixel spec, since 1 << 30 is
                    // MeasureSpec.EXACTLY. Hidden children keep a real but invisible size.
                    child.measure(1 | (1 << 30), 1 | (1 << 30));
                }
            }

            return;
        }

        if (null != localView) {
            // Moving the local view to the end of the child list draws it above the remote tiles,
            // which the overlay modes need. When both exist, getChildAt(0) is then a remote tile.
            bringChildToFront(localView);
        }

        // 判断当前布局类型
        setLayoutModeFromCount(getChildCount(), getMeasuredWidth(), localVideoShown);
        
        // 计算小屏幕的布局
        updateLayoutSize(rectRight, rectBottom);

        // Mode 1 measures its only child with the parent spec. Modes 2 and 3 give the first remote
        // tile the full spec and the local view layoutSize. Modes 4 and 6 shrink the local view to
        // 1x1. Mode 5 splits the height. Modes 7 and 8 measure every child as one grid cell. Modes
        // 2 to 6 expect both a remote tile and the local view to exist.
        switch (layoutMode) {
        case 1:{
            View child = getChildAt(0); // 默认只会有一个子view
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
        break;
        case 2: {
            // 设置远程view布局
            remoteVideoViews.get(0).measure(widthMeasureSpec,
                    heightMeasureSpec);

            // 设置本地view的布局
            localView.measure(layoutSize.width | MeasureSpec.EXACTLY,
                    layoutSize.height | MeasureSpec.EXACTLY);
        }
        break;
        case 3: {
            // 设置远程view布局
            remoteVideoViews.get(0).measure(widthMeasureSpec,
                    heightMeasureSpec);

            // 设置本地view的布局
            localView.measure(layoutSize.width | MeasureSpec.EXACTLY,
                    layoutSize.height | MeasureSpec.EXACTLY);

        }
        break;
        case 4:
        case 6: {
            // 设置远程view布局
            remoteVideoViews.get(0).measure(widthMeasureSpec,
                    heightMeasureSpec);

            // 设置本地view的布局
            localView.measure(1 | MeasureSpec.EXACTLY,
                    1 | MeasureSpec.EXACTLY);
        }
        break;
        // The remote tile gets exactly half the height; for example, 1920 gives 960. The local
        // view keeps the full specs and is later laid out in the lower half.
        case 5: {
            // 设置远程view布局
            remoteVideoViews.get(0).measure(widthMeasureSpec,
                    rectBottom / 2 | MeasureSpec.EXACTLY);

            // 设置本地view的布局
            localView.measure(widthMeasureSpec, heightMeasureSpec);

        }
        break;
        case 7: {
            // 2x2 网格
            measureGrid(rectRight, rectBottom, count, 2, 2);
        }
        break;
        case 8: {
            // 3x3 网格
            measureGrid(rectRight, rectBottom, count, 3, 3);
        }
        break;
        }
        
    }

    /**
     * Places children using the layoutMode and layoutSize left by the last measure pass, and
     * repeats the full-screen check and the bring-to-front step so the child order matches that
     * pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        View localView = findViewById(LOCAL_VIDEO_ID);
        int count = getChildCount();

        if (null != fullScreenView) {
            for (int index = 0; index < count; index++) {
                View child = getChildAt(index);
                if (child == fullScreenView) {
                    fullScreenView.layout(0, 0, right, bottom);
                } else {
                    // Hidden children keep their current top-left corner but shrink to one pixel.
                    int curLeft = child.getLeft();
                    int curTop = child.getTop();
                    child.layout(curLeft, curTop, curLeft + 1, curTop + 1);
                }
            }

            return;
        }

        if (null != localView) {
            bringChildToFront(localView);
        }

        adjustLocalVideoPosition(localView);

        switch (layoutMode) {
        case 1:{
            // 默认只会有一个子view
            View child = getChildAt(0);
            // Centres the single child. With right 1080 and a child 720 wide, it spans 180 to 900
            // horizontally.
            int cur_left = (right - child.getMeasuredWidth()) / 2;
            int cur_top = (bottom - child.getMeasuredHeight()) / 2;
            int cur_right = right - (right - child.getMeasuredWidth()) / 2;
            int cur_bottom = bottom - (bottom - child.getMeasuredHeight()) / 2;
            child.layout(cur_left, cur_top, cur_right, cur_bottom);
        }
        break;
        
        // The remote tile fills the container, and the local window sits flush in the bottom-right
        // corner at layoutSize.
        case 2: {
            // 设置远程view的位置
            remoteVideoViews.get(0).layout(0, 0, right, bottom);

            // 设置本地view的位置
            localView.layout(right - layoutSize.width,
                    bottom - layoutSize.height, right, bottom);
        }
        break;
        case 3: {
            // 设置远程view的位置
            remoteVideoViews.get(0).layout(0, 0, right, bottom);

            int rectRight = right - left;
            int rectBottom = bottom - top;

            // 设置本地view位置
            localView.layout(rectRight - layoutSize.width, rectBottom
                    - layoutSize.height, rectRight, rectBottom);
        }
        break;
        case 4:
        // The 1x1 local view is placed one pixel past the bottom-right corner, outside the visible
        // area.
        case 6: {
            // 设置远程view的位置
            remoteVideoViews.get(0).layout(0, 0, right, bottom);

            // 设置本地view的位置
            localView.layout(right, bottom, right + 1, bottom + 1);
        }
        break;
        case 5: {
            MultyVideoView remoteView = remoteVideoViews.get(0);

            // 设置远程view的位置
            remoteView.layout(0, 0, right, bottom / 2);

            // 设置本地view的位置
            localView.layout(0, bottom / 2, right, bottom);
        }
        break;
        case 7: {
            // 2x2 网格
            layoutGrid(right, bottom, count, 2, 2);
        }
        break;
        case 8: {
            // 3x3 网格
            layoutGrid(right, bottom, count, 3, 3);
        }
        break;

        }
    }
    /**
     * Cuts the area into equal cells, filled left to right and then top to bottom. index % rowNum
     * picks the column and index / rowNum the row. With clientx 1080, clienty 1920 and a 2x2 grid,
     * index 3 spans 540,960 to 1080,1920.
     */
    private void layoutGrid(int clientx, int clienty, int count, int rowNum,
            int colNum) {
        if (rowNum > 0 && colNum > 0) {
            int remoteCount = remoteVideoViews.size();
            boolean isLocalView = false;
            int remoteIndex = 0;
            for (int index = 0; index < count; index++) {
                int row = index % rowNum;
                int cur_left = row * clientx / rowNum;
                
                int col = index / rowNum;
                int cur_top = col * clienty / colNum;
                
                int cur_right = (row + 1) * clientx / rowNum;
                int cur_bottom = (col + 1) * clienty / colNum;
                
                // The local view takes the first cell where no remote tile is left or the next
                // remote is not bound. Later cells continue with remotes from that same index. If
                // there is no local view, such a cell stays empty.
                if (!isLocalView && (remoteIndex >= remoteCount
                        || !remoteVideoViews.get(remoteIndex).isBound())) {
                    if (isLocalView || null == localVideoView) {
                        continue;
                    }
                    // 设置本地view的位置
                    localVideoView.layout(cur_left, cur_top, cur_right, cur_bottom);
                    isLocalView = true;
                    continue;
                }
                // 设置远程view的位置
                remoteVideoViews.get(remoteIndex).layout(
                        cur_left, cur_top, cur_right, cur_bottom);
                remoteIndex++;
                
            }
        }
    }

    /**
     * Every child, local or remote, is measured at one cell size. A 1080x1920 area on a 3x3 grid
     * gives 360x640.
     */
    private void measureGrid(int clientx, int clienty, int count, int rowNum,
            int colNum) {
        if (rowNum > 0 && colNum > 0) {
            for (int index = 0; index < count; index++) {
                
                int cur_right = clientx / rowNum | MeasureSpec.EXACTLY;
                int cur_bottom = clienty / colNum | MeasureSpec.EXACTLY;
                
                getChildAt(index).measure(cur_right, cur_bottom);
            }
        }
    }

    /**
     * Only sets up and clamps localVideoOffset; the view's own bounds are set afterwards by the
     * mode switch in onLayout.
     */
    private void adjustLocalVideoPosition(View localView) {
        if (null == localView) {
            return;
        }

        // The width estimate is fixed at 0, so the stored offset's x is always 0. In mode 3, with
        // a local height of 203 in a 1920-high container, y becomes 1717.
        int estimateWidth = 0;
        int estimateHeight = localView.getMeasuredHeight();
        if (null != localVideoOffset) {
        } else if ((estimateWidth != 1) && (estimateHeight != 1)
                && (layoutMode == 3)) {
            localVideoOffset = new Point(estimateWidth, getMeasuredHeight()
                    - estimateHeight);
        }
        if (null != localVideoOffset) {
            // If the container has shrunk below the stored y, the offset is pulled back to the
            // bottom edge minus the local height.
            if (localVideoOffset.y > getMeasuredHeight()) {
                localVideoOffset.y = getMeasuredHeight() - estimateHeight;
            }
        }
        if (layoutMode != 3) {
            if (null != localVideoOffset) {
                localVideoOffset = null;
            }
        }
    }

    /**
     * The local view is recognised by its type. Every other MultyVideoView joins the remote list
     * in the order it was added.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof LocalVideoView) {
            localVideoView = (LocalVideoView) child;
        } else if (child instanceof MultyVideoView) {
            remoteVideoViews.add((MultyVideoView) child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == localVideoView) {
            localVideoView = null;
        } else {
            // ArrayList.remove leaves the list unchanged for a child that was never in it.
            remoteVideoViews.remove(child);
        }
    }

    public View getFullScreenView() {
        return fullScreenView;
    }

    /**
     * 更新本地预览尺寸
     */
    private void updateLayoutSize(int width, int height) {
        // Sets the small window to a quarter of the container's measured width. In modes 2 and 3
        // its height follows the local preview's aspect ratio: width 270 with a 1080x1440
        // previewSize gives 360. Otherwise, or without a local preview, the height is 4:3 with the
        // quarter truncated first, so 270 gives 67*3 = 201.
        if (null == layoutSize)
            layoutSize = new SplitSize();

        int local_width = getMeasuredWidth();
        int local_height = 0;

        layoutSize.width = local_width / 4;

        if (null != localVideoView && localVideoView.previewSize.width != 0) {
            if (layoutMode == 2
                    || layoutMode == 3) {
                local_height = layoutSize.width
                        * localVideoView.previewSize.height
                        / localVideoView.previewSize.width;
                layoutSize.height = local_height;
            } else {
                // 4:3
                layoutSize.height = (layoutSize.width / 4) * 3;
            }
        } else {
            // 4:3
            layoutSize.height = (layoutSize.width / 4) * 3;
        }
    }


    /**
     * 通过 视频的数量 和 本地视频的显示状态 来确定布局样式
     */
    private void setLayoutModeFromCount(int count, int width,
            boolean bShowLocal) {

        // 0 children give mode 0, 1 gives mode 1, 2 give mode 3 or 4 depending on the local-shown
        // flag, 3 to 4 give the 2x2 grid (mode 7), and 5 to 9 the 3x3 grid (mode 8). Counts above
        // 9 keep the previous mode.
        switch (count) {
        case 0:
            layoutMode = 0;
            break;
            
        case 1:
            layoutMode = 1;
            break;
        
        case 2:
        	if (bShowLocal) {
                layoutMode = 3;
            } else {
            	layoutMode = 4;
            }
            break;
            
        case 3:
        case 4:
            
        	 layoutMode = 7;
            
            break;
            
        
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        	
            layoutMode = 8;
            break;
            
        }
    }

    /**
     * requestLayout re-runs the measure pass, so the new flag reaches setLayoutModeFromCount; it
     * only matters when there are exactly two children.
     */
    public void setIsLocalVideoShow(boolean show) {
        localVideoShown = show;
        requestLayout();
    }

    public int getMultiVideoViewSize() {
        return remoteVideoViews.size();
    }

    public LocalVideoView getLocalVideoView() {
        return localVideoView;
    }  
}
