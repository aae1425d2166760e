/*
 * Lays out call participant tiles as a fixed, non-scrolling grid of square cells sized from the
 * display width. On every pass, onLayoutChildren scraps the existing children and layoutItems
 * places all items again. Up to four items use two columns, and more use three. Counts of 1, 3 and
 * 7 center the last tile in its row; other counts fill rows from the left.
 */
package com.bellelin.imm.av.kit;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MultiChatLayoutManager extends RecyclerView.LayoutManager {
    private int marginLeft = 0;
    private int marginRight = 0;
    private int screenWidth = 0;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // With no items, leftover children are scrapped and nothing is laid out.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }
        // A pre-layout pass with no attached children has nothing to work from, so it is skipped.
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }
        // Gets item 0 only to read its left and right margins before the children are scrapped.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) recycler.getViewForPosition(0).getLayoutParams();
        marginLeft = params.leftMargin;
        marginRight = params.rightMargin;

        detachAndScrapAttachedViews(recycler);//在布局之前，将所有的子View先Detach掉，放入到Scrap缓存中
        layoutItems(recycler);
    }


    /**
     * 按条目数量把子 View 摆成两列或三列的网格
     */
    private void layoutItems(RecyclerView.Recycler recycler) {
        int itemCount = getItemCount();

        // Cell size follows the full display width, not this RecyclerView's width.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        int childWidth = 0;
        // Each tile is childWidth wide and tall. On a 1080 px wide display that gives 540 px cells
        // for up to four items and 360 px cells from five on.
        if (getItemCount() > 4) {
            childWidth = screenWidth / 3;
        } else {
            childWidth = screenWidth / 2;
        }

        if (getItemCount() == 1) {
            View child = recycler.getViewForPosition(0);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            // A single tile sits centered in the second row; with 540 px cells it spans x 270 to
            // 810 and y 540 to 1080.
            layoutDecoratedWithMargins(child, childWidth / 2, childWidth, childWidth / 2 + childWidth, childWidth * 2);
        } else if (getItemCount() <= 4) {
            if (getItemCount() == 3) {
                for (int i = 0; i < getItemCount(); i++) {
                    View child = recycler.getViewForPosition(i);
                    addView(child);
                    measureChildWithMargins(child, 0, 0);
                    switch (i) {
                        case 0:
                            layoutDecoratedWithMargins(child, 0, 0, childWidth, childWidth);
                            break;
                        case 1:
                            layoutDecoratedWithMargins(child, childWidth, 0, childWidth * 2, childWidth);
                            break;
                        default:
                            // The third tile sits under the first two, shifted right by half a
                            // cell so it is centered.
                            layoutDecoratedWithMargins(child, childWidth / 2, childWidth, childWidth / 2 + childWidth, childWidth * 2);
                            break;
                    }
                }
            } else {
                for (int i = 0; i < getItemCount(); i++) {
                    View child = recycler.getViewForPosition(i);
                    addView(child);
                    measureChildWithMargins(child, 0, 0);
                    // Even indexes go in the left column and odd ones in the right, in row i / 2.
                    // For example, i = 3 with 540 px cells spans x 540 to 1080 and y 540 to 1080.
                    if (i % 2 == 0) {
                        layoutDecoratedWithMargins(child, 0, i / 2 * childWidth, childWidth, i / 2 * childWidth + childWidth);
                    } else {
                        layoutDecoratedWithMargins(child, childWidth, i / 2 * childWidth, childWidth * 2, i / 2 * childWidth + childWidth);
                    }
                }
            }
        } else if (getItemCount() == 7) {
            int left, right;
            left = 0;
            for (int i = 0; i < getItemCount(); i++) {
                View child = recycler.getViewForPosition(i);
                addView(child);
                measureChildWithMargins(child, 0, 0);
                // left tracks the column across iterations: it is reset to 0 at each row start and
                // moves one cell right for each following tile.
                if (i % 3 == 0) {
                    // The seventh tile sits alone in the middle column of the third row; with 360
                    // px cells it spans x 360 to 720 and y 720 to 1080.
                    if (i == 6) {
                        left = childWidth;
                        right = left + childWidth;
                        layoutDecoratedWithMargins(child, left, i / 3 * childWidth, right, i / 3 * childWidth + childWidth);
                    } else {
                        layoutDecoratedWithMargins(child, 0, i / 3 * childWidth, childWidth, i / 3 * childWidth + childWidth);
                        left = 0;
                    }
                } else {
                    left = left + childWidth;
                    right = left + childWidth;
                    layoutDecoratedWithMargins(child, left, i / 3 * childWidth, right, i / 3 * childWidth + childWidth);
                }
            }
        } else {
            int left, right;
            left = 0;
            for (int i = 0; i < getItemCount(); i++) {
                View child = recycler.getViewForPosition(i);
                addView(child);
                measureChildWithMargins(child, 0, 0);
                if (i % 3 == 0) {
                    // Rows of three, in row i / 3. For i = 4 with 360 px cells, the tile spans x
                    // 360 to 720 and starts at y 360.
                    layoutDecoratedWithMargins(child, 0, i / 3 * childWidth, childWidth, i / 3 * childWidth + childWidth);
                    left = 0;
                } else {
                    left = left + childWidth;
                    right = left + childWidth;
                    layoutDecoratedWithMargins(child, left, i / 3 * childWidth, right, i / 3 * childWidth + childWidth);
                }
            }
        }
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolling is off on both axes, so each layout pass fixes every tile's position,
        // including tiles past the bottom edge.
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
