package tb.mtguiengine.mtgui;

/**
 * Told when the local video's virtual background changes (null path: none).
 */
public class IMtgUIVideoEffectListener {
    public void onVirtualBackgroundChanged(String imagePath) {
    }
}
