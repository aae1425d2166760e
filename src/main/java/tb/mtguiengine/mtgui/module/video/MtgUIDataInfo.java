package tb.mtguiengine.mtgui.module.video;

import tb.mtguiengine.mtgui.model.MtgUser;

/**
 * One video tile: a user's video source, the window that shows it and whether its canvas is bound
 * and the stream subscribed.
 */
public class MtgUIDataInfo {
    public MtgUser userInfo;
    public String sourceId;
    public MtgUIDataWindowView dataWindowView;
    public int renderMode = 1;
    public int videoProfile;
    public boolean isAddCanvas;
    public boolean isSubscribe;

    public MtgUIDataInfo(MtgUser userInfo, String sourceId, MtgUIDataWindowView view) {
        this.userInfo = userInfo;
        this.sourceId = sourceId;
        this.dataWindowView = view;
    }
}
