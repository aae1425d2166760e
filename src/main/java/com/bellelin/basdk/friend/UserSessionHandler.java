/*
 * Sends login and password-change requests, and turns user-info and password notifications from
 * the server into database updates and listener callbacks. handleCommand picks out the response
 * codes it owns. saveUserInfo writes the mapped fields to the users table and then notifies the
 * listener. onNote and onPasswordResponse pass their values to the listener unchanged.
 */
package com.bellelin.basdk.friend;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.model.AuthRequest;
import com.bellelin.basdk.cmd.model.ChangePasswordParams;
import com.bellelin.basdk.cmd.request.ChangePassword;
import com.bellelin.basdk.cmd.request.ContentParamCommand;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseNTE_PLATFORM_USERINFO;
import com.bellelin.basdk.cmd.response.BAResponsePWD;
import com.bellelin.basdk.cmd.response.BAResponseSUI;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.listener.SessionCallback;
import com.bellelin.basdk.util.crypto.FieldCodec;

import java.util.Iterator;
import java.util.Map;

public class UserSessionHandler extends BaseHandler implements SessionCallback {
    public UserSessionHandler(BAResponseListener listener, Context context) {
        super(listener, context);
    }

    /**
     * onReady has an empty body, so initialize has no effect.
     */
    public void initialize() {
        onReady();
    }

    public void onReady() {
    }

    public void sendCredentials(String userID, String password) {
        AuthRequest authReq = new AuthRequest();
        authReq.setParam(userID);
        // The user id goes in the param field and the password in the content field as given,
        // whereas sendUpdateRequest passes both passwords through FieldCodec.encode.
        authReq.setContent(password);

        ContentParamCommand cmd = new ContentParamCommand(authReq);
        sendCommand(cmd);
    }

    public void sendUpdateRequest(String oldPWD, String newPWD) {
        ChangePasswordParams params = new ChangePasswordParams();
        params.setType("2");
        params.setOldPwd(FieldCodec.encode(oldPWD));
        params.setNewPwd(FieldCodec.encode(newPWD));

        ChangePassword cmd = new ChangePassword(params);
        sendCommand(cmd);
    }

    @Override
    public boolean handleCommand(BaseCommand cmd) {
        if (cmd instanceof com.bellelin.basdk.cmd.request.BaseCommand) {
            // outgoing requests need no handling here
        } else if (cmd instanceof BAResponse) {
            BAResponse baRsp = (BAResponse) cmd;
            // 807 is acknowledged before its fields are saved, 206 is saved with no ack, 808
            // reports a password change with a null response, and 209 parses one. Every other code
            // returns false.
            switch (baRsp.getCmdCode()) {
                case 807:
                    BAResponseNTE_PLATFORM_USERINFO ntePlatformUserinfoRsp =
                            new BAResponseNTE_PLATFORM_USERINFO(baRsp);
                    sendAck(ntePlatformUserinfoRsp.getAck());
                    saveUserInfo(ntePlatformUserinfoRsp.getUserID(),
                            ntePlatformUserinfoRsp.getInfosMap());
                    return true;
                case 808:
                    onPasswordResponse(null);
                    return true;
                case 206:
                    BAResponseSUI ntePlatformSUIRsp = new BAResponseSUI(baRsp);
                    saveUserInfo(ntePlatformSUIRsp.getUserID(), ntePlatformSUIRsp.getInfosMap());
                    return true;
                case 209:
                    onPasswordResponse(new BAResponsePWD(baRsp));
                    return true;
            }
        }
        return false;
    }

    @Override
    public void saveUserInfo(String userId, Map<String, String> infos) {
        ContentValues userCV = new ContentValues();
        boolean isNote = false;
        Iterator<Map.Entry<String, String>> iterator = infos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> info = iterator.next();
            String key = info.getKey();
            String value = info.getValue();
            // Keys with no column in BAUser.COLUMN_MAP are left out of the database update but
            // still reach the listener in the full map.
            String column = BAUser.COLUMN_MAP.get(key);
            if (!TextUtils.isEmpty(column)) {
                userCV.put(column, value);
            }
            // A key of exactly NOTE triggers onNote after the update and after the listener call.
            if (key.equals("NOTE")) {
                isNote = true;
            }
        }
        // Only the row whose _id equals userId is updated; no row is inserted here.
        String where = "_id=?";
        String[] whereValue = {userId};
        context.getContentResolver()
                .update(BAProvider.Users.contentUri, userCV, where, whereValue);


        // The listener gets the raw server keys and values, not the column names written above.
        listener.onUserInfoChanged(userId, infos);

        if (isNote) {
            onNote(infos.get("NOTE"));
        }
    }

    @Override
    public void onNote(String note) {
        listener.onNoteChanged(note);
    }

    @Override
    public void onPasswordResponse(BAResponsePWD rsp) {
        listener.onPasswordChanged(rsp);
    }
}
