/*
 * Steps the organisation handler calls for its replies, with one parsed reply class per method.
 */
package com.bellelin.basdk.listener;

import com.bellelin.basdk.cmd.response.BAResponseGOI;
import com.bellelin.basdk.cmd.response.BAResponseGOM;
import com.bellelin.basdk.cmd.response.BAResponseGUI;
import com.bellelin.basdk.cmd.response.BAResponseGetApp;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GAO;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GAO_BEAN;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GOUI;

/**
 * The organisation handler's steps for its replies.
 */
public interface OrgCallback {
    /**
     * onGetEntireOrg is overloaded for two classes. Java picks the overload from the argument's
     * compile-time type, so the caller's declared type decides which one runs, not the runtime
     * class.
     */
    void onGetEntireOrg(BAResponseNTE_GAO command);
    void onGetEntireOrg(BAResponseNTE_GAO_BEAN command);
    void onGetOrgMembers(BAResponseGOM command);
    void onGetOrgInfo(BAResponseGOI command);
    void onGetOrgUsers(BAResponseNTE_GOUI command);
    void onGetUserInfo(BAResponseGUI command);
    void onGetApp(BAResponseGetApp command);
}
