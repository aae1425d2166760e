/*
 * Callbacks the friend handler calls, one for each reply or push type. Each method takes exactly
 * one parsed response class from the response package and returns nothing, so an implementation
 * has to report results through its own state or other listeners. The methods for the
 * BAResponseNF_ types are declared mixed in among the others, not grouped.
 */
package com.bellelin.basdk.listener;

import com.bellelin.basdk.cmd.response.BAResponseAORF;
import com.bellelin.basdk.cmd.response.BAResponseAUR;
import com.bellelin.basdk.cmd.response.BAResponseCGR;
import com.bellelin.basdk.cmd.response.BAResponseDF;
import com.bellelin.basdk.cmd.response.BAResponseDLG;
import com.bellelin.basdk.cmd.response.BAResponseGUL;
import com.bellelin.basdk.cmd.response.BAResponseIF;
import com.bellelin.basdk.cmd.response.BAResponseMVU;
import com.bellelin.basdk.cmd.response.BAResponseNF_NEG;
import com.bellelin.basdk.cmd.response.BAResponseNF_NIVR;
import com.bellelin.basdk.cmd.response.BAResponseNF_NIVU;
import com.bellelin.basdk.cmd.response.BAResponseNF_NREM;
import com.bellelin.basdk.cmd.response.BAResponseNF_PIVR;
import com.bellelin.basdk.cmd.response.BAResponseNF_PIVU;
import com.bellelin.basdk.cmd.response.BAResponseNF_REG;
import com.bellelin.basdk.cmd.response.BAResponseNF_REM;
import com.bellelin.basdk.cmd.response.BAResponseNF_RIG;
import com.bellelin.basdk.cmd.response.BAResponseRMU;
import com.bellelin.basdk.cmd.response.BAResponseRNG;

/**
 * The friend handler's steps for its replies and pushes.
 */
public interface FriendResponseCallback {
    /**
     * Each parameter type is distinct, so the class of the object received already tells which
     * reply arrived. No separate kind code is passed.
     */
    void onGroupUserList(BAResponseGUL response);
    void onAddUsersResponse(BAResponseAUR response);
    void onRemoveUsersResponse(BAResponseRMU response);
    void onChangeGroupResponse(BAResponseCGR response);
    void onRenameGroupResponse(BAResponseRNG response);
    void onDeleteGroupResponse(BAResponseDLG response);
    void onNotifyRig(BAResponseNF_RIG response);
    void onMoveUsersResponse(BAResponseMVU response);
    void onInviteFriendResponse(BAResponseIF response);
    void onDeleteFriendResponse(BAResponseDF response);
    void onNotifyNivu(BAResponseNF_NIVU response);
    /**
     * One response class carries both outcomes, so whether the request was accepted or rejected
     * must be read from the response itself.
     */
    void onAcceptRejectFriendResponse(BAResponseAORF response);
    void onNotifyPivu(BAResponseNF_PIVU response);
    void onNotifyNivr(BAResponseNF_NIVR response);
    void onNotifyNrem(BAResponseNF_NREM response);
    void onNotifyRem(BAResponseNF_REM response);
    void onNotifyPivr(BAResponseNF_PIVR response);
    void onNotifyNeg(BAResponseNF_NEG response);
    void onNotifyReg(BAResponseNF_REG response);
}
