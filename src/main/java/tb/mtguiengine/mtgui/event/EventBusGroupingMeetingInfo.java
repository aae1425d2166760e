/*
 * Event payload carrying a GroupInfo and the isManualGet flag; the constructor sets both and
 * leaves them public and mutable.
 */
package tb.mtguiengine.mtgui.event;

import tb.mtguiengine.mtgui.view.chat.GroupInfo;

public class EventBusGroupingMeetingInfo
{
    public GroupInfo groupInfo;
    public boolean isManualGet;
    public EventBusGroupingMeetingInfo(GroupInfo info, boolean manual)
    {
        groupInfo = info;
        isManualGet = manual;
    }
}
