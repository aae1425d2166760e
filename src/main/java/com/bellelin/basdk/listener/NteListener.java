/*
 * Steps the message handler calls for server pushes. Most take one parsed push type each;
 * onOfflinePushChanged takes only a boolean result.
 */
package com.bellelin.basdk.listener;

import com.bellelin.basdk.cmd.response.BAResponseGCC;
import com.bellelin.basdk.cmd.response.BAResponseGCU;
import com.bellelin.basdk.cmd.response.BAResponseGNC;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_MEETING;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_PRET;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_SREQ;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_SRET;
import com.bellelin.basdk.cmd.response.BAResponseNTE_FUN;
import com.bellelin.basdk.cmd.response.BAResponseNTE_OPM;
import com.bellelin.basdk.cmd.response.BAResponse_NTE_EXTS;

/**
 * The message handler's steps for the server's pushes.
 */
public interface NteListener {
    /**
     * The AV methods are split by push type: meeting, request, reply and prep reply each have
     * their own class and method.
     */
    void onAvMeeting(BAResponseNTE_AV_MEETING response);
    void onExtsResponse(BAResponse_NTE_EXTS extsCommand);
    void onOpmReceived(BAResponseNTE_OPM response);
    void onAvRequest(BAResponseNTE_AV_SREQ response);
    void onAvReply(BAResponseNTE_AV_SRET response);
    void onAvPrepReply(BAResponseNTE_AV_PRET response);
    /**
     * The three group pushes each get their own response class, not one shared group type.
     */
    void onGroupCreated(BAResponseGCC response22);
    void onGroupNotice(BAResponseGNC response22);
    void onGroupUpdated(BAResponseGCU response22);
    void onOfflinePushChanged(boolean result);
    void onNteFun(BAResponseNTE_FUN command);
}
