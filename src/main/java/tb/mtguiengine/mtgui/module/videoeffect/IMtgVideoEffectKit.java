package tb.mtguiengine.mtgui.module.videoeffect;

import android.content.Context;
import android.widget.FrameLayout;

import tb.mtguiengine.mtgui.IMtgUIVideoEffectListener;

/**
 * Effects on the local video: the virtual background picture.
 */
public interface IMtgVideoEffectKit {
    void initModule();

    void unInitModule();

    void createView(Context context, FrameLayout parent);

    void destroyView();

    void setVideoEffectListener(IMtgUIVideoEffectListener listener);

    /** Uses the picture at path as background (null: none). */
    void replaceProp(String path);
}
