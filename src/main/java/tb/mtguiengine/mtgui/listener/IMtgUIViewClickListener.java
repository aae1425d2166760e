/*
 * Callback contract for toolbar and more-popup clicks. The caller passes one of the id constants
 * below as viewId, plus an extra object.
 */
package tb.mtguiengine.mtgui.listener;

public interface IMtgUIViewClickListener {
    int TOOLBAR_USERLIST              = 0X00;
    int TOOLBAR_SETTING               = 0X01;
    int TOOLBAR_MORE                  = 0X02;
    int TOOLBAR_Exit                  = 0X03;
    int TOOLBAR_VIDEO                 = 0X04;
    int TOOLBAR_AUDIO                 = 0X05;
    int POPUP_MORE_INFORMATION        = 0X06;
    int POPUP_MORE_BE_HOST            = 0X07;
    int POPUP_MORE_SHARE_MEETING_INFO = 0X08;
    int POPUP_MORE_SHARE_LIVE_URL     = 0X09;
    int TOOLBAR_SWITCH_LIST           = 0X0A;
    int TOOLBAR_CHAT                  = 0X0B;
    int TOOLBAR_WHITE_BOARD           = 0X0C;
    int TOOLBAR_FLOAT_WINDOW          = 0x0D;
    int TOOLBAR_SHARE                 = 0x0E;
    int TOOLBAR_WHITE_BOARD_SHARE     = 0x0F;
    int TOOLBAR_SCREEN_SHARE          = 0x10;
    //switch self definition/selfadaption
    int TOOLBAR_SWITCH_CAMERA_MODE    = 0x11;
    int TOOLBAR_CHANGE_VIDEO_LAYOUT   = 0x12;
    //pure audio
    int TOOLBAR_ENTER_PURE_AUDIO_MODE = 0x13;

    int TOOLBAR_VIRTUAL_BACKGROUND = 0x14;
    /**
     * The ids are distinct values from 0x00 through 0x14 with no gaps. A new id must take an
     * unused value, or code switching on viewId will handle it as an existing control.
     */
    void onToolBarAndMoreViewClick(int viewId, Object object);
}
