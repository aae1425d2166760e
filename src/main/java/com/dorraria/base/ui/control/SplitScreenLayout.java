/*
 * Positions two child views by an integer screen mode: side by side, one filling the container
 * while the other shrinks to a pixel or nothing, or both hidden. onMeasure and onLayout each
 * switch on the same mode, so a new mode needs matching cases in both. toggleFirstPane and
 * toggleSecondPane swap a mode with a paired collapsed mode and record a pending switch in
 * stateFlags. setSplitScreenMode then asks the ConfSplitScreenEvent whether that collapse carries
 * over to the incoming mode. The mode starts at -1, for which no child is measured or positioned.
 */
package com.dorraria.base.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorraria.controller.ConfSplitScreenEvent;

import tb.base.utils.SplitUtils;
import tb.base.utils.SplitUtils.SplitSize;

/**
 * 用于公共的布局操作。
 */
public class SplitScreenLayout extends ViewGroup {
    /**
     * Captured once, on the first measure that finds a child; adding or removing children later
     * does not change them. secondView is null with only one child, and onLayout reads both in
     * every mode, so two children must exist before any measure or layout pass.
     */
    private View firstView;
    private View secondView;

    /**
     * Recomputed every measure: leftSize is half the width by the full height, topSize the full
     * width by half the height. Integer division drops the odd pixel, so a width of 1081 gives
     * leftSize.width 540.
     */
    private SplitSize leftSize;
    private SplitSize topSize;

    /**
     * Sizes from the incoming specs with the mode bits stripped; they are read only inside
     * onMeasure.
     */
    private int parentWidth;
    private int parentHeight;
    /**
     * Bit 0x1 tracks a pending first-pane toggle and bit 0x2 a pending second-pane toggle;
     * setSplitScreenMode reads them and then zeroes them.
     */
    private int stateFlags = 0;
    private ConfSplitScreenEvent splitEvent;

    /**
     * True after a toggle moves into a collapsed mode, false after it moves back or after
     * clearPending. A toggle on a mode with no pair leaves it unchanged.
     */
    private boolean pendingSwitch = false;
    /**
     * -1 matches no case, so nothing is measured or positioned until setSplitScreenMode runs.
     */
    private int screenMode = -1;

    public SplitScreenLayout(Context context) {
        this(context, null);
    }

    public SplitScreenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SplitScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each child gets an exact spec built by adding a pixel size to MeasureSpec.EXACTLY, the same
     * value makeMeasureSpec(size, EXACTLY) gives. The children are measured before this view sets
     * its own size. getMeasuredWidth and getMeasuredHeight inside the switch therefore return the
     * previous pass's values, or 0 on the first pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 首次测量时记录前两个子视图。
        if (firstView == null && getChildAt(0) != null) {
            firstView = getChildAt(0);
            secondView = getChildAt(1);
        }
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // For a 1080 x 720 container, leftSize is 540 x 720 and topSize is 1080 x 360.
        leftSize = SplitUtils.createSize(parentWidth / 2, parentHeight);
        topSize = SplitUtils.createSize(parentWidth, parentHeight / 2);
        // MeasureSpec.EXACTLY + 1 表示以 1 像素的精确尺寸测量（近似隐藏）。
        switch (screenMode) {
            case 1:
            case 7:
            case 8:
            case 10:
                // Side by side: the first child takes leftSize.width and the second takes the
                // remainder, so an odd width still sums exactly (1081 gives 540 and 541). Heights
                // come from this view's measured height of the previous pass, not parentHeight.
                firstView.measure(MeasureSpec.EXACTLY + leftSize.width, MeasureSpec
                        .EXACTLY + getMeasuredHeight());
                secondView.measure(MeasureSpec.EXACTLY + (parentWidth - leftSize.width), MeasureSpec
                        .EXACTLY + getMeasuredHeight());
                break;
            case 2:
            case 3:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 25:
                // The second child fills the container while the first shrinks to 1 x 1; onLayout
                // then gives the first a zero-sized frame.
                firstView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                secondView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                break;
            case 4:
            case 23:
                // The first child fills the container and the second is 1 x 1. Mode 23 shares this
                // measure but is centred horizontally in onLayout; with an exact full width its
                // left edge is (W - W) / 2 = 0.
                firstView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 5:
                firstView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 6:
            case 11:
                firstView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 17:
                firstView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                secondView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                break;
            case 18:
                // Same split as mode 1, but heights use parentHeight from this pass. With equal
                // heights, the vertical centring in onLayout gives a top offset of 0.
                firstView.measure(MeasureSpec.EXACTLY + leftSize.width, MeasureSpec
                        .EXACTLY + parentHeight);
                secondView.measure(MeasureSpec.EXACTLY + (parentWidth - leftSize.width), MeasureSpec
                        .EXACTLY + parentHeight);
                break;
            case 19:
                firstView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                secondView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                break;
            case 20:
                firstView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 21:
                firstView.measure(MeasureSpec.EXACTLY + leftSize.width, MeasureSpec
                        .EXACTLY + parentHeight);
                secondView.measure(MeasureSpec.EXACTLY + (parentWidth - leftSize.width), MeasureSpec
                        .EXACTLY + parentHeight);
                break;
            case 22:
                // Sized from this view's previous-pass measured size rather than parentWidth and
                // parentHeight.
                firstView.measure(MeasureSpec.EXACTLY + getMeasuredWidth()
                        , MeasureSpec.EXACTLY + getMeasuredHeight());
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 24:
                firstView.measure(MeasureSpec.EXACTLY + leftSize.width, MeasureSpec
                        .EXACTLY + parentHeight);
                secondView.measure(MeasureSpec.EXACTLY + (parentWidth - leftSize.width), MeasureSpec
                        .EXACTLY + parentHeight);
                break;
            case 27:
            case 28:
            case 29:
                firstView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 30:
                firstView.measure(MeasureSpec.EXACTLY + getMeasuredWidth()
                        , MeasureSpec.EXACTLY + getMeasuredHeight());
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 31:
                firstView.measure(MeasureSpec.EXACTLY + getMeasuredWidth()
                        , MeasureSpec.EXACTLY + getMeasuredHeight());
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 32:
                firstView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                // Both children shrink to 1 x 1, and onLayout gives both a zero frame, so neither
                // shows.
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 33:
            case 36:
                firstView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            case 34:
                firstView.measure(MeasureSpec.EXACTLY + parentWidth, MeasureSpec
                        .EXACTLY + parentHeight);
                // Adding nothing to EXACTLY gives an exact size of 0, so the second child is
                // measured to zero rather than one pixel.
                secondView.measure(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
                break;
            case 35:
                firstView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                secondView.measure(MeasureSpec.EXACTLY + 1, MeasureSpec.EXACTLY + 1);
                break;
            default:
                break;
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * All four measured sizes are read before the switch, so both children must exist whatever the
     * mode. Frames are relative to this view's top-left corner, and a frame of (0,0,0,0) gives a
     * child no visible area while keeping it attached.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int firstWidth = firstView.getMeasuredWidth();
        int firstHeight = firstView.getMeasuredHeight();
        int secondWidth = secondView.getMeasuredWidth();
        int secondHeight = secondView.getMeasuredHeight();

        switch (screenMode) {
            case 1:
            case 7:
            case 8:
            case 10:
                firstView.layout(0, 0, firstWidth, getMeasuredHeight());
                // The second child starts where the first ends and runs to the right edge, e.g.
                // 540 to 1080 in a container 1080 wide.
                secondView.layout(firstWidth, 0, getMeasuredWidth(), secondHeight);
                break;
            case 2:
            case 3:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 25:
                firstView.layout(0, 0, 0, 0);
                secondView.layout(0, 0, secondWidth, secondHeight);
                break;
            case 4:
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            case 5:
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            case 6:
            case 11:
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            case 17:
                firstView.layout(0, 0, 0, 0);
                secondView.layout(0, 0, secondWidth, secondHeight);
                break;
            case 18:
                // Vertically centred. In a container 720 high with a first child 600 high, top is
                // (720 - 600) / 2 = 60 and bottom is 660.
                firstView.layout(0, (getMeasuredHeight() - firstHeight) / 2,
                        firstWidth, firstHeight + (getMeasuredHeight() - firstHeight) / 2);
                secondView.layout(firstWidth, 0,
                        getMeasuredWidth(), secondHeight);
                break;
            case 19:
                firstView.layout(0, 0, 0, 0);
                secondView.layout(0, 0, secondWidth, secondHeight);
                break;
            case 20:
                // Horizontally centred at the child's own width. Case 20 measured it at
                // parentWidth, which equals this view's measured width, so the offset works out to
                // 0.
                firstView.layout((getMeasuredWidth() - firstWidth) / 2, 0,
                        firstWidth + (getMeasuredWidth() - firstWidth) / 2, firstHeight);
                secondView.layout(0, 0, 0, 0);
                break;
            case 21:
                firstView.layout(0, (getMeasuredHeight() - firstHeight) / 2,
                        firstWidth, firstHeight + (getMeasuredHeight() - firstHeight) / 2);
                // The second child is aligned to the right edge, starting at W - firstWidth: at
                // 1080 wide with firstWidth 540 it spans 540 to 1080. Its height is this view's
                // full height, not its own measured height.
                secondView.layout(getMeasuredWidth() - firstWidth, 0,
                        getMeasuredWidth(), getMeasuredHeight());
                break;
            case 22:
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            case 23:
                firstView.layout((getMeasuredWidth() - firstWidth) / 2, 0,
                        firstWidth + (getMeasuredWidth() - firstWidth) / 2, firstHeight);
                secondView.layout(0, 0, 0, 0);
                break;
            case 24:
                // The first child keeps its measured size at the top-left, without the vertical
                // centring used in mode 21.
                firstView.layout(0, 0, firstWidth, firstHeight);
                secondView.layout(getMeasuredWidth() - firstWidth, 0,
                        getMeasuredWidth(), getMeasuredHeight());
                break;
            case 27:
            case 28:
            case 29:
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            case 30:
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            case 31:
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            case 32:
                firstView.layout(0, 0, 0, 0);
                secondView.layout(0, 0, 0, 0);
                break;
            case 33:
            case 36:
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            case 34:
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            case 35:
                // Both children were measured 1 x 1 here, yet the first is stretched over the
                // whole container, so its frame is larger than its measured size.
                firstView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
                secondView.layout(0, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 切换第一个panes的分屏。
     */
    public void toggleFirstPane(boolean layout) {
        // Swaps a mode with its first-pane partner in either direction: 1 and 31, 4 and 36, 7 and
        // 30, 8 and 27, 24 and 32. Entering 31, 36, 30 or 27 lets the first child fill the
        // container, and entering 32 hides both. Entering any of these sets pendingSwitch, and
        // moving back clears it.
        switch (screenMode) {
            case 1:
                pendingSwitch = true;
                screenMode = 31;
                break;
            case 4:
                screenMode = 36;
                pendingSwitch = true;
                break;
            case 24:
                pendingSwitch = true;
                screenMode = 32;
                break;
            case 27:
                pendingSwitch = false;
                screenMode = 8;
                break;
            case 36:
                pendingSwitch = false;
                screenMode = 4;
                break;
            case 7:
                pendingSwitch = true;
                screenMode = 30;
                break;
            case 8:
                pendingSwitch = true;
                screenMode = 27;
                break;
            case 30:
                pendingSwitch = false;
                screenMode = 7;
                break;
            case 31:
                pendingSwitch = false;
                screenMode = 1;
                break;
            case 32:
                pendingSwitch = false;
                screenMode = 24;
                break;
            default:
                break;
        }
        // Bit 0x1 follows pendingSwitch as it stands after the switch, including a value left over
        // when the mode matched no case.
        if (pendingSwitch) {
            stateFlags |= 0x1;
        } else {
            stateFlags &= (~0x1);
        }
        // setSplitScreenMode passes false here and requests layout itself once its state changes
        // are done.
        if (layout) {
            requestLayout();
        }
    }

    public void toggleSecondPane(boolean layout) {
        // Pairs are 1 and 14, 7 and 12, 8 and 13, 10 and 15, 18 and 25. Entering 14, 12, 13, 15 or
        // 25 shrinks the first child to 1 x 1 so the second fills the container, and sets
        // pendingSwitch.
        switch (screenMode) {
            case 1:
                pendingSwitch = true;
                screenMode = 14;
                break;
            case 10:
                pendingSwitch = true;
                screenMode = 15;
                break;
            case 18:
                pendingSwitch = true;
                screenMode = 25;
                break;
            case 25:
                pendingSwitch = false;
                screenMode = 18;
                break;
            case 7:
                pendingSwitch = true;
                screenMode = 12;
                break;
            case 8:
                pendingSwitch = true;
                screenMode = 13;
                break;
            case 12:
                pendingSwitch = false;
                screenMode = 7;
                break;
            case 13:
                pendingSwitch = false;
                screenMode = 8;
                break;
            case 14:
                pendingSwitch = false;
                screenMode = 1;
                break;
            case 15:
                pendingSwitch = false;
                screenMode = 10;
                break;
            default:
                break;
        }
        // Same bookkeeping as toggleFirstPane, on bit 0x2.
        if (pendingSwitch) {
            stateFlags |= 0x2;
        } else {
            stateFlags &= (~0x2);
        }
        if (layout) {
            requestLayout();
        }
    }

    /**
     * 设置VIEW显示模式。
     */
    public void setSplitScreenMode(int screenMode) {
        // The new mode is stored first, so a re-applied toggle below maps the incoming mode, not
        // the old one. Example: with mode 30 pending after a first-pane toggle, mode 7 arrives
        // while second content exists; toggleFirstPane turns 7 into 30 and sets pendingSwitch and
        // bit 0x1 again.
        this.screenMode = screenMode;
        if (pendingSwitch) {
            // splitEvent is read only on this pending path, so setConfSplitScreenEvent must run
            // before a mode change that follows a toggle. The first-pane collapse is kept only
            // when first content exists and the second side has content or is active; otherwise it
            // is dropped.
            if ((stateFlags & 0x1) != 0 && splitEvent.hasFirstContent()) {
                // Flags are zeroed before toggling so that only the bit the toggle re-applies ends
                // up set.
                stateFlags = 0;
                if (splitEvent.getSecondContentCount() != 0
                        || splitEvent.isSecondContentActive()) {
                    toggleFirstPane(false);
                } else {
                    pendingSwitch = false;
                }
                // The toggle was called with false, so layout is requested here before returning.
                requestLayout();
                return;
            }
            // Reached when bit 0x1 is clear or there is no first content. A second-pane collapse
            // carries over only when both second and first content exist.
            if ((stateFlags & 0x2) != 0 && splitEvent.getSecondContentCount() != 0) {
                stateFlags = 0;
                if (splitEvent.hasFirstContent()) {
                    toggleSecondPane(false);
                } else {
                    pendingSwitch = false;
                }
                requestLayout();
                return;
            }
            // No collapse can carry over, so the new mode is shown as given.
            pendingSwitch = false;
        }
        // Also reached when nothing was pending, which clears any bits left behind after
        // clearPending.
        stateFlags = 0;
        requestLayout();
    }

    /**
     * True for the side-by-side modes 1, 7, 8, 10 and 18 and for the modes toggleSecondPane maps
     * them to. A second-pane toggle keeps this true, while a first-pane toggle into 27, 30 or 31
     * makes it false.
     */
    public boolean isSplitActive() {
        switch (screenMode) {
            case 1:
            case 10:
            case 18:
            case 25:
            case 7:
            case 8:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * 清理目前状态标志。
     */
    public void clearPending() {
        // Leaves stateFlags and screenMode as they are; the next setSplitScreenMode then skips the
        // carry-over and zeroes the flags.
        pendingSwitch = false;
    }

    /**
     * 重新设置分屏状态事件。
     */
    public void setConfSplitScreenEvent(ConfSplitScreenEvent splitEvent) {
        // Read only by setSplitScreenMode, and only when a toggle is pending.
        this.splitEvent = splitEvent;
    }
}
