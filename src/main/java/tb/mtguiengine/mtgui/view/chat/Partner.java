package tb.mtguiengine.mtgui.view.chat;

/**
 * Someone to chat with privately: a meeting user's uid and name (uid 0: everyone).
 */
public class Partner {
    private final int uid;
    private final String userName;

    public Partner(int uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }
}
