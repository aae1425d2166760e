package tb.mtguiengine.mtgui.module.userlist.model;

import tb.mtguiengine.mtgui.model.MtgUser;

/**
 * A user as the participant list shows it: the meeting user plus the list's own marks.
 */
public class MtgUIUser extends MtgUser {
    /** The last audio volume reported for the user (0-255). */
    public int volume;
}
