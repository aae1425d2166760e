/*
 * Turns raw touch events on a floating window into three callbacks: drag steps, a click, or the
 * end of a drag. On DOWN it records the press point in view and screen coordinates. Each MOVE
 * reports the whole-pixel screen change since the last reported position. On UP, the straight-line
 * distance from the press point chooses between action_click and action_up. Subclasses supply the
 * three abstract actions, and onTouch returns true only for the UP that completes a click.
 */
package tb.mtguiengine.mtgui.module.floatWindow.listener;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * @Description: 悬浮窗touch 回调
 * 用来实现悬浮窗的拖动已经点击事件，内部已经计算好了Move Up Down的距离值
 * OnTouchListener#onTouch -> (move)  -> action_move()
 *                         -> (up)    -> action_up()
 *                         -> (click) -> action_click()
 */
public abstract class MtgFloatWindowOnTouchListener implements View.OnTouchListener {
    /**
     * 按下与抬起之间的最大距离
     * 不超过该距离视为一次点击
     */
    private static final int MAX_PERFORM_CLICK_ACTION_RANGE = 6;
    /** 状态栏高度. **/
    private static int statusBarHeight;
    private Context mContext;
    private static final String TAG = "TBFloatWindowOnTouchListener";
    /**
     * 手指按下偏移量
     * 屏幕坐标系
     * 只在按下时初始化赋值，检测意图滑动距离
     */
    private float xDownInScreen;
    private float yDownInScreen;

    /** 手指在屏幕上的坐标X.快速移动x变化 */
    private float xInScreen;

    /** 手指在屏幕上的坐标Y.快速移动y变化**/
    private float yInScreen;

    /** x轴方向的偏移量.**/
    private float xInView;

    /** Y轴方向的偏移量.**/
    private float yInView;
    /**
     * Holds onTouch's return value; only a click-range UP sets it true.
     */
    private boolean isclick;
    private boolean isFirstUp = true;

    public MtgFloatWindowOnTouchListener(Context context) {
        mContext = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d(TAG, "WYSccFloatWindowOnTouchListener ====> onTouch [event.getAction :"+motionEvent.getAction()+" xOnScreen:"+motionEvent.getRawX()+",yOnScreen:"+motionEvent.getRawY()+"]");
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Makes DOWN return false, so later MOVE and UP events reach this listener only if
                // the view's own touch handling consumes the DOWN.
                isclick = false;
                // getX/getY are relative to the touched view, unlike the getRawX/getRawY screen
                // coordinates stored below.
                xInView = motionEvent.getX();
                yInView = motionEvent.getY();
                xDownInScreen = motionEvent.getRawX();
                yDownInScreen = motionEvent.getRawY();
                // Seeding the running position with the press point makes the first MOVE delta
                // count from the press.
                xInScreen = motionEvent.getRawX();
                yInScreen = motionEvent.getRawY();
                Log.d(TAG, "MotionEvent.ACTION_DOWN ====> [xInView :" + xInView + "] [yInView :" + yInView + "] [xDownInScreen :" + xDownInScreen + "] [yDownInScreen :" + yDownInScreen + "] [xInScreen :" + xInScreen + "] [yInScreen :" + yInScreen + "]");
                break;
            case MotionEvent.ACTION_MOVE:
                isclick = false;
                // The delta is from the last reported position, not from the press, and the int cast
                // truncates toward zero. Example: raw x 100.0 to 104.7 gives 4.
                int xDistance =  (int) (motionEvent.getRawX() - xInScreen);
                int yDistance =  (int) (motionEvent.getRawY() - yInScreen);
                action_move(xDistance,yDistance);
                // The last position advances only by the whole pixels reported, so the
                // fractional remainder carries into the next action_move.
                xInScreen += xDistance;
                yInScreen += yDistance;
                break;
            case MotionEvent.ACTION_UP:
                // The exact release point replaces the rounded running position, so the distance
                // below uses the true end of the gesture.
                xInScreen = motionEvent.getRawX();
                yInScreen = motionEvent.getRawY();
                // 是否是点击
                int xMoveDistance = (int) Math.sqrt((xDownInScreen - xInScreen) * (xDownInScreen - xInScreen) + (yDownInScreen - yInScreen) * (yDownInScreen - yInScreen));
                // The limit is inclusive and only the start and end points are compared, so a drag
                // that returns near its start also counts as a click.
                if (xMoveDistance <= MAX_PERFORM_CLICK_ACTION_RANGE ) {
                    isclick = true;
                    // The click reports the press coordinates, not the release point.
                    action_click(xDownInScreen,yDownInScreen);
                } else {
                    Log.d(TAG, "MotionEvent.ACTION_UP ====> [x轴的偏移量 :" + Math.abs(xDownInScreen - xInScreen) + "] [y轴的偏移量:" + Math.abs(yDownInScreen - yInScreen) + "] [isFirstUp:"+isFirstUp+"]");
                    isclick = false;
                    action_up(xInScreen,yInScreen);
                }
                break;
            // Other actions fire no callback, such as cancel or a second finger going down
            // (getAction keeps the pointer-index bits for those).
            default:
                break;
        }
        return isclick;
    }
    /**
     * Called on release after movement beyond the click range, with the release point in screen
     * coordinates.
     */
    public abstract void action_up(float xUp,float yUp);
    public abstract void action_click(float xDown,float yDown);
    /**
     * Called once per MOVE event; both deltas can be zero when the finger moved less than a pixel
     * since the last call.
     */
    public abstract void action_move(int xDistance,int yDistance);
}
