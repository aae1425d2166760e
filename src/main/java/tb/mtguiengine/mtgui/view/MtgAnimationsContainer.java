/*
 * Loads a typed array of drawable ids once and plays them as a looping frame animation on an
 * ImageView. Each FramesSequenceAnimation posts itself to a main-thread handler, shows one frame
 * per run and reposts after the frame delay until stop removes it. Animations created from one
 * container share the frame list but each keeps its own position and running flag.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Frame animations played from an array of drawables at a given frame rate.
 */
public class MtgAnimationsContainer {
    private final int[] mFrames;
    private final int mDelayMs;

    private MtgAnimationsContainer(Context context, int arrayRes, int fps) {
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        mFrames = new int[array.length()];
        for (int i = 0; i < mFrames.length; i++) {
            // An entry that is not a resource gives 0.
            mFrames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        // At fps 12 the delay is 1000 / 12 = 83 ms per frame. fps 0 or below is treated as 1 (1000
        // ms), which avoids dividing by zero, and fps above 1000 gives 0 ms.
        mDelayMs = 1000 / Math.max(1, fps);
    }

    public static MtgAnimationsContainer getInstance(Context context, int arrayRes, int fps) {
        return new MtgAnimationsContainer(context, arrayRes, fps);
    }

    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
        return new FramesSequenceAnimation(imageView);
    }

    /** Shows the frames one after another on the view, looping, between start and stop. */
    public class FramesSequenceAnimation implements Runnable {
        private final ImageView mView;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private int mIndex;
        private boolean mRunning;

        FramesSequenceAnimation(ImageView view) {
            mView = view;
        }

        public void start() {
            // This guard stops a second start from posting a second chain of runs. An empty array
            // is refused because the modulo in run would divide by zero.
            if (mRunning || mFrames.length == 0) {
                return;
            }
            mRunning = true;
            mHandler.post(this);
        }

        public void stop() {
            // Clearing the flag also stops a run that is already dequeued. mIndex is kept, so a
            // restart resumes at the next frame.
            mRunning = false;
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            mView.setImageResource(mFrames[mIndex]);
            // With 3 frames the index goes 0, 1, 2, 0 and so on.
            mIndex = (mIndex + 1) % mFrames.length;
            mHandler.postDelayed(this, mDelayMs);
        }
    }
}
