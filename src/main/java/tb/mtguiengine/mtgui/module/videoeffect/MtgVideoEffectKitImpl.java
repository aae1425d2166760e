/*
 * Stores the chosen background path, passes it to the engine as option 100, then tells the
 * listener about the change.
 */
package tb.mtguiengine.mtgui.module.videoeffect;

import android.content.Context;
import android.widget.FrameLayout;

import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.IMtgUIVideoEffectListener;

/**
 * Keeps the chosen virtual background, hands it to the engine (option 100) and tells the
 * listener.
 */
public class MtgVideoEffectKitImpl implements IMtgVideoEffectKit {
    static final int OPTION_VIRTUAL_BACKGROUND = 100;
    private IMtgUIVideoEffectListener mListener;
    private String mPath;

    @Override
    public void initModule() {
    }

    @Override
    public void unInitModule() {
        // After this, replaceProp still reaches the engine but no longer notifies anyone.
        mListener = null;
    }

    @Override
    public void createView(Context context, FrameLayout parent) {
    }

    @Override
    public void destroyView() {
    }

    @Override
    public void setVideoEffectListener(IMtgUIVideoEffectListener listener) {
        mListener = listener;
    }

    @Override
    public void replaceProp(String path) {
        mPath = path;
        // A null path reaches the engine as an empty string, while the listener receives the null
        // itself.
        MtgEngine.shareInstance().setOption(OPTION_VIRTUAL_BACKGROUND, path == null ? "" : path);
        if (mListener != null) {
            mListener.onVirtualBackgroundChanged(path);
        }
    }
}
