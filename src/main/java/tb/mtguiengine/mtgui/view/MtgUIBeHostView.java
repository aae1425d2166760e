/*
 * Builds a popup with a password field, a result line and a confirm button, which passes the typed
 * text to mMtgControlKit.checkHostPwd. The answer arrives later through onCheckHostPwdResult,
 * which fills or clears the result line. onModifyHost empties the field once the local user
 * becomes host. Both callbacks do nothing before createView has run.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * Taking the host role with the host password; a wrong password is shown under the field.
 */
public class MtgUIBeHostView extends MtgUIBasePopupContent {
    private EditText mPassword;
    private TextView mResult;

    @Override
    protected View createView(Context context, ViewGroup parent) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mPassword = new EditText(context);
        mPassword.setId(R.id.mtgui_be_host_password);
        mPassword.setHint(R.string.mtgui_be_host_hint);
        // The password variation masks the typed characters.
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(mPassword);
        mResult = new TextView(context);
        root.addView(mResult);
        Button ok = new Button(context);
        ok.setId(R.id.mtgui_be_host_ok);
        ok.setText(R.string.mtgui_dialog_ok);
        ok.setOnClickListener(v -> mMtgControlKit.checkHostPwd(mPassword.getText().toString()));
        root.addView(ok);
        return root;
    }

    /** 0: the password was right (the host change follows), else wrong. */
    public void onCheckHostPwdResult(int result) {
        if (mResult != null) {
            // Any non-zero result shows the wrong-password text, and 0 clears an earlier message.
            mResult.setText(result == 0 ? "" : mContext.getString(R.string.mtgui_be_host_wrong));
        }
    }

    public void onModifyHost(int oldHost, int newHost) {
        // Only a change that makes the local user host clears the field; other host changes keep
        // the text.
        if (mPassword != null && MtgEngineMgr.getInstance().isSelfUid(newHost)) {
            mPassword.setText("");
        }
    }
}
